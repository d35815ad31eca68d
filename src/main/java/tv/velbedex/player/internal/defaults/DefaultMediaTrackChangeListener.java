/*
 * MediaTrackChangeListener whose callbacks all do nothing, so changes to the track list, track
 * selections and video format are dropped without side effects.
 */
package tv.velbedex.player.internal.defaults;

import javax.annotation.Nullable;

import tv.velbedex.player.api.MediaTrackChangeListener;
import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;

public final class DefaultMediaTrackChangeListener implements MediaTrackChangeListener {

	@Override
	public final void onMediaTracksChanged(MediaTrackGroupHolder mediaTrackGroupHolder) {
	}

	/**
	 * The selection arguments here and in the audio and text callbacks are nullable; since nothing
	 * reads them, a null selection is accepted too.
	 */
	@Override
	public final void onVideoTrackSelectionChanged(@Nullable MediaTrackSelection videoTrackSelection) {
	}

	@Override
	public final void onAudioTrackSelectionChanged(@Nullable MediaTrackSelection audioTrackSelection) {
	}

	@Override
	public final void onTextTrackSelectionChanged(@Nullable MediaTrackSelection textTrackSelection) {

	}

	@Override
	public final void onVideoFormatChanged(MediaFormat videoMediaFormat) {
	}

}
