/*
 * Receives buffering start and stop events and ignores both, leaving no side effects.
 */
package tv.velbedex.player.internal.defaults;

import tv.velbedex.player.api.BufferingListener;

public final class DefaultBufferingListener implements BufferingListener {

	@Override
	public final void onBufferingStarted() {
	}

	@Override
	public final void onBufferingStopped() {
	}
}
