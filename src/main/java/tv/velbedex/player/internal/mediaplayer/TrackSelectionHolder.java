/*
 * Value object pairing a media track with the indices of its chosen formats; equality and hashing
 * use the track and the array contents.
 */
package tv.velbedex.player.internal.mediaplayer;

import java.util.Arrays;

import javax.annotation.Nullable;

import com.google.common.base.Verify;

import tv.velbedex.player.api.trackselection.MediaTrack;

public final class TrackSelectionHolder {

	public final MediaTrack mediaTrack;
	@Nullable
	public final int[] selectedFormatIndices;

	public TrackSelectionHolder(MediaTrack mediaTrack, @Nullable int[] selectedFormatIndices) {
		// Verify.verifyNotNull throws VerifyException on a null track, so mediaTrack is never
		// null.
		this.mediaTrack = Verify.verifyNotNull(mediaTrack);
		// Copying keeps later changes to the caller's array out of this holder. Null stays null
		// rather than becoming empty, and Arrays.equals treats null and an empty array as
		// different.
		this.selectedFormatIndices = selectedFormatIndices == null ? null : Arrays.copyOf(selectedFormatIndices, selectedFormatIndices.length);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TrackSelectionHolder that = (TrackSelectionHolder) o;

		if (!mediaTrack.equals(that.mediaTrack))
			return false;
		return Arrays.equals(selectedFormatIndices, that.selectedFormatIndices);
	}

	@Override
	public int hashCode() {
		int result = mediaTrack.hashCode();
		result = 31 * result + Arrays.hashCode(selectedFormatIndices);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SelectionHolder{");
		sb.append("mediaTrack=").append(mediaTrack);
		sb.append(", selectedFormatIndices=").append(Arrays.toString(selectedFormatIndices));
		sb.append('}');
		return sb.toString();
	}
}
