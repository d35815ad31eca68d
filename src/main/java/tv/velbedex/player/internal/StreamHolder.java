/*
 * A value describing a stream to play: its container type, its URL and an optional CDN server. All
 * three fields are final and all take part in equality.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import tv.velbedex.player.internal.streamselect.CdnServerHolder;

public final class StreamHolder {
    public final StreamType type;
    public final String url;
    @Nullable
    final CdnServerHolder cdnServer;

    public StreamHolder(StreamType type, String url) {
        // The two-argument form leaves cdnServer null.
        this(type, url, null);
    }

    public StreamHolder(StreamType type, String url, @Nullable CdnServerHolder cdnServer) {
        this.type = type;
        this.url = url;
        this.cdnServer = cdnServer;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StreamHolder that = (StreamHolder) o;

        if (type != that.type) return false;
        if (!url.equals(that.url)) return false;
        // A holder without a CDN server equals only another holder without one; two nulls count as
        // equal.
        return cdnServer != null ? cdnServer.equals(that.cdnServer) : that.cdnServer == null;
    }

    @Override
    public final int hashCode() {
        int result = type.hashCode();
        result = 31 * result + url.hashCode();
        // A null CDN server adds 0 to the hash, which matches the null-tolerant equals.
        result = 31 * result + (cdnServer != null ? cdnServer.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "StreamHolder{" +
                "type=" + type +
                ", url='" + url + '\'' +
                ", cdnServer=" + cdnServer +
                '}';
    }

    public enum StreamType {
        HLS,
        MP4
    }
}
