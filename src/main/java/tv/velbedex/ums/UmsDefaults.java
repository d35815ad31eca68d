/*
 * Holds default endpoint constants and helpers for building a streaming WebSocket URL and a random
 * numeric id.
 */
package tv.velbedex.ums;

import java.net.URI;
import java.util.Locale;

public final class UmsDefaults {

    public static final URI PLAYER_SDK_URI = URI.create("http://player.streaming.example/android-player-sdk");
    public static final String DEFAULT_HOST = String.format(Locale.US, "%s.%s", "live", "ums.streaming.example");

    static String wssUrl(String host) {
        return String.format(Locale.US, "wss://%s/1/streaming", host);
    }

    static long randomId() {
        // Math.random lies in [0, 1), so rounding yields 0 up to 100000000 inclusive.
        return Math.round(Math.random() * (100 * 1000 * 1000));
    }
}
