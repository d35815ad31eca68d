package tv.velbedex.geisha;

/**
 * Text checks for the websocket client, which runs without Android's TextUtils.
 */
final class TextUtil {
    private TextUtil() {}

    /** Whether the text is null or has no characters. */
    static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
