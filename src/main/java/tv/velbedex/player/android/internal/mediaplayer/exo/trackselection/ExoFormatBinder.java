/*
 * Pairs a MediaFormat with the track group index and in-group format index it was built from, so a
 * chosen MediaFormat can be turned back into ExoPlayer indices; equality and hashing use all three
 * fields.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import javax.annotation.Nullable;

import tv.velbedex.player.api.trackselection.MediaFormat;

class ExoFormatBinder {

    final int exoTrackGroupIndex;
    final int exoFormatIndex;
    final MediaFormat mediaFormat;

    public ExoFormatBinder(int exoTrackGroupIndex, int exoFormatIndex, MediaFormat mediaFormat) {
        this.exoTrackGroupIndex = exoTrackGroupIndex;
        this.exoFormatIndex = exoFormatIndex;
        this.mediaFormat = mediaFormat;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExoFormatBinder binder = (ExoFormatBinder) o;
        if (exoTrackGroupIndex != binder.exoTrackGroupIndex) return false;
        if (exoFormatIndex != binder.exoFormatIndex) return false;
        return mediaFormat.equals(binder.mediaFormat);
    }

    @Override
    public int hashCode() {
        int result = exoTrackGroupIndex;
        result = 31 * result + exoFormatIndex;
        // Uses the usual 31-multiplier mix: indices 1 and 2 give 31*1+2 = 33, then 31*33 = 1023
        // plus the format's hash. mediaFormat must be non-null here and in equals.
        result = 31 * result + mediaFormat.hashCode();
        return result;
    }
}
