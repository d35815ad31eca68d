package tv.velbedex.player.internal;

import tv.velbedex.player.api.VelbedexPlayer;

/**
 * Adds nothing to VelbedexPlayer.
 */
public interface InternalPlayer extends VelbedexPlayer{
    
    
}
