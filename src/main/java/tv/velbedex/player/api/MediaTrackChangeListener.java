/*
 * Callback interface that reports track changes: audio, video and text selection updates, whose
 * argument may be null, plus changes to the available track groups and to the current video
 * format.
 */
package tv.velbedex.player.api;

import javax.annotation.Nullable;

import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;

public interface MediaTrackChangeListener {

    void onAudioTrackSelectionChanged(@Nullable MediaTrackSelection audioTrackSelection);

    void onVideoTrackSelectionChanged(@Nullable MediaTrackSelection videoTrackSelection);

    void onTextTrackSelectionChanged(@Nullable MediaTrackSelection textTrackSelection);

    void onMediaTracksChanged(MediaTrackGroupHolder mediaTrackGroup);

    void onVideoFormatChanged(MediaFormat mediaFormat);
}
