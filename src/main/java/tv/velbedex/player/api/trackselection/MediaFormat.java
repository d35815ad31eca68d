/*
 * Immutable description of one media format for video, audio or text. The package-private
 * constructor is reached through three factories, each of which fills fields that do not apply to
 * its type with NO_VALUE (-1) or a null language. Equality covers every field and compares
 * frameRate with Float.compare, which is consistent with the bit-based hash.
 */
package tv.velbedex.player.api.trackselection;

import javax.annotation.Nullable;

public final class MediaFormat {
    /**
     * Marks an unset numeric property. The audio and text factories set unused width, height,
     * bitrate and frameRate to it, so frameRate becomes -1.0f.
     */
    public static final int NO_VALUE = -1;

    public final String name;
    @Nullable
    public final String mimeType;

    public final int width;
    public final int height;
    public final int bitrate;
    public final float frameRate; // only video

    @Nullable
    public final String formatId;

    @Nullable
    public final String language; // only audio/text

    /**
     * Package-private, so outside code creates formats through the factories. name is the only
     * argument checked for null, and a null name throws IllegalStateException.
     */
    MediaFormat(@Nullable final String mimeType, final String name, @Nullable final String formatId, final int width, final int height, final int bitrate, final float frameRate, @Nullable final String language) {
        if(name == null){
            throw new IllegalStateException("Parameter 'name' can not be null.");
        }
        this.mimeType = mimeType;
        this.width = width;
        this.name = name;
        this.height = height;
        this.bitrate = bitrate;
        this.formatId = formatId;
        this.frameRate = frameRate;
        this.language = language;
    }

    /**
     * bitrateKbit is stored unchanged in bitrate, so the field's unit follows whatever the caller
     * passes. language is left null.
     */
    public static MediaFormat createForVideo(@Nullable final String mimeType, final String name, @Nullable final String formatId, final int width, final int height, final int bitrateKbit, final float frameRate) {
        return new MediaFormat(mimeType, name, formatId, width, height, bitrateKbit, frameRate, null);
    }

    public static MediaFormat createForAudio(@Nullable final String mimeType, final String name, @Nullable final String formatId, final int bitrateKbit, @Nullable final String language) {
        // For example, createForAudio(m, "English", id, 128, "en") yields width=-1, height=-1,
        // bitrate=128, frameRate=-1.0f and language "en".
        return new MediaFormat(mimeType, name, formatId, NO_VALUE, NO_VALUE, bitrateKbit, NO_VALUE, language);
    }

    public static MediaFormat createForText(@Nullable final String mimeType, final String name, @Nullable final String formatId, @Nullable final String language) {
        return new MediaFormat(mimeType, name, formatId, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, language);
    }

    @Override
    public final boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final MediaFormat that = (MediaFormat) o;

        if (width != that.width) return false;
        if (height != that.height) return false;
        if (bitrate != that.bitrate) return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the floatToIntBits-based hash.
        if (Float.compare(that.frameRate, frameRate) != 0) return false;
        if (!name.equals(that.name)) return false;
        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null) return false;
        if (formatId != null ? !formatId.equals(that.formatId) : that.formatId != null) return false;
        return language != null ? language.equals(that.language) : that.language == null;
    }

    @Override
    public final int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + bitrate;
        // Both 0.0f and -0.0f compare == to +0.0f and so hash to 0. Every other value, including
        // -1.0f, hashes through floatToIntBits.
        result = 31 * result + (frameRate != +0.0f ? Float.floatToIntBits(frameRate) : 0);
        result = 31 * result + (formatId != null ? formatId.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "MediaFormat{" +
                "name='" + name + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", frameRate=" + frameRate +
                ", formatId='" + formatId + '\'' +
                ", language='" + language + '\'' +
                '}';
    }
}
