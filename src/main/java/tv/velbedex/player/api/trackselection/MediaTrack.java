/*
 * One track of a given type together with its list of formats. The constructor rejects null
 * arguments. Equality compares the type and then the format list with List.equals, so the order of
 * formats matters.
 */
package tv.velbedex.player.api.trackselection;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The class is not final, and the getClass-based equals means a subclass instance never equals a
 * base-class instance.
 */
public class MediaTrack {

    public final List<MediaFormat> mediaFormats;
    public final TrackType trackType;

    public MediaTrack(final List<MediaFormat> mediaFormats, final TrackType trackType) {
        if(mediaFormats == null || trackType == null){
            throw new IllegalArgumentException("Parameters mediaFormats and trackType can not be null.");
        }
        // The list is kept by reference, so later changes to the caller's list show through and
        // alter equals and hashCode.
        this.mediaFormats = mediaFormats;
        this.trackType = trackType;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MediaTrack that = (MediaTrack) o;

        if (trackType != that.trackType) return false;
        return mediaFormats.equals(that.mediaFormats);
    }

    @Override
    public int hashCode() {
        int result = trackType.hashCode();
        result = 31 * result + mediaFormats.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MediaTrack{" +
                "trackType=" + trackType +
                ", mediaFormats=" + mediaFormats +
                '}';
    }

    /**
     * Also passed to VelbedexPlayer to choose which renderer gets a default selection or is
     * disabled.
     */
    public enum TrackType {
        Video,
        Audio,
        Text
    }
}
