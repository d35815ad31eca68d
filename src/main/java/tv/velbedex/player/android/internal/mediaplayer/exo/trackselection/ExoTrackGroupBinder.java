/*
 * Keeps a two-way binding between MediaTrack objects and the ExoPlayer TrackGroup and group index
 * each was built from. The bindings are stored as three parallel lists, where position i of each
 * list belongs to the same binding. Lookups scan linearly with equals, so the first matching
 * binding wins when a track or group appears twice. clear() empties all three lists together so
 * their positions stay aligned.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.google.common.base.Verify;

import tv.velbedex.player.api.trackselection.MediaTrack;

public class ExoTrackGroupBinder {

    private final List<MediaTrack> mediaTrackList;
    private final List<Integer> exoTrackGroupIndices;
    private final List<TrackGroup> exoTrackGroups;

    public ExoTrackGroupBinder() {
        this.mediaTrackList = new ArrayList<>();
        this.exoTrackGroupIndices = new ArrayList<>();
        this.exoTrackGroups = new ArrayList<>();
    }

    /**
     * @param exoTrackGroupIdx &gt;= 0
     */
    void bindTrackGroup(MediaTrack mediaTrack, TrackGroup exoTrackGroup, int exoTrackGroupIdx) {
        // Verify throws VerifyException, so a null argument or negative index never enters the
        // lists; all three adds follow the checks, which keeps the lists the same length.
        Verify.verifyNotNull(mediaTrack);
        Verify.verifyNotNull(exoTrackGroup);
        Verify.verify(exoTrackGroupIdx >= 0);

        mediaTrackList.add(mediaTrack);
        exoTrackGroups.add(exoTrackGroup);
        exoTrackGroupIndices.add(exoTrackGroupIdx);
    }

    void clear() {
        mediaTrackList.clear();
        exoTrackGroups.clear();
        exoTrackGroupIndices.clear();
    }

    /**
     * @return the bound {@link TrackGroup} OR <u>null</u>
     */
    @Nullable
    TrackGroup exoTrackGroupForMediaTrack(MediaTrack mediaTrack) {
        for (int i = 0; i < mediaTrackList.size(); i++) {
            MediaTrack track = mediaTrackList.get(i);
            if (track.equals(mediaTrack)) {
                return exoTrackGroups.get(i);
            }
        }
        return null;
    }

    int exoTrackGroupIndexForMediaTrack(MediaTrack mediaTrack) {
        for (int i = 0; i < mediaTrackList.size(); i++) {
            MediaTrack track = mediaTrackList.get(i);
            if (track.equals(mediaTrack)) {
                return exoTrackGroupIndices.get(i);
            }
        }
        // Returns NOT_FOUND (-1) when the track was never bound or clear() has run since.
        return TrackSelectionConverter.NOT_FOUND;
    }

    /**
     * @return MediaTrack OR <u>null</u>
     */
    @Nullable
    MediaTrack mediaTrackForExoTrackGroup(TrackGroup exoTrackGroup) {
        for (int i = 0; i < exoTrackGroups.size(); i++) {
            TrackGroup trackGroup = exoTrackGroups.get(i);
            if (trackGroup.equals(exoTrackGroup)) {
                return mediaTrackList.get(i);
            }
        }
        return null;
    }
}
