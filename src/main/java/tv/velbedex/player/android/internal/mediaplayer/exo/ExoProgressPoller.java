/*
 * Reports playback position and duration to a MediaPlayerCallback on a Looper thread by sending
 * messages to itself. START or POLL report once and, while the player wants to play, schedule the
 * next POLL. POLL_ONCE reports without scheduling, and STOP and DESTROY drop every pending
 * message, which ends the chain. Player and callback are held weakly, so once either is collected
 * the messages do nothing and polling stops.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;

import com.google.android.exoplayer2.Player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import com.google.common.base.Optional;
import com.google.common.base.Verify;

import tv.velbedex.player.internal.mediaplayer.MediaPlayerCallback;

public class ExoProgressPoller extends Handler {

    @IntDef({
            START,
            POLL_ONCE,
            DESTROY,
            STOP
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ProgressPollMsg {
    }

    static final int START = 0;
    private static final int POLL = 1;
    static final int POLL_ONCE = 2;
    static final int STOP = 3;
    static final int DESTROY = 4;

    private WeakReference<Player> exoPlayerWeakReference;
    private WeakReference<MediaPlayerCallback> playerCallbackWeakReference;
    /**
     * Position from the last report, used to tell whether playback moved since then.
     */
    private long previousPositionMs = 0L;
    private final long progressResolutionMillis;

    /**
     * Binds to the calling thread's Looper and fails with a VerifyException if that thread has
     * none.
     */
    ExoProgressPoller(Player exoPlayer, MediaPlayerCallback playerCallback, long howOftenToPollMillis) {
        this(exoPlayer, playerCallback, howOftenToPollMillis,
                Verify.verifyNotNull(Looper.myLooper(), "Can't create handler inside thread that has not called Looper.prepare()"));
    }

    ExoProgressPoller(Player exoPlayer, MediaPlayerCallback playerCallback, long howOftenToPollMillis, Looper looper) {
        super(looper);
        Verify.verifyNotNull(exoPlayer, "Player can not be null at this point!");
        Verify.verifyNotNull(playerCallback, "MediaPlayerCallback can not be null at this point!");
        progressResolutionMillis = howOftenToPollMillis;
        this.exoPlayerWeakReference = new WeakReference<>(exoPlayer);
        this.playerCallbackWeakReference = new WeakReference<>(playerCallback);
    }

    @Override
    public void handleMessage(Message msg) {
        Player exoPlayer = exoPlayerWeakReference.get();
        MediaPlayerCallback playerCallback = playerCallbackWeakReference.get();
        switch (msg.what) {
            case START:
            case POLL:
                if (exoPlayer != null && playerCallback != null) {
                    long positionMs = getCurrentPosition(exoPlayer);
                    playerCallback.onProgressChanged(positionMs, getMediaDuration(exoPlayer));
                    if (exoPlayer.getPlayWhenReady()) {
                        // The delay is computed from the old previousPositionMs, so this must come
                        // before the assignment below.
                        sendEmptyMessageDelayed(POLL, timeToNextPoll(previousPositionMs, positionMs));
                    }
                    previousPositionMs = positionMs;
                }
                break;
            case POLL_ONCE:
                if (exoPlayer != null && playerCallback != null) {
                    long positionMs = getCurrentPosition(exoPlayer);
                    playerCallback.onProgressChanged(positionMs, getMediaDuration(exoPlayer));
                    previousPositionMs = positionMs;
                }
                break;
            case STOP:
            case DESTROY:
                // Passing null removes all queued messages and callbacks, including an already
                // scheduled POLL.
                removeCallbacksAndMessages(null);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    void tell(@ProgressPollMsg int pollAction) {
        sendEmptyMessage(pollAction);
    }

    private long timeToNextPoll(long lastPositionMillis, long newPositionMillis) {
        // An unchanged position, as when playback is stalled, waits one full period.
        if (lastPositionMillis == newPositionMillis) {
            return progressResolutionMillis;
        }

        // Otherwise the wait lines the next report up with the next multiple of the resolution.
        // For example, with a 1000 ms resolution and position 2300, it waits 700 ms. This divides
        // by the resolution, so the resolution must be positive.
        return progressResolutionMillis - (newPositionMillis % progressResolutionMillis);
    }

    private Optional<Long> getMediaDuration(Player exoPlayer) {
        if (exoPlayer.isCurrentWindowDynamic()) { // FIXME: Is this correct at all?
            return Optional.absent();
        }

        long duration = exoPlayer.getDuration();
        // A negative duration, such as ExoPlayer's unset time, is reported as absent.
        if (duration < 0) {
            return Optional.absent();
        }
        return Optional.of(duration);
    }

    private long getCurrentPosition(Player exoPlayer) {
        return exoPlayer.getCurrentPosition();
    }
}
