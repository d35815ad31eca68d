package ng.gov.von.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of titles, subtitles, body text and italic text.
 */
public class Fonts {

    public static Typeface titleFont(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface subtitleFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface bodyFont(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface italicFont(Context context) {
        return Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    }
}
