/*
 * Reports play, pause and seek actions through a UmsClient, registering itself as the client's
 * state listener to track whether the connection is up. play and pause send a Playing message only
 * when the tracked state changes. A failed Playing send is retried on the scheduler, one interval
 * apart and at most maxRetries times, and only while connected. Each retry sends the state current
 * at that moment. When the client becomes ready with previous subscriptions, the current state is
 * sent again.
 */
package tv.velbedex.ums;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Optional;

import tv.velbedex.shadow.org.joda.time.Duration;

public class PlaybackReporter implements UmsClient.StateListener {

    private final static Logger log = LoggerFactory.getLogger(PlaybackReporter.class);

    private final UmsClient client;
    private final ScheduledExecutorService scheduler;
    private final Duration interval;
    private final int maxRetries;

    private boolean playing;
    private volatile boolean connected;

    public PlaybackReporter(UmsClient client, ScheduledExecutorService scheduler) {
        this(client, scheduler, Duration.standardSeconds(1L), 3);
    }

    private PlaybackReporter(UmsClient client, ScheduledExecutorService scheduler, Duration interval, int maxRetries) {
        this.client = client;
        this.client.addListener(this);
        this.scheduler = scheduler;
        this.interval = interval;
        this.maxRetries = maxRetries;
    }

    /**
     * Sends only on a change, so calling play twice in a row sends once.
     */
    public final void play() {
        if (!playing) {
            OutboundUmsMessage.Playing msg = new OutboundUmsMessage.Playing(true);
            sendPlaying(msg);
            // The state is recorded whether or not the send succeeded, so later retries and
            // resends carry it.
            playing = msg.playing;
        }
    }

    public final void pause() {
        if (playing) {
            OutboundUmsMessage.Playing msg = new OutboundUmsMessage.Playing(false);
            sendPlaying(msg);
            playing = msg.playing;
        }
    }

    public final void seek(Duration from, Duration to) {
        // Sent once without retry; 90.9 seconds becomes 90 because only whole seconds are kept.
        OutboundUmsMessage.Seek msg = new OutboundUmsMessage.Seek(from.getStandardSeconds(), to.getStandardSeconds());
        client.send(msg);
    }

    private void sendPlaying(OutboundUmsMessage.Playing msg) {
        // Each call starts a fresh policy, so attempt counts are not shared between calls.
        sendWithRetry(msg, new RetryPolicy(interval, maxRetries));
    }

    /**
     * With the defaults of one second and three retries, the policy yields a delay three times and
     * then absent, so one failing call leads to at most four sends; a disconnect stops the chain
     * because connected is checked before each reschedule.
     */
    private void sendWithRetry(OutboundUmsMessage.Playing message, final RetryPolicy retryPolicy) {
        if (!client.send(message)) {
            final Optional<Duration> next = retryPolicy.nextDelay();
            if (connected && next.isPresent()) {
                // the retry sends the current state, not the one that failed
                scheduler.schedule(new Runnable() {
                    @Override public void run() {
                        OutboundUmsMessage.Playing nextMessage = new OutboundUmsMessage.Playing(playing);
                        sendWithRetry(nextMessage, retryPolicy);
                    }
                }, next.get().getMillis(), TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * connected is set before the resend, so a resend that fails is retried.
     */
    @Override public final void onReady(boolean hasPrevSubscriptions) {
        connected = true;
        // Only a reconnect that restored earlier subscriptions triggers the resend of the current
        // state.
        if (hasPrevSubscriptions) {
            sendPlaying(new OutboundUmsMessage.Playing(playing));
        }
    }

    @Override public final void onDisconnected() {
        connected = false;
    }

    @Override public final void onClosed() {
        connected = false;
    }

    @Override public final void onRejected(InboundUmsMessage.Reject reject) {

    }
}
