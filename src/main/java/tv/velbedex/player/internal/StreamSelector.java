/*
 * Keeps the stream access strategy for the latest stream module and the stream currently in use.
 * updateFromModule picks an APPEND or DIRECT strategy from the module's preferred format,
 * selectStream asks it for a stream on a CDN server and remembers the result, bindStream reports a
 * stream as used, and needsNewStream asks whether the remembered stream should be replaced.
 * updateFromModule must run before selectStream or bindStream, since the strategy is null until
 * then.
 */
package tv.velbedex.player.internal;

import java.util.Locale;

import javax.annotation.Nullable;

import tv.velbedex.player.internal.streamselect.AppendStreamAccess;
import tv.velbedex.player.internal.streamselect.CdnServerHolder;
import tv.velbedex.player.internal.streamselect.DirectStreamAccess;
import tv.velbedex.player.internal.streamselect.StreamAccessStrategy;
import tv.velbedex.ums.InboundUmsMessage;

final class StreamSelector {
    /**
     * Replaced on each module update while currentStream is kept, so the new strategy judges the
     * previous stream.
     */
    private StreamAccessStrategy selector;
    @Nullable
    private StreamHolder currentStream;

    final StreamHolder selectStream(CdnServerHolder cdn) {
        currentStream = selector.createStream(cdn);
        return currentStream;
    }

    final boolean needsNewStream() {
        // Always true before any stream has been selected. isStreamFresh answers true when the
        // current stream is to be replaced: the latest module no longer offers it, or (direct
        // access) it has been used.
        return (currentStream == null) || selector.isStreamFresh(currentStream);
    }

    final void updateFromModule(InboundUmsMessage.StreamModule module) {
        final InboundUmsMessage.StreamFormatHolder formats = module.streamOutline.streamFormats;
        // Prefers hlsImproved, then hlsRfc, then mp4; get throws IllegalStateException when none
        // of them is present.
        final InboundUmsMessage.ContentAccess contentAccess = formats.hlsImproved.or(formats.hlsRfc.or(formats.mp4)).get().contentAccess;
        switch (contentAccess.accessMode) {
            case APPEND:
                selector = new AppendStreamAccess(contentAccess.accessList);
                break;
            case DIRECT:
                selector = new DirectStreamAccess(contentAccess.accessList);
                break;
            default:
                throw new IllegalStateException(String.format(Locale.US, "AccessMode %s is not supported", contentAccess.accessMode));
        }
    }

    final void bindStream(StreamHolder stream) {
        selector.onStreamUsed(stream);
    }

    /**
     * Returns false before any module has been applied, because the selector is still null.
     */
    final boolean isDirectAccess() {
        return selector instanceof DirectStreamAccess;
    }
}
