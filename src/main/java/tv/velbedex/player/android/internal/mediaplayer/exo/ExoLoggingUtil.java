/*
 * Static helpers that turn ExoPlayer event objects into single-line strings for log output. Each
 * method reads the public fields of one object and substitutes placeholder text where an optional
 * part is null, and the class cannot be instantiated.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;

import java.util.Locale;

import javax.annotation.Nullable;

import tv.velbedex.player.android.internal.mediaplayer.exo.trackselection.TrackSelectionConverter;

public final class ExoLoggingUtil {
    /**
     * Set this to {@code true} if you want verbose exoplayer logging. Like, really verbose. Don't
     * do it unless you absolutely have to.
     */
    static final boolean ANDROID_EXO_LOG_VERBOSE = false;

    private ExoLoggingUtil() { }

    /**
     * A null id gives a fixed marker string instead of throwing, so callers can pass period ids
     * from events that may lack one.
     */
    static String logMediaPeriodId(@Nullable MediaSource.MediaPeriodId mediaPeriodId) {
        if (mediaPeriodId == null) {
            return "MediaPeriodId=null";
        } else {
            return "MediaPeriodId{periodUid=" + mediaPeriodId.periodUid
                    + ", windowSequenceNum=" + mediaPeriodId.windowSequenceNumber
                    + "}";
        }
    }

    static String logLoadEventInfo(LoadEventInfo loadEventInfo) {
        // The uri falls back to N/A when the load has no dataSpec.
        String uri = loadEventInfo.dataSpec == null ? "N/A" : loadEventInfo.dataSpec.uri.toString();

        return "LoadEventInfo{"
                + "bytesLoaded=" + loadEventInfo.bytesLoaded
                + ", loadDuration=" + loadEventInfo.loadDurationMs
                + ", elapsedRealtimeMs=" + loadEventInfo.elapsedRealtimeMs
                + ", uri=" + uri
                + "}";
    }

    static String logMediaLoadData(MediaLoadData mediaLoadData) {
        // The track type is printed twice, as the raw ExoPlayer constant and, in parentheses, as
        // converted by TrackSelectionConverter; a missing trackFormat prints N/A as the format id.
        return "MediaLoadData{"
                + "dataType=" + mediaLoadData.dataType
                + ", mediaStartTimeMs=" + mediaLoadData.mediaStartTimeMs
                + ", mediaEndTimeMs=" + mediaLoadData.mediaEndTimeMs
                + ", trackType=" + mediaLoadData.trackType + "("
                + TrackSelectionConverter.exoTrackTypeToTrackType(mediaLoadData.trackType) + ")"
                + ", trackSelectionReason=" + mediaLoadData.trackSelectionReason
                + ", selectedFormatId=" + (mediaLoadData.trackFormat == null ? "N/A" : mediaLoadData.trackFormat.id)
                + "}";
    }


    // formatSupport is a renderer format support level, 4 meaning fully handled
    public static String logFormatSupport(Format format, int formatSupport) {
        String reason;
        // Level 4 returns early with its own message, and every other level shares the
        // not-supported message below. Values outside 0 to 4 map to UNKNOWN; for example, level 2
        // gives reason NO_UNSUPPORTED_DRM.
        switch (formatSupport) {
            case 0:
                reason = "NOT_SUPPORTED";
                break;
            case 3:
                reason = "NO_EXCEEDS_CAPABILITIES";
                break;
            case 4:
                return "Format supported: " + Format.toLogString(format);
            case 1:
                reason = "NO_UNSUPPORTED_TYPE";
                break;
            case 2:
                reason = "NO_UNSUPPORTED_DRM";
                break;
            default:
                reason = "UNKNOWN";
        }
        // Locale.ENGLISH keeps the text the same whatever the device locale.
        return String.format(Locale.ENGLISH, "MediaFormat not supported, reason: %s, format: %s", reason, Format.toLogString(format));
    }
}
