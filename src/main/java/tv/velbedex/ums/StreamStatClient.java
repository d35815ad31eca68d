package tv.velbedex.ums;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a playing stream's statistics to the UMS server: the bandwidth samples, whether the
 * buffer ran empty and the video's size, as the media player reports them. While a stream plays
 * they go out as a Stats message every REPORT_INTERVAL_MS, and once more when it stops.
 */
public final class StreamStatClient {
    private static final Logger LOG = LoggerFactory.getLogger(StreamStatClient.class);

    static final long REPORT_INTERVAL_MS = 10000;

    private final UmsClient client;
    private final ScheduledExecutorService scheduler;

    @Nullable private String streamUrl;
    private final List<OutboundUmsMessage.BandwidthReport> bandwidthReports = new ArrayList<>();
    @Nullable private Boolean bufferEmpty;
    @Nullable private OutboundUmsMessage.ResolutionReport resolution;
    @Nullable private ScheduledFuture<?> reporting;

    public StreamStatClient(UmsClient client, ScheduledExecutorService scheduler) {
        this.client = client;
        this.scheduler = scheduler;
    }

    /** A stream starts playing, from this URL of this CDN provider. */
    public synchronized void start(String streamUrl, @Nullable String cdnProvider) {
        stop();
        LOG.debug("Reporting stats of {} from {}", streamUrl, cdnProvider);
        this.streamUrl = streamUrl;
        reporting = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                report();
            }
        }, REPORT_INTERVAL_MS, REPORT_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** The stream stops: what is left is reported. */
    public synchronized void stop() {
        if (reporting != null) {
            reporting.cancel(false);
            reporting = null;
            report();
        }
        streamUrl = null;
        bufferEmpty = null;
        resolution = null;
        bandwidthReports.clear();
    }

    public synchronized void bufferEmpty() {
        bufferEmpty = true;
    }

    public synchronized void bufferFilled() {
        bufferEmpty = false;
    }

    /** So many bytes took so long to load. */
    public synchronized void bandwidthReport(long bytes, long elapsedMs) {
        if (streamUrl != null) {
            bandwidthReports.add(new OutboundUmsMessage.BandwidthReport(bytes, elapsedMs, streamUrl, false));
        }
    }

    public synchronized void videoSizeChanged(int width, int height) {
        resolution = new OutboundUmsMessage.ResolutionReport(width, height);
    }

    synchronized void report() {
        if (streamUrl == null) {
            return;
        }
        OutboundUmsMessage.Benchmark benchmark = bandwidthReports.isEmpty() ? null
                : new OutboundUmsMessage.Benchmark(new ArrayList<>(bandwidthReports));
        bandwidthReports.clear();
        client.send(new OutboundUmsMessage.Stats(new OutboundUmsMessage.StatObject(benchmark,
                new OutboundUmsMessage.Common(streamUrl, bufferEmpty, resolution))));
    }
}
