/*
 * Records a selection within a track: the track, the list of candidate formats and the index of
 * the chosen one. getSelectedFormat resolves the index against that list on every call.
 */
package tv.velbedex.player.api.trackselection;

import java.util.List;

import javax.annotation.Nullable;

public final class MediaTrackSelection {

    public final MediaTrack trackGroup;
    public final List<MediaFormat> mediaFormats;
    /**
     * The index is not range-checked here. An index outside mediaFormats fails only when
     * getSelectedFormat runs; for example, index 3 with three formats throws
     * IndexOutOfBoundsException.
     */
    private final int selectedFormatIndex;

    public MediaTrackSelection(final MediaTrack trackGroup, final List<MediaFormat> mediaFormats, final int selectedFormatIndex) {
        if(trackGroup == null || mediaFormats == null){
            throw new IllegalArgumentException("Parameters trackGroup and mediaFormats can not be null.");
        }
        this.trackGroup = trackGroup;
        this.mediaFormats = mediaFormats;
        this.selectedFormatIndex = selectedFormatIndex;
    }

    /**
     * For example, with formats [360p, 720p, 1080p] and index 1, this returns the 720p entry.
     */
    public final MediaFormat getSelectedFormat(){
        return mediaFormats.get(selectedFormatIndex);
    }

    @Override
    public final boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MediaTrackSelection that = (MediaTrackSelection) o;

        // The index is compared first because it is the cheapest check. The track and the list
        // follow via their own equals.
        if (selectedFormatIndex != that.selectedFormatIndex) return false;
        if (!trackGroup.equals(that.trackGroup)) return false;
        return mediaFormats.equals(that.mediaFormats);
    }

    @Override
    public final int hashCode() {
        int result = trackGroup.hashCode();
        result = 31 * result + mediaFormats.hashCode();
        result = 31 * result + selectedFormatIndex;
        return result;
    }

    @Override
    public final String toString() {
        return "MediaTrackSelection{" +
                "trackGroup=" + trackGroup +
                ", mediaFormats=" + mediaFormats +
                ", selectedFormatIndex=" + selectedFormatIndex +
                '}';
    }
}
