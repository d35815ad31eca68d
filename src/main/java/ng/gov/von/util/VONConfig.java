package ng.gov.von.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

public class VONConfig {

	private Activity context;

	public VONConfig getInstance(final Activity context) {
		VONConfig config = new VONConfig();
		config.context = context;
		return config;
	}
	
	/** 
	 * Returns true when a network connection is available, or when no context is given.
	 */
	public static boolean isNetworkAvailable(final Context _context) {
		if (_context != null) {
			ConnectivityManager cm = (ConnectivityManager) _context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A connection that is still being set up also counts as available.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Hides the soft keyboard for the currently focused view.
	 */
	public void hideSoftKeyboard() {
		// The keyboard is hidden using the focused view's window token, so this does nothing when
		// no view has focus.
		if (context.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}
	
}
