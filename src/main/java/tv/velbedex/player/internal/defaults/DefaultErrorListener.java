/*
 * Fallback ErrorListener whose every callback throws IllegalStateException instead of handling the
 * error. Any error reported through it surfaces as an exception that names setErrorListener. This
 * covers content lookup failures, lock failures, connection errors and unknown errors. As a
 * result, a missing error listener fails at the first error rather than letting that error pass
 * unnoticed. The class holds no state.
 */
package tv.velbedex.player.internal.defaults;

import tv.velbedex.player.api.ErrorListener;

public final class DefaultErrorListener implements ErrorListener {

	/**
	 * Each of the eleven callbacks repeats this throw with the same message, so a caller that
	 * catches it cannot tell which kind of error occurred.
	 */
	@Override
	public final void onNoSuchContent() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onContentNotPlayable() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onPasswordLock() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onAgeLock() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onHashLock() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onGeoLock() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onRestricted() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onInvalidApiKey() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onViewerHourLimitLock() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onConnectionError() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}

	@Override
	public final void onUnknownError() {
		throw new IllegalStateException("ErrorListener should have been set by now. Call setErrorListener first!");
	}
}
