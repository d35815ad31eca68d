/*
 * Shows a Snackbar or a Toast and does nothing when the view or context is null; the constants
 * re-export the platform durations for callers to pass as length.
 */
package ng.gov.von.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

public class SnackbarUtil {

    public static final int LENGTH_SHORT = Snackbar.LENGTH_SHORT;
    public static final int LENGTH_LONG = Snackbar.LENGTH_LONG;
    /**
     * Meant for showToast; the Snackbar constants belong with showMessage.
     */
    public static final int TOAST_LENGTH_LONG = Toast.LENGTH_LONG;
    /**
     * Snackbar's LENGTH_INDEFINITE keeps the message up until it is dismissed or replaced.
     */
    public static final int LENGTH_INDETERMINATE = Snackbar.LENGTH_INDEFINITE;

    public static void showMessage(View parentLayout, String message, int length){
        if (parentLayout != null) {
            Snackbar snackbr = Snackbar.make(parentLayout, message, length);
            snackbr.show();
        }
    }


    public static void showToast(Context context, String message, int length){
        if (context != null) {
            Toast toast = Toast.makeText(context, message, length);
            toast.show();
        }
    }
}
