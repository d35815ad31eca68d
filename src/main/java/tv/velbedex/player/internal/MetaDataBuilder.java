/*
 * Assembles the public MetaData for one content type from two inputs that arrive separately: the
 * latest UMS Meta message and the latest player position. Each build call stores its own input and
 * rebuilds from both, so the result reflects the newest value of each. Until a Meta arrives, the
 * all-absent default yields null fields and adFree false.
 */
package tv.velbedex.player.internal;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Verify;

import tv.velbedex.content.ContentType;
import tv.velbedex.player.api.MetaData;
import tv.velbedex.ums.InboundUmsMessage;

public final class MetaDataBuilder {

    private Optional<Long> position = Optional.absent();
    private InboundUmsMessage.Meta meta = new InboundUmsMessage.Meta(
            Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(),
            Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent(),
            Optional.absent(), Optional.absent(), Optional.absent(), Optional.absent()
    );

    /**
     * Once set, this stays true, and LIVE dates then come only from the player position, even when
     * that position is absent.
     */
    private boolean positionSet = false;

    private final ContentType contentType;

    public MetaDataBuilder(final ContentType contentType) {
        this.contentType = contentType;
    }

    public final @Nullable MetaData buildWithPosition(final Optional<Long> position) {
        positionSet = true;
        this.position = position;
        return buildMetaData(meta, this.position);
    }

    public final @Nullable MetaData buildWithMeta(final InboundUmsMessage.Meta meta) {
        // Verify throws VerifyException on null before assigning, so the stored meta stays
        // unchanged.
        this.meta = Verify.verifyNotNull(meta);
        return buildMetaData(this.meta, position);
    }

    private MetaData buildMetaData(final InboundUmsMessage.Meta meta,
                                   final Optional<Long> playerPosition) {
        final InboundUmsMessage.Meta safeMeta = Verify.verifyNotNull(meta);

        final Optional<Long> date;
        switch (contentType) {
            case RECORDED:
                date = safeMeta.recordedInfo.transform(new Function<InboundUmsMessage.Meta.RecordedInfo, Long>() {
                    @Override
                    @Nullable
                    public Long apply(@Nullable final InboundUmsMessage.Meta.RecordedInfo recorded) {
                        // dateUtcTs is taken as seconds, so 60 becomes 60000 ms.
                        return recorded != null ? TimeUnit.SECONDS.toMillis(recorded.dateUtcTs) : null;
                    }
                });
                break;
            case LIVE:
                // Example: with wentOnlineInUnixTs of 1700 and no position call, the date is
                // 1700000 ms. After buildWithPosition(Optional.absent()), the date becomes null
                // despite that meta value.
                final Optional<Long> currentTime = positionSet ? playerPosition : safeMeta.wentOnlineInUnixTs;
                date = currentTime.transform(new Function<Long, Long>() {
                    @Override
                    @Nullable
                    public Long apply(@Nullable final Long dateInSecs) {
                        return dateInSecs != null ? TimeUnit.SECONDS.toMillis(dateInSecs) : null;
                    }
                });
                break;
            // Any content type other than RECORDED or LIVE fails the build with
            // IllegalStateException.
            default:
                throw new IllegalStateException(String.format(Locale.US, "ContentType: %s is not supported", contentType.name()));
        }

        // Absent optionals become null, except adFree, which defaults to false.
        return new MetaData(
                safeMeta.title.orNull(),
                safeMeta.tagline.orNull(),
                safeMeta.userName.orNull(),
                safeMeta.url.orNull(),
                date.orNull(),
                safeMeta.adFree.or(false)
        );
    }
}
