/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince.concurrent;

import com.google.common.util.concurrent.ListenableFuture;

/** A future that takes callbacks (Guava's ListenableFuture). */
public interface d<V> extends ListenableFuture<V> {
}
