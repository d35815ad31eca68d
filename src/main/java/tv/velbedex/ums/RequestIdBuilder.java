/*
 * Produces per-connection host names from a fresh id, a fixed mode and the host. When a content
 * descriptor is set, its id and kind are added. The setters return the builder so calls can be
 * chained.
 */
package tv.velbedex.ums;

import java.util.Locale;

import javax.annotation.Nullable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import tv.velbedex.content.ContentDescriptor;

/**
 * Builds the UMS host name for a connection, optionally scoped to a content.
 */
public final class RequestIdBuilder {

    private String host;
    /**
     * Stays "live": no method changes it.
     */
    private String mode;
    @Nullable
    private ContentDescriptor contentDescriptor;

    public RequestIdBuilder() {
        this.host = "messaging.example";
        this.mode = "live";
    }

    public final RequestIdBuilder setHost(@Nullable final String host) {
        // Null or empty resets to the default host instead of being stored.
        this.host = MoreObjects.firstNonNull(Strings.emptyToNull(host), "messaging.example");
        return this;
    }

    public final RequestIdBuilder setContentDescriptor(
            @Nullable final ContentDescriptor contentDescriptor) {
        this.contentDescriptor = contentDescriptor;
        return this;
    }

    public final String buildRequestId() {
        // A fresh id is taken on every call, so each built name carries its own id.
        long id = UmsDefaults.randomId();

        if (contentDescriptor == null) {
            // Example: id 42 gives r42-1-live.messaging.example.
            return String.format(Locale.US, "r%d-1-%s.%s", id, mode, host);
        }

        String type;

        switch (contentDescriptor.contentType) {
            case LIVE:
                type = "channel";
                break;

            case RECORDED:
                type = "recorded";
                break;

            default:
                throw new IllegalStateException("Unknown ContentType: " + contentDescriptor.contentType.name());
        }

        // Example: id 42 with LIVE content 7 gives r42-1-7-channel-live.messaging.example. Content
        // types other than LIVE and RECORDED throw above.
        return String.format(Locale.US, "r%d-1-%d-%s-%s.%s", id,
                contentDescriptor.contentId, type, mode, host);
    }
}
