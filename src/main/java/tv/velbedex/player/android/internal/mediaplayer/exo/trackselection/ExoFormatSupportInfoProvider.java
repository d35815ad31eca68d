/*
 * Answers whether a MediaFormat is playable by looking up the ExoPlayer support level recorded for
 * it when tracks were gathered; only FORMAT_HANDLED counts as supported.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import com.google.android.exoplayer2.C;

import java.util.Map;

import tv.velbedex.player.api.trackselection.FormatSupportInfoProvider;
import tv.velbedex.player.api.trackselection.MediaFormat;

public class ExoFormatSupportInfoProvider implements FormatSupportInfoProvider {

    private final Map<MediaFormat, Integer> formatSupportMap;

    ExoFormatSupportInfoProvider(Map<MediaFormat, Integer> formatSupportMap) {
        this.formatSupportMap = formatSupportMap;
    }

    @Override
    public boolean isSupported(MediaFormat mediaFormat) {
        // The null check guards the unboxing in the comparison below.
        Integer support = formatSupportMap.get(mediaFormat);

        // A format with no entry is not supported.
        return support != null && support == C.FORMAT_HANDLED;
    }
}
