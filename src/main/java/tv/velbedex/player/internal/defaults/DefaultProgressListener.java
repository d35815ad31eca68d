/*
 * ProgressListener that ignores position and duration updates in milliseconds, the disabling of
 * duration reporting, and completion; each method body is empty.
 */
package tv.velbedex.player.internal.defaults;

import tv.velbedex.player.api.ProgressListener;

public final class DefaultProgressListener implements ProgressListener {

	@Override
	public final void onPositionUpdated(long positionMs) {

	}

	@Override
	public final void onDurationUpdated(long durationMs) {

	}

	@Override
	public final void onDurationDisabled() {

	}

	@Override
	public final void onCompleted() {

	}

}
