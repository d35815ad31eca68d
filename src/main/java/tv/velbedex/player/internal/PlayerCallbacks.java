/*
 * Defines the notifications a media player module reports upward: reset, a progress percentage,
 * playback position with optional duration, per-track format and selection changes, available
 * track groups, state transitions and video size. NoOpPlayerCallbacks supplies an implementation
 * that ignores every call, for places that need a callbacks object where nothing should react.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import com.google.common.base.Optional;

import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;
import tv.velbedex.player.internal.mediaplayer.VideoSize;

public interface PlayerCallbacks {

    void onReset();

    void onProgress(int percentage);

    /**
     * duration is an Optional, so implementations must handle an absent value.
     */
    void onPosition(long position, Optional<Long> duration);

    void onFormatChanged(final MediaTrack.TrackType trackType, final MediaFormat format);

    /**
     * A null selection is allowed for the given track type.
     */
    void onTrackSelected(final MediaTrack.TrackType trackType, final @Nullable MediaTrackSelection trackSelection);

    void onTrackGroupsChanged(final MediaTrackGroupHolder trackGroupHolder);

    void onPlayerStateChanged(final MediaPlayerModuleBase.MediaPlayerState playerState);

    void onVideoSizeChanged(final VideoSize videoSize);

    final class NoOpPlayerCallbacks implements PlayerCallbacks {

        /**
         * This is a shared package-visible singleton, and the private constructor prevents other
         * instances. It holds no state, so one instance serves all callers.
         */
        static final PlayerCallbacks INSTANCE = new NoOpPlayerCallbacks();

        private NoOpPlayerCallbacks() {}

        @Override
        public final void onReset() {

        }

        @Override
        public final void onProgress(int i) {

        }

        @Override
        public final void onPosition(long position, Optional<Long> duration) {

        }

        @Override
        public final void onFormatChanged(MediaTrack.TrackType trackType, MediaFormat format) {

        }

        @Override
        public final void onTrackSelected(MediaTrack.TrackType trackType, @Nullable MediaTrackSelection trackSelection) {

        }

        @Override
        public final void onTrackGroupsChanged(MediaTrackGroupHolder trackGroupHolder) {

        }

        @Override
        public final void onPlayerStateChanged(MediaPlayerModuleBase.MediaPlayerState playerState) {

        }

        @Override
        public final void onVideoSizeChanged(VideoSize videoSize) {

        }
    }
}
