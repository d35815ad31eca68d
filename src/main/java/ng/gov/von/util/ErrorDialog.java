/*
 * Shows a cancelable alert with the given title and message and a single OK button whose null
 * listener simply closes the dialog.
 */
package ng.gov.von.util;

import android.app.Activity;
import android.app.AlertDialog;

public class ErrorDialog {
    public static void showErrorDialog(Activity activity, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).
                setCancelable(true).
                setTitle(title).
                setMessage(message).
                setPositiveButton("OK",null);
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }
}
