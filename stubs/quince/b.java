/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

/** One of two values: a left or a right (see Either). */
public abstract class b<L, R> {
    /** Whether it is a right. */
    public abstract boolean a();

    /** The left value. */
    public abstract L b();

    /** The right value. */
    public abstract R c();
}
