/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince.concurrent;

/** What a future's callback is told (Guava's FutureCallback). */
public interface b<V> {
    /** It failed (onFailure). */
    void a(Throwable t);

    /** It succeeded (onSuccess). */
    void a(V result);
}
