/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince.concurrent;

import com.google.common.util.concurrent.AbstractFuture;

/** A future completed by its owner (Guava's SettableFuture). */
public final class e<V> extends AbstractFuture<V> implements d<V> {
    private e() {}

    /** A new future (create). */
    public static <V> e<V> a() {
        return new e<>();
    }

    /** Completes it with a value (set). */
    public boolean a(V value) {
        return super.set(value);
    }

    /** Completes it with a failure (setException). */
    public boolean a(Throwable throwable) {
        return super.setException(throwable);
    }
}
