package ng.gov.von;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;

import java.lang.reflect.Field;
import java.util.Calendar;

import ng.gov.von.news.NewsFragment;
import ng.gov.von.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings and About, opened from Home's options menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class SettingsAboutTest extends OnSite {

    /** Opens Settings from Home's menu, as the user does. */
    static SettingActivity openSettings(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), started.intent.getComponent().getClassName());
        // Home has to start Settings with REQUEST_SETTINGS, or the result passed back would not
        // reach its handler.
        assertEquals(HomeActivity.REQUEST_SETTINGS, started.requestCode);
        return Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
    }

    /** Closes Settings and hands its result back to Home. */
    static void back(HomeActivity home, SettingActivity settings) {
        settings.finish();
        // The first intent only has to name SettingActivity, and the code and data are taken from
        // the finished Settings.
        shadowOf(home).receiveResult(new Intent(home, SettingActivity.class),
                shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // 100 ms lets Home rebuild its tabs from the result before the checks.
        Device.run(100);
    }

    static String pickLanguage(SettingActivity settings, int which) {
        settings.findViewById(R.id.language_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        // The action of the result intent tells Home whether the language changed.
        return shadowOf(settings).getResultIntent().getAction();
    }

    @Test
    public void anotherLanguageRetitlesTheTabsAndTheTabFetchesFromItsPath() throws Exception {
        HomeActivity home = openHome();
        NewsFragment english = shownPage(home, 0);
        Device.runUntil(() -> Device.texts(list(english)).contains("English: Assembly passes budget"), 20000);
        SettingActivity settings = openSettings(home);
        assertEquals(SettingActivity.ACTION_LANG_CHANGED, pickLanguage(settings, 1));
        assertEquals("Hausa", ((TextView) settings.findViewById(R.id.current_language_text)).getText().toString());
        back(home, settings);

        ViewPager pager = home.findViewById(R.id.news_pager);
        // After the result, Home's first tab carries the translated title.
        assertEquals("Babban Shafi", pager.getAdapter().getPageTitle(0));
        // The page is created again for the new language and fetches from that language's path.
        NewsFragment page = shownPage(home, 0);
        Device.run(500);
        // the clock stands still, so no periodic check fetches it
        Device.waitFor(() -> Device.texts(list(page)).contains("Hausa: Assembly passes budget"), 20000);
    }

    @Test
    public void pickingTheOpeningLanguageAgainLeavesItUnchanged() {
        SettingActivity settings = openSettings(openHome());
        assertEquals(SettingActivity.ACTION_LANG_CHANGED, pickLanguage(settings, 3));
        // Picking 3 and then 0 returns to the language that Settings opened with, so the result is
        // UNCHANGED despite the change in between.
        assertEquals(SettingActivity.ACTION_LANG_UNCHANGED, pickLanguage(settings, 0));
        // The result code is RESULT_OK in either case.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void draggingATitleStoresTheOrderAndHomeShowsIt() throws Exception {
        HomeActivity home = openHome();
        SettingActivity settings = openSettings(home);
        DragListView dragList = settings.findViewById(R.id.drag_list_view);
        // The adapter's items are id–title pairs, which makes this cast unchecked.
        DragItemAdapter<Pair<Long, String>, ?> adapter = (DragItemAdapter<Pair<Long, String>, ?>) dragList.getAdapter();
        // The drag listener is private, so reflection calls it with the positions a real drag
        // would report.
        Field listener = DragListView.class.getDeclaredField("mDragListListener");
        listener.setAccessible(true);
        // the drag itself, as the list performs it: Latest taken from 0 and dropped at 2
        adapter.changeItemPosition(0, 2);
        ((DragListView.DragListListener) listener.get(dragList)).onItemDragEnded(0, 2);
        // Taking the first entry of the starting order and inserting it at index 2 gives the
        // stored 12034567.
        assertEquals("12034567", SharedPreferencesUtil.getInstance(home).getString("NewsTitleOrder", null));
        back(home, settings);

        ViewPager pager = home.findViewById(R.id.news_pager);
        // Home reads the stored order on the result, so Featured moves to position 0 and Latest to
        // 2.
        assertEquals("Featured", pager.getAdapter().getPageTitle(0));
        assertEquals("Latest", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void theSwitchesStoreTheirStatesAndShowThemAgain() {
        HomeActivity home = openHome();
        SettingActivity settings = openSettings(home);
        int[] switches = {R.id.push_notification_switch, R.id.auto_stream_switch, R.id.cache_data_switch};
        // The expected starting states: push on, auto-stream off, cache on.
        boolean[] defaults = {true, false, true};
        for (int i = 0; i < 3; i++) {
            SwitchCompat toggle = settings.findViewById(switches[i]);
            assertEquals(defaults[i], toggle.isChecked());
            // Each click flips its switch and stores the new state.
            toggle.performClick();
        }
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(home);
        assertFalse(prefs.getBoolean("PushNotification", true));
        assertTrue(prefs.getBoolean("AutoStream", false));
        assertFalse(prefs.getBoolean("CacheData", true));
        back(home, settings);

        SettingActivity again = openSettings(home);
        // A new Settings reads the stored states back, so every switch shows the opposite of its
        // default.
        for (int i = 0; i < 3; i++) {
            assertEquals(!defaults[i], ((SwitchCompat) again.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void aboutShowsTheYearAndEachLinkOpensItsPage() {
        HomeActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.action_about);
        AboutActivity about = Device.follow(AboutActivity.class);
        // The year is read at run time, so the expected text follows the current year.
        assertEquals("(C) " + Calendar.getInstance().get(Calendar.YEAR) + " Sample Broadcaster",
                ((TextView) about.findViewById(R.id.von_about_copyright)).getText().toString());
        int[] links = {R.id.von_location, R.id.von_about_licenses, R.id.facebook_iv, R.id.twitter_iv};
        String[] pages = {"https://www.google.com/maps/place/Sample+Broadcaster+Headquarters", "https://broadcaster.example",
                "https://www.facebook.com/pages/Sample-Broadcaster/0000000000000000", "https://www.twitter.com/samplebroadcaster"};
        // The two arrays pair each link view with the page that it must open through ACTION_VIEW.
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            Intent view = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(pages[i], view.getDataString());
        }
        about.findViewById(R.id.close_about).performClick();
        // The close button finishes About.
        assertTrue(about.isFinishing());
    }
}
