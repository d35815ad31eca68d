package tv.velbedex.player.internal;

import quince.concurrent.d;

/**
 * Checks a stream URL asynchronously; the returned value resolves to a StreamStatus.
 */
public interface UrlChecker {
    d<PlayerChoreographerEvent.StreamStatus> checkUrl(String streamUrl);
}
