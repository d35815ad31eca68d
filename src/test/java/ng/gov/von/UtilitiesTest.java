/*
 * Tests utilities that take an activity, each on a plain Robolectric Activity built fresh for
 * every test: VONConfig's keyboard hiding, ErrorDialog's alert, and FileUtils' path for a content
 * URI the media store has no row for.
 */
package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Collections;

import ng.gov.von.util.ErrorDialog;
import ng.gov.von.util.FileUtils;
import ng.gov.von.util.VONConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's utilities that a screen calls with its activity. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * A field initializer, so JUnit's new instance per test gives each test its own created,
     * started and resumed activity.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theConfigFromGetInstanceHidesTheKeyboardOfTheFocusedField() {
        EditText field = new EditText(activity);
        activity.setContentView(field);
        field.requestFocus();
        // Robolectric's activity keeps its focus apart from its views'
        shadowOf(activity).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the assertion after hideSoftKeyboard proves a change and
        // not a keyboard that was never up.
        keyboard.showSoftInput(field, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        new VONConfig().getInstance(activity).hideSoftKeyboard();
        // Runs anything hideSoftKeyboard posted to the main looper before the keyboard's state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void anErrorDialogShowsItsTitleAndMessage() {
        ErrorDialog.showErrorDialog(activity, "Upload failed", "Please try again");
        // The shadow of the last alert dialog shown, through which its title and message are read.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Upload failed", dialog.getTitle().toString());
        assertEquals("Please try again", dialog.getMessage().toString());
    }

    @Test
    public void aUriTheMediaStoreHasNoRowForGivesItsOwnPath() {
        Uri picked = Uri.parse("content://media/external/images/media/42");
        RoboCursor empty = new RoboCursor();
        empty.setColumnNames(Collections.singletonList("_data"));
        empty.setResults(new Object[0][]);
        shadowOf(activity.getContentResolver()).setCursor(picked, empty);
        assertEquals("/external/images/media/42", new FileUtils().getRealPathFromURI(activity, picked));
    }
}
