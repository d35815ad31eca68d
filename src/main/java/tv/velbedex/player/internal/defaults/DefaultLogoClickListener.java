/*
 * LogoClickListener that ignores every logo click and the URI passed with it.
 */
package tv.velbedex.player.internal.defaults;

import java.net.URI;

import tv.velbedex.player.api.LogoClickListener;

public final class DefaultLogoClickListener implements LogoClickListener {

	@Override
	public final void onLogoClick(URI uri) {

	}
}
