/*
 * Hands out configured direct stream URLs in rotation and ignores the CDN server. createStream
 * returns the first URL not yet in usedUrls, and the caller must report it through onStreamUsed
 * before the next URL is offered. Once all URLs are used, the set is cleared and rotation
 * restarts: with A and B, the order is A, then B, then A again.
 */
package tv.velbedex.player.internal.streamselect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Verify;

import tv.velbedex.player.internal.StreamHolder;
import tv.velbedex.ums.InboundUmsMessage;

public final class DirectStreamAccess extends StreamAccessStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(DirectStreamAccess.class);

	private final Set<String> usedUrls = new HashSet<>();
	private final List<InboundUmsMessage.StreamAccessDirect> directAccesses;

	public DirectStreamAccess(List<? extends InboundUmsMessage.StreamAccess> accesses) {
		for (InboundUmsMessage.StreamAccess access : accesses) {
			Verify.verify(access instanceof InboundUmsMessage.StreamAccessDirect);
		}
		//noinspection unchecked
		directAccesses = (List<InboundUmsMessage.StreamAccessDirect>) Verify.verifyNotNull(accesses);
	}

	@Override
	public final StreamHolder createStream(CdnServerHolder cdnServerHolder) {
		for (InboundUmsMessage.StreamAccessDirect directAccess : directAccesses) {
			if (!usedUrls.contains(directAccess.url)) {
				return createDirectStream(directAccess.url);
			}
		}

		// every URL has been used already: start over with the first one
		usedUrls.clear();
		// An empty access list makes get(0) throw here. The cleared set does not receive this URL,
		// so it counts as unused until onStreamUsed reports it.
		return createDirectStream(directAccesses.get(0).url);
	}

	@Override
	public final void onStreamUsed(StreamHolder streamHolder) {
		usedUrls.add(streamHolder.url);
	}

	@Override
	public final boolean isStreamFresh(StreamHolder streamHolder) {
		for (InboundUmsMessage.StreamAccessDirect directAccess : directAccesses) {
			// A URL that is configured but not yet used counts as not fresh; URLs outside the list
			// always count as fresh.
			if (streamHolder.url.equals(directAccess.url)) {
				if (!usedUrls.contains(streamHolder.url)) {
					return false;
				}
			}
		}

		return true;
	}

	private static StreamHolder createDirectStream(String url) {
		return new StreamHolder(detectStreamType(url), url);
	}


}
