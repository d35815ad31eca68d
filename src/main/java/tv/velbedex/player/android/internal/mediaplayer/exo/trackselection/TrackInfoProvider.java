/*
 * Supplies, per renderer index, the track groups and the support level of each track in a group.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

interface TrackInfoProvider {
    TrackGroupArray getTrackGroupsForRenderer(int rendererIndex);

    int getTrackFormatSupport(int rendererIndex, int trackGroupIndex, int trackIndex);
}
