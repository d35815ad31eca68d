/*
 * Logs through android.util.Log under one fixed tag at error, info and debug level, and skips null
 * messages.
 */
package ng.gov.von.util;

import android.util.Log;

public class VONLog {

	public static void error(final String message) {
		if(message != null)
			Log.e("Voice of Nigeria", message);
	}

	public static void info(final String message) {
		if(message != null)
			Log.i("Voice of Nigeria", message);
	}

	public static void debug(final String message) {
		if(message != null)
			Log.d("Voice of Nigeria", message);
	}
}
