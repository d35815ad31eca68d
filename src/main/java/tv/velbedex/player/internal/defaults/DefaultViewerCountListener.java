/*
 * ViewerCountListener that drops current and total viewer counts and the notices disabling either
 * count; all four callbacks have empty bodies.
 */
package tv.velbedex.player.internal.defaults;

import tv.velbedex.player.api.ViewerCountListener;

public final class DefaultViewerCountListener implements ViewerCountListener {

	@Override
	public final void onCurrentViewersUpdated(long currentViewers) {
	}

	@Override
	public final void onTotalViewersUpdated(long totalViewers) {
	}

	@Override
	public final void onCurrentViewersDisabled() {
	}

	@Override
	public final void onTotalViewersDisabled() {
	}

}
