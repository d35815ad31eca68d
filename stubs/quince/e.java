/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

/** A function (Guava's Function). */
public interface e<F, T> {
    T a(F input);
}
