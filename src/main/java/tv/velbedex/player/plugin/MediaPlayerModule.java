package tv.velbedex.player.plugin;

import tv.velbedex.player.api.PlayerView;

/**
 * A media player the SDK plays through; it names the kind of PlayerView it draws into.
 */
public interface MediaPlayerModule {
    Class<? extends PlayerView> getSupportedPlayerViewType();
}
