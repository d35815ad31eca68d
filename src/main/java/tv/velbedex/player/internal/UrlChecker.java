/*
 * Asynchronous check of a stream URL that resolves to a StreamStatus.
 */
package tv.velbedex.player.internal;

import com.google.common.util.concurrent.ListenableFuture;

public interface UrlChecker {
    ListenableFuture<PlayerChoreographerEvent.StreamStatus> checkUrl(String streamUrl);
}
