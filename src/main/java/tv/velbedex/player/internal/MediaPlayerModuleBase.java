/*
 * Sits between the player choreography and a concrete media player. Commands are forwarded to the
 * IMediaPlayer built by createPlayer. Callbacks from that player arrive as MediaPlayerCallback
 * methods, which become state changes for the single attached PlayerCallbacks listener and reports
 * to the stat helper. initialize must run before playback commands, because until then the player
 * is an UnsetMediaPlayer placeholder. Nothing in this class assigns statClient, so it must be set
 * before any method that verifies it.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;
import tv.velbedex.player.internal.mediaplayer.IMediaPlayer;
import tv.velbedex.player.internal.mediaplayer.MediaPlayerCallback;
import tv.velbedex.player.internal.mediaplayer.TrackSelectionHolder;
import tv.velbedex.player.internal.mediaplayer.VideoSize;
import tv.velbedex.player.plugin.MediaPlayerModule;
import tv.velbedex.ums.StreamStatClient;

public abstract class MediaPlayerModuleBase<M> implements MediaPlayerCallback, MediaPlayerModule {
    private static final Logger logger = LoggerFactory.getLogger(MediaPlayerModuleBase.class);

    @Nullable
    protected StreamStatHelper statClient;
    /**
     * Starts as a placeholder so the field is never null before initialize replaces it.
     */
    private IMediaPlayer<M> mediaPlayer = new IMediaPlayer.UnsetMediaPlayer<>();
    /**
     * The NoOp instance doubles as the no-listener marker, which setListener checks by identity.
     */
    private PlayerCallbacks listener = PlayerCallbacks.NoOpPlayerCallbacks.INSTANCE;
    /**
     * Remembered so that onInitialized can apply a mute choice made before the player finished
     * initializing.
     */
    private boolean isMuted;

    protected MediaPlayerModuleBase() {

    }

    void initialize(StreamStatClient client) {
        mediaPlayer = createPlayer(client);
    }

    void startPlayback() {
        // The listener hears the new state before the player call is made; pause and stop follow
        // the same order.
        listener.onPlayerStateChanged(MediaPlayerState.STARTED);
        mediaPlayer.start();
    }

    void pausePlayback() {
        listener.onPlayerStateChanged(MediaPlayerState.PAUSED);
        mediaPlayer.pause();
    }

    void seek(long position) {
        mediaPlayer.seek(position);
    }

    void stopPlayback() {
        listener.onPlayerStateChanged(MediaPlayerState.STOPPED);
        mediaPlayer.stop();
        Verify.verifyNotNull(statClient).stopClient();
    }

    void setContentToPlay(StreamHolder holder) {
        // Statistics start before the resource is handed to the player. The provider name passed
        // is null when the holder has no CDN server.
        Verify.verifyNotNull(statClient).startClient(holder.url, holder.cdnServer == null ? null : holder.cdnServer.providerName);
        mediaPlayer.setResource(holder);
    }

    public void setDisplay(M display) {
        mediaPlayer.setDisplay(display);
    }

    public void removeDisplay() {
        mediaPlayer.removeDisplay();
    }

    // only one listener may be attached at a time
    void setListener(PlayerCallbacks listener) {
        // Attaching a second listener without calling destroy first fails with
        // IllegalStateException; only destroy resets the field to the NoOp marker.
        Preconditions.checkState(this.listener == PlayerCallbacks.NoOpPlayerCallbacks.INSTANCE);
        this.listener = Preconditions.checkNotNull(listener);
    }

    private void unsubscribeFromEvents() {
        listener = PlayerCallbacks.NoOpPlayerCallbacks.INSTANCE;
    }


    void destroy() {
        // The listener is detached before the player is destroyed, so callbacks fired during
        // teardown reach the NoOp listener.
        unsubscribeFromEvents();
        mediaPlayer.destroy();
    }

    void mute() {
        mediaPlayer.mute();
        isMuted = true;
    }

    void unMute() {
        mediaPlayer.unMute();
        isMuted = false;
    }

    void selectTrack(TrackSelectionHolder trackSelectionHolder) {
        mediaPlayer.selectTrack(trackSelectionHolder);
    }

    void selectDefaultTrack(MediaTrack.TrackType trackType) {
        mediaPlayer.selectDefaultTrack(trackType);
    }

    void disableRenderer(MediaTrack.TrackType trackType) {
        mediaPlayer.disableRenderer(trackType);
    }

    @Override
    public void onInitialized() {
        listener.onPlayerStateChanged(MediaPlayerState.INITIALIZED);
        // Reapplies the stored mute state to the newly initialized player before buffering starts.
        if (isMuted) {
            mediaPlayer.mute();
        } else {
            mediaPlayer.unMute();
        }
        mediaPlayer.startBuffering();
    }

    @Override
    public void onReadyToPlay() {
        listener.onPlayerStateChanged(MediaPlayerState.PREPARED);
    }

    @Override
    public void onBufferingStarted() {
        listener.onPlayerStateChanged(MediaPlayerState.BUFFERING);
        Verify.verifyNotNull(statClient).bufferEmpty();
    }

    @Override
    public void onBufferingFinished() {
        // The end of buffering is reported as STARTED, not PREPARED.
        listener.onPlayerStateChanged(MediaPlayerState.STARTED);
        Verify.verifyNotNull(statClient).bufferFilled();
    }

    @Override
    public void onPlaybackCompleted() {
        listener.onPlayerStateChanged(MediaPlayerState.COMPLETED);
    }

    @Override
    public void onInternalPause() {
        listener.onPlayerStateChanged(MediaPlayerState.PAUSED);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        listener.onVideoSizeChanged(new VideoSize(width, height));
        Verify.verifyNotNull(statClient).videoSizeChanged(width, height);
    }

    @Override
    public void onProgressChanged(long position, Optional<Long> duration) {
        listener.onPosition(position, duration);
    }

    @Override
    public void onBufferingUpdated(int percent) {
        listener.onProgress(percent);
    }

    @Override
    public void onSeekCompleted() {
        // A completed seek is reported to the listener as a reset.
        listener.onReset();
    }

    @Override
    public void onTracksChanged(MediaTrackGroupHolder mediaTrackGroup) {
        listener.onTrackGroupsChanged(mediaTrackGroup);
    }

    @Override
    public void onTrackSelected(MediaTrack.TrackType renderType, @Nullable MediaTrackSelection mediaTrackSelection) {
        listener.onTrackSelected(renderType, mediaTrackSelection);
    }

    @Override
    public void formatSelected(MediaTrack.TrackType renderType, MediaFormat mediaFormat) {
        listener.onFormatChanged(renderType, mediaFormat);
    }

    @Override
    public boolean onError() {
        listener.onPlayerStateChanged(MediaPlayerState.ERROR);
        // Always returns false, after the ERROR notification.
        return false;
    }

    protected abstract IMediaPlayer<M> createPlayer(StreamStatClient statClient);

    public enum MediaPlayerState {
        IDLE,
        INITIALIZED,
        BUFFERING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        ERROR
    }

    /**
     * Thin wrapper that forwards each call unchanged to the StreamStatClient; only bandwidthReport
     * is public.
     */
    public static class StreamStatHelper {
        private final StreamStatClient streamStatClient;

        public StreamStatHelper(StreamStatClient streamStatClient) {
            this.streamStatClient = streamStatClient;
        }

        void startClient(String streamUrl, @Nullable String cdnProvider) {
            streamStatClient.start(streamUrl, cdnProvider);
        }

        void stopClient() {
            streamStatClient.stop();
        }

        void bufferEmpty() {
            streamStatClient.bufferEmpty();
        }

        void bufferFilled() {
            streamStatClient.bufferFilled();
        }

        public void bandwidthReport(long bandwidth, long period) {
            streamStatClient.bandwidthReport(bandwidth, period);
        }

        void videoSizeChanged(int newWidth, int newHeight) {
            streamStatClient.videoSizeChanged(newWidth, newHeight);
        }
    }
}
