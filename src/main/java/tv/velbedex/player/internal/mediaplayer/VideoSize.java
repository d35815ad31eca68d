/*
 * Immutable pixel dimensions of a video, with value equality on both sides and an aspect ratio
 * derived from them.
 */
package tv.velbedex.player.internal.mediaplayer;

/**
 * The size of the video, in pixels.
 */
public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Width over height. */
    public double getAspectRatio() {
        // The cast comes before dividing, so 1920 by 1080 gives about 1.78 and not the integer 1;
        // a zero height gives infinity or NaN, not an exception.
        return (double) width / height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VideoSize && ((VideoSize) other).width == width && ((VideoSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
