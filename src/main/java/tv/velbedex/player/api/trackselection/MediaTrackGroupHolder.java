/*
 * Groups the available video, audio and text tracks with a format support info provider, the shape
 * delivered to MediaTrackChangeListener.onMediaTracksChanged. All four arguments are required, and
 * equality and hash codes combine the three lists and the provider.
 */
package tv.velbedex.player.api.trackselection;

import java.util.List;

import javax.annotation.Nullable;

public final class MediaTrackGroupHolder {
    public final List<MediaTrack> videoTracks;
    public final List<MediaTrack> audioTracks;
    public final List<MediaTrack> textTracks;

    public final FormatSupportInfoProvider formatSupportInfo;

    public MediaTrackGroupHolder(final List<MediaTrack> videoTracks, final List<MediaTrack> audioTracks, final List<MediaTrack> textTracks, final FormatSupportInfoProvider formatSupportInfo) {
        // All four arguments are checked, including formatSupportInfo, and a null in any of them
        // throws IllegalArgumentException.
        if(videoTracks == null || audioTracks == null || textTracks == null || formatSupportInfo == null){
            throw new IllegalArgumentException("Parameters videoTracks, audioTracks and textTracks can not be null.");
        }
        // The lists are kept by reference. An empty list is accepted for any track type.
        this.videoTracks = videoTracks;
        this.audioTracks = audioTracks;
        this.textTracks = textTracks;
        this.formatSupportInfo = formatSupportInfo;
    }

    @Override
    public final boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MediaTrackGroupHolder that = (MediaTrackGroupHolder) o;

        if (!videoTracks.equals(that.videoTracks)) return false;
        if (!audioTracks.equals(that.audioTracks)) return false;
        if (!textTracks.equals(that.textTracks)) return false;
        // The result depends on FormatSupportInfoProvider's own equals. If that uses identity,
        // holders built with different provider instances compare unequal.
        return formatSupportInfo.equals(that.formatSupportInfo);

    }

    @Override
    public final int hashCode() {
        int result = videoTracks.hashCode();
        result = 31 * result + audioTracks.hashCode();
        result = 31 * result + textTracks.hashCode();
        result = 31 * result + formatSupportInfo.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "MediaTrackGroupHolder{" +
                "videoTracks=" + videoTracks +
                ", audioTracks=" + audioTracks +
                ", textTracks=" + textTracks +
                ", formatSupportInfo=" + formatSupportInfo +
                '}';
    }
}
