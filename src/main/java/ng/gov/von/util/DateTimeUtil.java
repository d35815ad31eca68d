package ng.gov.von.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app shows and files them: relative post dates, the day's date for report paths and
 * a file-name-safe time stamp for captures.
 */
public class DateTimeUtil {

    /** The site's post date, e.g. 2018-10-01T12:34:56. */
    private static final String POST_DATE = "yyyy-MM-dd'T'HH:mm:ss";

    public static String todaysDateYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String todaysDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String todaysDateTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * The post's date relative to now, e.g. "5 minutes ago"; the date as given when it can't be read.
     */
    public static CharSequence getTimeAgo(String date, long minResolution, long transitionResolution,
                                          int flags, Context context) {
        try {
            long time = new SimpleDateFormat(POST_DATE, Locale.US).parse(date).getTime();
            return DateUtils.getRelativeDateTimeString(context, time, minResolution, transitionResolution, flags);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
