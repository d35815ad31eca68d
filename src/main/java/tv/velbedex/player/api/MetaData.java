/*
 * Immutable, serializable description of a media item: title, tagline, user name, URL, an optional
 * media date held as a Long, and an ad-free flag. Equality and hash codes cover all six fields.
 */
package tv.velbedex.player.api;

import java.io.Serializable;

import javax.annotation.Nullable;

public final class MetaData implements Serializable {
	
	@Nullable
	public final String title;
	@Nullable
	public final String tagline;
	@Nullable
	public final String userName;
	@Nullable
	public final String url;
    @Nullable
	public final Long mediaDate;
	/**
	 * adFree must be non-null, because equals and hashCode call methods on it without a null check
	 * and would throw NullPointerException.
	 */
	public final Boolean adFree;

	/**
	 * Stores the values as given. mediaDate is a boxed Long, so an absent date is represented by
	 * null.
	 */
	public MetaData(@Nullable final String title, @Nullable final String tagLine, @Nullable final String userName, @Nullable final String url, @Nullable final Long mediaDate, final Boolean adFree) {
		this.title = title;
		this.tagline = tagLine;
		this.userName = userName;
		this.url = url;
        this.mediaDate = mediaDate;
		this.adFree = adFree;
	}

	@Override
	public final boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final MetaData metaData = (MetaData) o;

		// adFree is compared first with no null guard. The other fields are compared null-aware in
		// a different order from hashCode, which does not change the result.
		if (!adFree.equals(metaData.adFree)) return false;
		if (mediaDate != null ? !mediaDate.equals(metaData.mediaDate) : metaData.mediaDate != null) return false;
		if (tagline != null ? !tagline.equals(metaData.tagline) : metaData.tagline != null) return false;
		if (title != null ? !title.equals(metaData.title) : metaData.title != null) return false;
		if (url != null ? !url.equals(metaData.url) : metaData.url != null) return false;
		if (userName != null ? !userName.equals(metaData.userName) : metaData.userName != null) return false;

		return true;
	}

	@Override
	public final int hashCode() {
		int result = title != null ? title.hashCode() : 0;
		result = 31 * result + (tagline != null ? tagline.hashCode() : 0);
		result = 31 * result + (userName != null ? userName.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (mediaDate != null ? mediaDate.hashCode() : 0);
		result = 31 * result + adFree.hashCode();
		return result;
	}

	@Override
	public final String toString() {
		return "MetaData{" +
				"title='" + title + '\'' +
				", tagline='" + tagline + '\'' +
				", userName='" + userName + '\'' +
				", url='" + url + '\'' +
				", mediaDate=" + mediaDate +
				", adFree=" + adFree +
				'}';
	}
}
