/*
 * Adapts one ExoPlayer instance to the IMediaPlayer interface. The constructor wires up a
 * bandwidth meter, HTTP-backed source factories for HLS and progressive MP4, the renderers, an
 * adaptive track selector and a progress poller. After that, commands flow from the IMediaPlayer
 * methods into ExoPlayer and the poller, and ExoPlayer, renderer, media-source and display events
 * flow back out as MediaPlayerCallback calls. initialBufferFilled and exoPlayerInnerState are
 * shared by the state callbacks so they can tell the first ready state apart from the end of a
 * rebuffer. setResource must run before startBuffering, and the constructing thread must have a
 * Looper because a Handler is created on it.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import quince.Pair;
import com.google.common.base.Preconditions;

import tv.velbedex.player.android.internal.mediaplayer.exo.trackselection.TrackSelectionHelper;
import tv.velbedex.player.android.internal.util.UserAgentAndroid;
import tv.velbedex.player.api.trackselection.MediaTrack.TrackType;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;
import tv.velbedex.player.internal.StreamHolder;
import tv.velbedex.player.internal.mediaplayer.IMediaPlayer;
import tv.velbedex.player.internal.mediaplayer.MediaPlayerCallback;
import tv.velbedex.player.internal.mediaplayer.TrackSelectionHolder;

@SuppressWarnings("FieldCanBeLocal")
class AndroidExoMediaPlayer implements Player.EventListener,
		AudioRendererEventListener,
		MetadataOutput,
		MediaSourceEventListener,
		TextOutput,
		VideoRendererEventListener,
		DisplayConverter.Listener,
		IMediaPlayer<ViewGroup> {

	/**
	 * Interval in milliseconds at which the progress poller reports playback position.
	 */
	private static final long PROGRESS_RESOLUTION_MS = 1000L;

	private static final Logger logger = LoggerFactory.getLogger(AndroidExoMediaPlayer.class);

	/**
	 * Set and cleared through the display listener callbacks below; while it is null, incoming
	 * subtitle cues are dropped.
	 */
	@Nullable private TextOutput textOutputDelegate;
	/**
	 * Becomes true at the first READY that follows BUFFERING, which is when onReadyToPlay fires;
	 * reset on IDLE so the next prepare reports ready-to-play again.
	 */
	private boolean initialBufferFilled = false;
	/**
	 * The previous ExoPlayer state, written at the end of onPlayerStateChanged so the handlers
	 * compare each new state against the old one.
	 */
	private int exoPlayerInnerState = Player.STATE_IDLE;
	/**
	 * Bound to the Looper of the constructing thread; bandwidth and media-source events are
	 * delivered on that thread.
	 */
	private final Handler handler;
	private final DisplayConverter displayConverter;

	private final MediaPlayerCallback playerCallback;
	private final HlsMediaSource.Factory hlsMediaSourceFactory;
	private final ProgressiveMediaSource.Factory extractorMediaSourceFactory;
	/**
	 * Fixed after construction; setVolume and the surface callbacks walk it to find the audio and
	 * video renderers.
	 */
	private final Renderer[] renderers;
	private final ExoPlayer exoPlayer;
	private final TrackSelectionHelper trackSelectionHelper;

	/**
	 * Receives int codes from the commands, always after or before the matching ExoPlayer call as
	 * written in each method.
	 */
	private ExoProgressPoller progressPoller;
	/**
	 * Null until setResource builds a source for the stream.
	 */
	@Nullable private MediaSource mediaSource;

	AndroidExoMediaPlayer(final Context context,
						  final MediaPlayerCallback playerCallback,
						  final BandwidthMeter.EventListener bandwidthListener,
						  final DisplayConverter displayConverter) {
		// Fails fast with NullPointerException before any player resources are created.
		Preconditions.checkNotNull(playerCallback);

		handler = new Handler();
		this.playerCallback = playerCallback;

		this.displayConverter = displayConverter;
		// Registers this object so the converter reports display changes back here.
		this.displayConverter.setListener(this);

		final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
		// The stat listener receives bandwidth samples on this object's handler thread.
		bandwidthMeter.addEventListener(handler, bandwidthListener);
		final String userAgent = UserAgentAndroid.build(context, "ExoPlayerLib/2.8.1");

		// The HTTP factory shares the bandwidth meter, so every download made through either media
		// source factory feeds the bandwidth estimate; the null argument leaves the outer factory
		// without a transfer listener of its own.
		final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(
				context, null, new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter)); //todo timeout?

		hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
		extractorMediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

		final ArrayList<Renderer> renderersList = new ArrayList<>();

		// Fills renderersList, passing this object as the listener for each renderer event
		// interface it implements.
		RendererBuilder.buildRenderers(context, handler, Looper.getMainLooper(), this, this, this, this, null, 5000, renderersList); //todo timeout?
		// Copied into an array because the ExoPlayer builder and the track selection helper take
		// Renderer[].
		renderers = renderersList.toArray(new Renderer[renderersList.size()]);

		final AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		final DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

		// The player shares the bandwidth meter with the data sources, so the adaptive track
		// selection picks qualities from the measured throughput.
		exoPlayer = new ExoPlayer.Builder(context, renderers).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
		exoPlayer.addListener(this);

		// Shares the renderers and track selector with the player, so the helper's selections act
		// on the running playback.
		trackSelectionHelper = new TrackSelectionHelper(renderers, trackSelector, new DefaultTrackNameProvider(context.getResources()));

		// The poller reads positions from exoPlayer and reports them to the same callback.
		progressPoller = new ExoProgressPoller(exoPlayer, this.playerCallback, PROGRESS_RESOLUTION_MS);
	}

	@Override
	public void start() {
		// The poller is told before playWhenReady is set; playback begins as soon as the player
		// reaches READY, or at once if it is already there.
		progressPoller.tell(0);
		exoPlayer.setPlayWhenReady(true);
	}

	@Override
	public void pause() {
		progressPoller.tell(3);
		exoPlayer.setPlayWhenReady(false);
	}

	@Override
	public void seek(final long positionMillis) {
		// The seek is asynchronous: the poller is told right away, and completion comes later
		// through onSeekProcessed.
		exoPlayer.seekTo(positionMillis);
		progressPoller.tell(2);
	}

	@Override
	public void stop() {
		progressPoller.tell(3);
		exoPlayer.stop();
	}

	@Override
	public void setResource(final StreamHolder streamHolder) {
		// HLS streams use the HLS factory and MP4 streams use the progressive extractor factory;
		// both parse the URL string into a Uri.
		switch (streamHolder.type) {
			case HLS: {
				mediaSource = hlsMediaSourceFactory.createMediaSource(Uri.parse(streamHolder.url));
				break;
			}

			case MP4: {
				mediaSource = extractorMediaSourceFactory.createMediaSource(Uri.parse(streamHolder.url));
				break;
			}
		}

		// Media source events arrive on this object's handler thread and go to the logging
		// callbacks below; onInitialized is called only after the source exists.
		mediaSource.addEventListener(handler, this);
		playerCallback.onInitialized();
	}

	@Override
	public void startBuffering() {
		// Prepares the source stored by setResource, so setResource must have run first.
		exoPlayer.prepare(mediaSource);
		playerCallback.onBufferingStarted();
	}

	@Override
	public void destroy() {
		// Stops before releasing; the poller gets its final code only after the player is
		// released, and the player cannot be used afterwards.
		stop();
		exoPlayer.release();
		progressPoller.tell(4);
	}

	@Override
	public void setDisplay(final ViewGroup activeView) {
		// The converter was registered in the constructor and reports the surfaces and text output
		// of the view back to this object.
		displayConverter.setDisplay(activeView);
	}

	@Override
	public void removeDisplay() {
		displayConverter.removeDisplay();
	}

	@Override
	public void mute() {
		// No previous volume is kept, so unMute always restores full volume (1.0) and not any
		// earlier level.
		setVolume(0.0f);
	}

	@Override
	public void unMute() {
		setVolume(1.0f);
	}

	@Override
	public void selectTrack(final TrackSelectionHolder trackSelectionHolder) {
		trackSelectionHelper.selectTrack(trackSelectionHolder.mediaTrack, trackSelectionHolder.selectedFormatIndices);
	}

	@Override
	public void selectDefaultTrack(final TrackType trackType) {
		trackSelectionHelper.selectDefaultTrack(trackType);
	}

	@Override
	public void disableRenderer(final TrackType trackType) {
		trackSelectionHelper.disableRenderer(trackType);
	}

	/**
	 * Sends the volume to each audio renderer as an asynchronous player message; send() does not
	 * wait for delivery, so the change lands a moment later on the playback thread.
	 */
	private void setVolume(final float volume) {
		for (final Renderer renderer : renderers) {
			if (renderer.getTrackType() == C.TRACK_TYPE_AUDIO) {
				exoPlayer.createMessage(renderer)
						.setType(C.MSG_SET_VOLUME)
						.setPayload(volume)
						.send();
			}
		}
	}

	/*-------------------------------------------------------------------
	 * Google Player.EventListener
	 *-------------------------------------------------------------------*/

	@Override
	public void onTracksChanged(final TrackGroupArray trackGroups, final TrackSelectionArray trackSelections) {
		// The helper returns the available track groups as first and a per-type map of the current
		// selections as second.
		final Pair<MediaTrackGroupHolder, Map<TrackType, MediaTrackSelection>> result = trackSelectionHelper.onTracksChanged(trackSelections);

		// Groups are reported before any selection, so the receiver already knows the tracks when
		// each onTrackSelected arrives.
		playerCallback.onTracksChanged(result.first());

		for (final Map.Entry<TrackType, MediaTrackSelection> trackSelectionEntry : result.second().entrySet()) {
			playerCallback.onTrackSelected(trackSelectionEntry.getKey(), trackSelectionEntry.getValue());
		}
	}

	@Override
	public void onPlayerStateChanged(final boolean playWhenReady, final int exoPlayerState) {
		logger.debug("onPlayerStateChanged(exoPlayerInnerState={}, playWhenReady={})", exoPlayerState, playWhenReady);

		// IDLE clears initialBufferFilled; BUFFERING reports onBufferingStarted each time,
		// including after seeks and stalls; any value outside the four known states throws.
		switch (exoPlayerState) {
			case ExoPlayer.STATE_IDLE: {
				initialBufferFilled = false;
				break;
			}

			case ExoPlayer.STATE_BUFFERING: {
				playerCallback.onBufferingStarted();
				break;
			}

			case ExoPlayer.STATE_READY: {
				handleExoPlayerStateReady();
				break;
			}

			case ExoPlayer.STATE_ENDED: {
				handleExoPlayerStateCompleted();
				break;
			}

			default:
				throw new IllegalStateException("This value is not allowed! What are you doing ExoPlayer?!");
		}
		// Stored only after the handlers have run, since they read it as the previous state.
		this.exoPlayerInnerState = exoPlayerState;
	}

	/**
	 * Example: BUFFERING then READY with initialBufferFilled false gives onReadyToPlay; a later
	 * BUFFERING then READY, as after a seek, gives onBufferingFinished; READY reported again after
	 * READY, as when playWhenReady changes, gives nothing.
	 */
	private void handleExoPlayerStateReady() {
		/*after a seek ExoPlayer always turn first to ExoPlayer.STATE_BUFFERING and after buffer is filled to ExoPlayer.STATE_READY */
		if (!initialBufferFilled) {

			if (exoPlayerInnerState == ExoPlayer.STATE_BUFFERING) {
				initialBufferFilled = true;
				playerCallback.onReadyToPlay();
			} else {
				// Logs only; initialBufferFilled stays false, so a later READY that follows
				// BUFFERING still reports ready-to-play.
				logger.warn("This should not be happening! ExoPlayer.STATE_READY without STATE_PREPARING or STATE_BUFFERING");
			}

		} else if (exoPlayerInnerState == ExoPlayer.STATE_BUFFERING) {
			playerCallback.onBufferingFinished();
		}
	}

	private void handleExoPlayerStateCompleted() {
		// ENDED may be reported again while the player is already ended, for example when
		// playWhenReady changes, so completion is sent only on the transition into ENDED.
		if (exoPlayerInnerState != ExoPlayer.STATE_ENDED) {
			playerCallback.onPlaybackCompleted();
			progressPoller.tell(2);
		}
	}


	/*-------------------------------------------------------------------
	 * Google Player.EventListener
	 *-------------------------------------------------------------------*/

	@Override
	public void onPlayerError(final ExoPlaybackException error) {
		// The exception is not passed on; the callback only learns that an error happened.
		playerCallback.onError();
	}

	@Override
	public void onPositionDiscontinuity(final int reason) {
	}

	@Override
	public void onPlaybackParametersChanged(final PlaybackParameters playbackParameters) {
	}

	@Override
	public void onLoadingChanged(final boolean isLoading) {
	}

	@Override
	public void onSeekProcessed() {
		playerCallback.onSeekCompleted();
	}

	@Override
	public void onTimelineChanged(final Timeline timeline, final Object manifest, final int reason) {

	}

	@Override
	public void onShuffleModeEnabledChanged(final boolean shuffleModeEnabled) {

	}

	@Override
	public void onRepeatModeChanged(final int repeatMode) {

	}


	/*-------------------------------------------------------------------
	 * Google VideoRendererEventListener
	 *-------------------------------------------------------------------*/

	@Override
	public void onVideoInputFormatChanged(final Format format) {
		// Ignores the format argument and asks the track selection helper for the current video
		// format instead.
		playerCallback.formatSelected(TrackType.Video, trackSelectionHelper.currentMediaFormatForTrackType(TrackType.Video));
	}

	@Override
	public void onVideoDecoderInitialized(final String decoderName, final long initializedTimestampMs, final long initializationDurationMs) {
		logger.debug("onVideoDecoderInitialized(name={},initializedTimestampMs={},initializationDurationMs={})", decoderName, initializedTimestampMs, initializationDurationMs);
	}

	@Override
	public void onDroppedFrames(final int droppedCount, final long elapsedMs) {
		logger.warn("onDroppedFrames(droppedCount={}), elapsedMs={}", droppedCount, elapsedMs);
	}

	@Override
	public void onVideoDisabled(final DecoderCounters decoderCounters) {
	}

	@Override
	public void onVideoEnabled(final DecoderCounters decoderCounters) {
	}

	@Override
	public void onVideoSizeChanged(final com.google.android.exoplayer2.video.VideoSize videoSize) {
		logger.debug("onVideoSizeChanged(w={},h={},rot={},pix={})", videoSize.width, videoSize.height, videoSize.pixelWidthHeightRatio, videoSize.unappliedRotationDegrees);
		// Only width and height are forwarded; the pixel ratio and rotation are only logged.
		playerCallback.onVideoSizeChanged(videoSize.width, videoSize.height);
	}

	@Override
	public void onRenderedFirstFrame(final Object output, final long renderTimeMs) {
	}

	@Override
	public void onVideoOutputAvailable(final @Nullable Surface videoSurface) {
		// Hands the new surface, which may be null, to every video renderer without waiting for
		// delivery.
		for (final Renderer renderer : renderers) {
			if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
				exoPlayer.createMessage(renderer)
						.setType(C.MSG_SET_SURFACE)
						.setPayload(videoSurface)
						.send();
			}
		}
	}

	@Override
	public void onVideoOutputDestroyed() {
		// Waits until each renderer has taken the null surface, so rendering has left the old
		// surface before this method returns.
		for (final Renderer renderer : renderers) {
			if (renderer.getTrackType() == C.TRACK_TYPE_VIDEO) {
				try {
					exoPlayer.createMessage(renderer)
							.setType(C.MSG_SET_SURFACE)
							.setPayload(null)
							.send()
							.blockUntilDelivered();
				} catch (final InterruptedException e) {
					// An interruption is logged and the loop goes on to the next video renderer.
					logger.warn("Interrupted while waiting for a message to be sent.", e);
				}
			}
		}
	}

	/*-------------------------------------------------------------------
	 * Google AudioRendererEventListener
	 *-------------------------------------------------------------------*/

	@Override
	public void onAudioInputFormatChanged(final Format format) {

	}

	public void onAudioSessionId(final int audioSessionId) {
		// The session id is only logged.
		logger.debug("onAudioSessionId(sessionId={})", audioSessionId);
	}

	@Override
	public void onAudioDecoderInitialized(final String decoderName, final long initializedTimestampMs, final long initializationDurationMs) {
		logger.debug("onAudioDecoderInitialized(name={},initializedTimestampMs={},initializationDurationMs={})", decoderName, initializedTimestampMs, initializationDurationMs);
	}

	@Override
	public void onAudioUnderrun(final int bufferSize, final long bufferSizeMs, final long elapsedSinceLastFeedMs) {
	}

	@Override
	public void onAudioDisabled(final DecoderCounters decoderCounters) {
	}

	@Override
	public void onAudioEnabled(final DecoderCounters decoderCounters) {
	}

	/*-------------------------------------------------------------------
	 * Google MetadataOutput
	 *-------------------------------------------------------------------*/

	@Override
	public void onMetadata(final Metadata metadata) {
	}

	/*-------------------------------------------------------------------
	 * Google TextOutput
	 *-------------------------------------------------------------------*/

	@Override
	public void onCues(@Nullable final List<Cue> cues) {
		// Cues arriving while no text output is attached are dropped.
		if (textOutputDelegate != null) {
			textOutputDelegate.onCues(cues);
		}
	}

	@Override
	public void onTextOutputAvailable(final TextOutput textOutputDelegate) {
		// Every later cue list is handed to this delegate until onTextOutputDestroyed clears it.
		this.textOutputDelegate = textOutputDelegate;
	}

	@Override
	public void onTextOutputDestroyed() {
		textOutputDelegate = null;
	}

	/*-------------------------------------------------------------------
	 * Google MediaSourceEventListener
	 *-------------------------------------------------------------------*/

	public void onMediaPeriodCreated(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
		// Media period creation and release are only logged.
		logger.debug("onMediaPeriodCreated(windowIndex = {}, {})", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId));
	}

	public void onMediaPeriodReleased(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
		logger.debug("onMediaPeriodReleased(windowIndex = {}, {})", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId));
	}

	@Override
	public void onLoadStarted(final int windowIndex, @Nullable final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
	}

	@Override
	public void onLoadCompleted(final int windowIndex, @Nullable final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
		logger.debug("onLoadCompleted(windowIndex = {}, {}, {})", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId), ExoLoggingUtil.logLoadEventInfo(loadEventInfo));
	}

	@Override
	public void onLoadCanceled(final int windowIndex, @Nullable final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData) {
		logger.debug("onLoadCanceled(windowIndex = {}, {}, {})", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId), ExoLoggingUtil.logLoadEventInfo(loadEventInfo));
	}

	@Override
	public void onLoadError(final int windowIndex, @Nullable final MediaSource.MediaPeriodId mediaPeriodId, final LoadEventInfo loadEventInfo, final MediaLoadData mediaLoadData, final IOException error, final boolean wasCanceled) {
		// Prints NOT for a load that was not canceled and an empty string for a canceled one; the
		// IOException is neither logged nor forwarded here.
		logger.debug("onLoadError(canceled: {}, windowIndex = {}, {}, {})", wasCanceled ? "" : "NOT", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId), ExoLoggingUtil.logLoadEventInfo(loadEventInfo));
	}

	public void onReadingStarted(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId) {
		logger.debug("onReadingStarted(windowIndex = {}, {})", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId));
	}

	@Override
	public void onUpstreamDiscarded(final int windowIndex, final MediaSource.MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
	}

	@Override
	public void onDownstreamFormatChanged(final int windowIndex, @Nullable final MediaSource.MediaPeriodId mediaPeriodId, final MediaLoadData mediaLoadData) {
		// Logged at trace level, below the debug level used for the other load events.
		logger.trace("onDownstreamFormatChanged(windowIndex = {}, {}, {})", windowIndex, ExoLoggingUtil.logMediaPeriodId(mediaPeriodId), ExoLoggingUtil.logMediaLoadData(mediaLoadData));
	}
}
