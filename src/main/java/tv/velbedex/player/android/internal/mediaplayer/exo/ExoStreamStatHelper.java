/*
 * Forwards ExoPlayer bandwidth samples to the stream statistics reporting of its base class.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.velbedex.player.internal.MediaPlayerModuleBase;
import tv.velbedex.ums.StreamStatClient;

public class ExoStreamStatHelper extends MediaPlayerModuleBase.StreamStatHelper implements BandwidthMeter.EventListener {
    private static final Logger logger = LoggerFactory.getLogger(ExoStreamStatHelper.class);

    public ExoStreamStatHelper(StreamStatClient client) {
        super(client);
    }

    /**
     * Passes bytes before elapsed time, the reverse of the callback's order, and the bitrate
     * estimate is not passed on.
     */
    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        // handle bandwidth statistics
        bandwidthReport(bytes, elapsedMs);
    }
}
