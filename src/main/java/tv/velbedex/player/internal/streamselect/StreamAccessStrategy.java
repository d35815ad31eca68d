/*
 * Base for strategies that turn a chosen CDN server into a StreamHolder and track which streams
 * were used.
 */
package tv.velbedex.player.internal.streamselect;

import tv.velbedex.player.internal.StreamHolder;

public abstract class StreamAccessStrategy {

	public abstract StreamHolder createStream(CdnServerHolder cdnServerHolder);

	public abstract void onStreamUsed(StreamHolder streamHolder);

	public abstract boolean isStreamFresh(StreamHolder streamHolder);

	protected static StreamHolder.StreamType detectStreamType(String streamUrl) {
		// This is a plain substring test: a URL ending in index.m3u8 is classed as MP4, not HLS.
		if (streamUrl.contains("playlist.m3u8")) {
			return StreamHolder.StreamType.HLS;
		} else {
			return StreamHolder.StreamType.MP4;
		}
	}
}
