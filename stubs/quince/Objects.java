/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

/** Guava's Objects. */
public final class Objects {
    private Objects() {}

    public static boolean equal(Object first, Object second) {
        return com.google.common.base.Objects.equal(first, second);
    }
}
