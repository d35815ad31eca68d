/*
 * Events a playback backend reports back: video size, buffering progress, start and finish,
 * readiness, completion, seeks, progress, track list and selection changes, format selection and
 * errors.
 */
package tv.velbedex.player.internal.mediaplayer;

import javax.annotation.Nullable;

import com.google.common.base.Optional;

import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;

public interface MediaPlayerCallback {

	void onVideoSizeChanged(int width, int height);

	void onBufferingUpdated(int percentage);

	void onPlaybackCompleted();

	void onReadyToPlay();

	void onInitialized();

	void onInternalPause();

	/**
	 * totalMillis is a Guava Optional, so an absent total stays distinct from any numeric
	 * duration; onTrackSelected likewise allows a null selection.
	 */
	void onProgressChanged(long currentMillis, Optional<Long> totalMillis);

	void onSeekCompleted();

	void onTrackSelected(MediaTrack.TrackType trackType, @Nullable MediaTrackSelection updatedTrackSelection);

	void onTracksChanged(MediaTrackGroupHolder mediaTrackGroupHolder);

	void onBufferingStarted();

	void onBufferingFinished();

	boolean onError();

	void formatSelected(MediaTrack.TrackType trackType, MediaFormat mediaFormat);

}
