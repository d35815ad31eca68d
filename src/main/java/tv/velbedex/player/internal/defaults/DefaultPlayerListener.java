/*
 * Fallback PlayerListener whose six lifecycle callbacks each throw IllegalStateException, so any
 * player state change reported to it stops with an error pointing to setPlayerListener.
 */
package tv.velbedex.player.internal.defaults;

import tv.velbedex.player.api.PlayerListener;

public final class DefaultPlayerListener implements PlayerListener {

	/**
	 * Even onInitialized throws, so the very first lifecycle event delivered to this listener
	 * already raises the exception.
	 */
	@Override
	public final void onInitialized() {
		throw new IllegalStateException("PlayerListener should have been set by now. Call setPlayerListener first!");
	}

	@Override
	public final void onStopped() {
		throw new IllegalStateException("PlayerListener should have been set by now. Call setPlayerListener first!");
	}

	@Override
	public final void onContentReady() {
		throw new IllegalStateException("PlayerListener should have been set by now. Call setPlayerListener first!");
	}

	@Override
	public final void onPlaying() {
		throw new IllegalStateException("PlayerListener should have been set by now. Call setPlayerListener first!");
	}

	@Override
	public final void onPaused() {
		throw new IllegalStateException("PlayerListener should have been set by now. Call setPlayerListener first!");
	}

	@Override
	public final void onWaitingForContent() {
		throw new IllegalStateException("PlayerListener should have been set by now. Call setPlayerListener first!");
	}

}
