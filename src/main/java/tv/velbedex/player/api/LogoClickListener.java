package tv.velbedex.player.api;

import java.net.URI;

/**
 * A click on the broadcaster's logo, with the link it names.
 */
public interface LogoClickListener {
    void onLogoClick(URI uri);
}
