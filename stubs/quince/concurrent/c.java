/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince.concurrent;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

/** Guava's Futures. */
public final class c {
    private c() {}

    /** Tells the callback when the future is done (addCallback). */
    public static <V> void a(d<V> future, final b<? super V> callback) {
        Futures.addCallback(future, new FutureCallback<V>() {
            @Override
            public void onSuccess(V result) {
                callback.a(result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.a(t);
            }
        }, MoreExecutors.directExecutor());
    }
}
