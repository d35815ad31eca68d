/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

/** Guava's Strings. */
public final class Strings {
    private Strings() {}

    public static String emptyToNull(String string) {
        return com.google.common.base.Strings.emptyToNull(string);
    }

    public static boolean isNullOrEmpty(String string) {
        return com.google.common.base.Strings.isNullOrEmpty(string);
    }

    public static String nullToEmpty(String string) {
        return com.google.common.base.Strings.nullToEmpty(string);
    }
}
