/*
 * An immutable value that pairs a content kind, which must not be null, with a numeric id. Two
 * descriptors are equal only when both their kind and their id match.
 */
package tv.velbedex.content;

import com.google.common.base.Preconditions;

/**
 * The content a player plays: its kind and its numeric id (a channel's or a recording's).
 */
public final class ContentDescriptor {
    public final ContentType contentType;
    public final long contentId;

    public ContentDescriptor(ContentType contentType, long contentId) {
        this.contentType = Preconditions.checkNotNull(contentType);
        this.contentId = contentId;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContentDescriptor && ((ContentDescriptor) other).contentType == contentType
                && ((ContentDescriptor) other).contentId == contentId;
    }

    @Override
    public int hashCode() {
        // Mixes the enum's hash with the id's hash, so descriptors that are equal by kind and id
        // hash alike.
        return 31 * contentType.hashCode() + Long.valueOf(contentId).hashCode();
    }

    @Override
    public String toString() {
        return "ContentDescriptor{" + contentType + " " + contentId + "}";
    }
}
