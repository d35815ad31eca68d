/*
 * Defines the operations the player core drives on a playback backend: transport control, loading
 * a StreamHolder resource, attaching a display of the backend's own type T, muting, and per-type
 * track selection or renderer disabling. The nested UnsetMediaPlayer implements every operation by
 * throwing IllegalStateException. It can therefore sit wherever an IMediaPlayer is expected before
 * a backend exists, and any use of it fails at once.
 */
package tv.velbedex.player.internal.mediaplayer;

import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.internal.StreamHolder;

public interface IMediaPlayer<T> {

	void start();

	void pause();

	void seek(long millis);

	void stop();

	void startBuffering();

	void setResource(StreamHolder streamHolder);

	void destroy();

	/**
	 * T is the display type; UnsetMediaPlayer keeps the same T so it can be assigned wherever an
	 * IMediaPlayer<T> is expected.
	 */
	void setDisplay(T surfaceHolder);

	void removeDisplay();

	void mute();

	void unMute();

	void selectTrack(TrackSelectionHolder trackSelectionHolder);

	void selectDefaultTrack(MediaTrack.TrackType trackType);

	void disableRenderer(MediaTrack.TrackType trackType);

	final class UnsetMediaPlayer<T> implements IMediaPlayer<T> {

		/**
		 * Shared throw for all overrides, so changing the message or exception type here changes
		 * it for every operation at once.
		 */
		private static void throwUnset() {
			throw new IllegalStateException("No media player was set.");
		}

		@Override
		public final void start() {
			throwUnset();
		}

		@Override
		public final void pause() {
			throwUnset();
		}

		@Override
		public final void seek(long millis) {
			throwUnset();
		}

		@Override
		public final void stop() {
			throwUnset();
		}

		@Override
		public final void setResource(StreamHolder streamHolder) {
			throwUnset();
		}

		@Override
		public final void startBuffering() {
			throwUnset();
		}

		@Override
		public final void destroy() {
			throwUnset();
		}

		@Override
		public final void setDisplay(T surfaceHolder) {
			throwUnset();
		}

		@Override
		public final void removeDisplay() {
			throwUnset();
		}

		@Override
		public final void mute() {
			throwUnset();
		}

		@Override
		public final void unMute() {
			throwUnset();
		}

		@Override
		public final void selectTrack(TrackSelectionHolder trackSelectionHolder) {
			throwUnset();
		}

		@Override
		public final void selectDefaultTrack(MediaTrack.TrackType trackType) {
			throwUnset();
		}

		@Override
		public final void disableRenderer(MediaTrack.TrackType trackType) {
			throwUnset();
		}

	}
}
