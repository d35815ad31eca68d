/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

/** Objects. */
public final class l {
    private l() {}

    /** Whether both are null or equal. */
    public static boolean a(Object first, Object second) {
        return com.google.common.base.Objects.equal(first, second);
    }
}
