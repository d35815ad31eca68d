/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.base.MoreObjects;

/** MoreObjects. */
public final class j {
    private j() {}

    /** The first that is not null (firstNonNull). */
    public static <T> T a(T first, T second) {
        return MoreObjects.firstNonNull(first, second);
    }
}
