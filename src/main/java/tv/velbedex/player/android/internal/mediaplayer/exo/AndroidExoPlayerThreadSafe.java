/*
 * Makes the player usable from any thread by turning each IMediaPlayer call into a Message for a
 * Handler that runs on its own HandlerThread. The inner handler builds the real
 * AndroidExoMediaPlayer on that thread, in response to an INIT message it queues in its
 * constructor, then runs each command against it in the order sent. So all ExoPlayer work stays on
 * one thread, and every public method returns before its work has run. destroy queues a release
 * and then quits the looper, which ends the thread.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

import tv.velbedex.player.api.trackselection.MediaTrack.TrackType;
import tv.velbedex.player.internal.StreamHolder;
import tv.velbedex.player.internal.mediaplayer.IMediaPlayer;
import tv.velbedex.player.internal.mediaplayer.MediaPlayerCallback;
import tv.velbedex.player.internal.mediaplayer.TrackSelectionHolder;

public class AndroidExoPlayerThreadSafe implements IMediaPlayer<ViewGroup> {

	/**
	 * Message codes dispatched by ExoPlayerMessageHandler; they must stay distinct from each other
	 * and from its INIT code of 99.
	 */
	private static final int SETRESOURCE = 0;
	private static final int STARTBUFFERING = 1;
	private static final int START = 2;
	private static final int PAUSE = 3;
	private static final int SEEK = 4;
	private static final int STOP = 5;
	private static final int DESTROY = 6;
	private static final int SETDISPLAY = 7;
	private static final int REMOVEDISPLAY = 8;
	private static final int MUTE = 9;
	private static final int UNMUTE = 10;
	private static final int QUITLOOPER = 11;
	private static final int SELECTTRACK = 12;
	private static final int DEFAULTTRACK = 13;
	private static final int DISABLERENDERER = 14;
	private final Handler handler;


	public AndroidExoPlayerThreadSafe(final Context context,
									  final MediaPlayerCallback playerCallback,
									  final BandwidthMeter.EventListener exoPlayerBandwidthListener,
									  final DisplayConverter displayConverter) {
		// Each instance starts its own thread; getLooper blocks until that thread has created its
		// Looper.
		final HandlerThread mHandlerThread = new HandlerThread("ExoPlayerHandlerThread");
		mHandlerThread.start();
		final Looper looper = mHandlerThread.getLooper();

		// The handler queues INIT in its constructor, so the real player is built before any
		// command sent through this object.
		handler = new ExoPlayerMessageHandler(context, playerCallback, exoPlayerBandwidthListener, looper, displayConverter);
	}

	@Override
	public void start() {
		handler.sendEmptyMessage(START);
	}

	@Override
	public void pause() {
		handler.sendEmptyMessage(PAUSE);
	}

	@Override
	public void seek(final long positionMillis) {
		// The position is boxed into obj and unboxed by the handler's SEEK case.
		handler.sendMessage(Message.obtain(handler, SEEK, Long.valueOf(positionMillis)));
	}

	@Override
	public void stop() {
		handler.sendEmptyMessage(STOP);
	}

	@Override
	public void setResource(final StreamHolder streamHolder) {
		handler.sendMessage(Message.obtain(handler, SETRESOURCE, streamHolder));
	}

	@Override
	public void startBuffering() {
		handler.sendEmptyMessage(STARTBUFFERING);
	}

	@Override
	public void destroy() {
		handler.sendEmptyMessage(DESTROY);
		// QUITLOOPER goes in after DESTROY, so the release runs before the looper quits; commands
		// sent after this are not handled.
		handler.sendEmptyMessage(QUITLOOPER);
	}

	@Override
	public void setDisplay(final ViewGroup activeView) {
		handler.sendMessage(Message.obtain(handler, SETDISPLAY, activeView));
	}

	@Override
	public void removeDisplay() {
		handler.sendEmptyMessage(REMOVEDISPLAY);
	}

	@Override
	public void mute() {
		handler.sendEmptyMessage(MUTE);
	}

	@Override
	public void unMute() {
		handler.sendEmptyMessage(UNMUTE);
	}

	@Override
	public void selectTrack(final TrackSelectionHolder trackRequest) {
		handler.sendMessage(Message.obtain(handler, SELECTTRACK, trackRequest));
	}

	@Override
	public void selectDefaultTrack(final TrackType trackType) {
		handler.sendMessage(Message.obtain(handler, DEFAULTTRACK, trackType));
	}

	@Override
	public void disableRenderer(final TrackType trackType) {
		handler.sendMessage(Message.obtain(handler, DISABLERENDERER, trackType));
	}

	final class ExoPlayerMessageHandler extends Handler {

		private static final int INIT = 99;
		private final Context context;
		private final MediaPlayerCallback mediaPlayerCallback;
		private final BandwidthMeter.EventListener bandwidthListener;
		private final DisplayConverter displayConverter;
		/**
		 * A placeholder that the INIT message replaces with the real player.
		 */
		private IMediaPlayer<ViewGroup> exoPlayer = new IMediaPlayer.UnsetMediaPlayer<ViewGroup>();

		ExoPlayerMessageHandler(final Context context,
								final MediaPlayerCallback mediaPlayerCallback,
								final BandwidthMeter.EventListener bandwidthListener,
								final Looper looper,
								final DisplayConverter displayConverter) {
			super(looper);

			this.context = context;
			this.mediaPlayerCallback = mediaPlayerCallback;
			this.bandwidthListener = bandwidthListener;
			this.displayConverter = displayConverter;

			// INIT is the first message in the queue, and the queue runs in send order, so every
			// later command reaches the real player.
			sendEmptyMessage(INIT);
		}

		@Override
		public final void handleMessage(final Message message) {
			switch (message.what) {

				case INIT: {
					// Built on the handler thread, so the player's own Handler and ExoPlayer are
					// tied to this looper and every callback runs here.
					exoPlayer = new AndroidExoMediaPlayer(context, mediaPlayerCallback, bandwidthListener, displayConverter);
					break;
				}
				case SETRESOURCE: {
					// Each case casts obj to the type its sender put there; a mismatch throws
					// ClassCastException on the handler thread, not at the caller.
					exoPlayer.setResource((StreamHolder) message.obj);
					break;
				}

				case STARTBUFFERING: {
					exoPlayer.startBuffering();
					break;
				}

				case START: {
					exoPlayer.start();
					break;
				}

				case PAUSE: {
					exoPlayer.pause();
					break;
				}
				case SEEK: {
					exoPlayer.seek((Long) message.obj);
					break;
				}
				case STOP: {
					exoPlayer.stop();
					break;
				}
				case DESTROY: {
					exoPlayer.destroy();
					break;
				}
				case SETDISPLAY: {
					exoPlayer.setDisplay((ViewGroup) message.obj);
					break;
				}
				case REMOVEDISPLAY: {
					exoPlayer.removeDisplay();
					break;
				}
				case MUTE: {
					exoPlayer.mute();
					break;
				}
				case UNMUTE: {
					exoPlayer.unMute();
					break;
				}
				case QUITLOOPER: {
					// Ends the loop, and with it the thread; any messages still queued are
					// dropped.
					getLooper().quit();
					break;
				}
				case SELECTTRACK: {
					exoPlayer.selectTrack((TrackSelectionHolder) message.obj);
					break;
				}
				case DEFAULTTRACK: {
					exoPlayer.selectDefaultTrack((TrackType) message.obj);
					break;
				}
				case DISABLERENDERER: {
					exoPlayer.disableRenderer((TrackType) message.obj);
					break;
				}
			}

			// Codes not listed above fall through the switch without action.
			super.handleMessage(message);
		}
	}
}
