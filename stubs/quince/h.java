/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.base.Joiner;

/** A joiner (Guava's Joiner). */
public final class h {
    private final Joiner joiner;

    private h(Joiner joiner) {
        this.joiner = joiner;
    }

    /** Joins with this separator (on). */
    public static h a(String separator) {
        return new h(Joiner.on(separator));
    }

    /** Leaves nulls out (skipNulls). */
    public h a() {
        return new h(joiner.skipNulls());
    }

    public String a(Object first, Object second, Object... rest) {
        return joiner.join(first, second, rest);
    }
}
