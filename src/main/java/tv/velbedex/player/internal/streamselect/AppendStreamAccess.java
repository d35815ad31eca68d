/*
 * Builds stream URLs by writing the chosen CDN server's host and path into one query parameter of
 * a configured access URL. createStream uses the first append access and passes the server holder
 * into the StreamHolder. isStreamFresh treats a stream as stale when its URL contains any
 * configured access URL.
 */
package tv.velbedex.player.internal.streamselect;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Verify;

import tv.velbedex.player.internal.StreamHolder;
import tv.velbedex.shadow.okhttp3.HttpUrl;
import tv.velbedex.ums.InboundUmsMessage;

public final class AppendStreamAccess extends StreamAccessStrategy {

	private static final Logger LOG = LoggerFactory.getLogger(AppendStreamAccess.class);

	private final List<InboundUmsMessage.StreamAccessAppend> appendAccesses;

	public AppendStreamAccess(List<? extends InboundUmsMessage.StreamAccess> accesses) {
		for (InboundUmsMessage.StreamAccess access : accesses) {
			// Each entry must be a StreamAccessAppend; any other type fails with VerifyException
			// before the cast below.
			Verify.verify(access instanceof InboundUmsMessage.StreamAccessAppend);
		}
		//noinspection unchecked
		appendAccesses = (List<InboundUmsMessage.StreamAccessAppend>) Verify.verifyNotNull(accesses);
	}

	@Override
	public final StreamHolder createStream(CdnServerHolder cdnServerHolder) {
		if (appendAccesses.size() > 1) {
			LOG.warn("AccessMode.APPEND contains more than one StreamAccess!");
		}

		// An empty access list makes get(0) throw; entries after the first only trigger the
		// warning above.
		InboundUmsMessage.StreamAccessAppend access = appendAccesses.get(0);

		final StringBuilder streamNameBuilder = new StringBuilder(cdnServerHolder.cdnServer.host);
		String path = cdnServerHolder.cdnServer.path;
		streamNameBuilder.append(path);

		final String url = access.url;

		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		String parameter = access.parameter;
		// Removing first leaves a single value: with s=old in the URL and parameter s, host edge1
		// and path /x, the result carries s=edge1/x only.
		builder.removeAllQueryParameters(parameter);
		builder.addQueryParameter(parameter, streamNameBuilder.toString());

		// The stream type comes from the configured access URL, not from the rebuilt one.
		return new StreamHolder(detectStreamType(url), builder.toString(), cdnServerHolder);
	}

	@Override
	public final void onStreamUsed(StreamHolder streamHolder) {
		// no need, nothing kept
	}

	@Override
	public final boolean isStreamFresh(StreamHolder streamHolder) {
		for (InboundUmsMessage.StreamAccessAppend existingAccess : appendAccesses) {
			if (streamHolder.url.contains(existingAccess.url)) {
				return false;
			}
		}

		return true;
	}

}
