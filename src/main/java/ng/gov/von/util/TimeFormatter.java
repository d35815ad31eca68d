package ng.gov.von.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeFormatter {

	private TimeFormatter(){}

	private final static DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	private final static DateFormat tf = new SimpleDateFormat("mm:ss.SSS");
	
	public static synchronized String formatDate(final Calendar calendar){
		// Sets the zone on the shared formatter so that the Z offset matches the calendar's own
		// zone; both methods are synchronized, as the shared formatters are not thread-safe.
		df.setTimeZone(calendar.getTimeZone());
		return df.format(calendar.getTime());
	}
	
	/**
	 * Keeps only minutes, seconds and millis, read in the default zone; hours are dropped.
	 */
	public static synchronized String formatTime(final long time){
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return tf.format(c.getTime());
	}
}
