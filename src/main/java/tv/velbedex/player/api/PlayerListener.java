package tv.velbedex.player.api;

/**
 * The player's state as it changes.
 */
public interface PlayerListener {
    void onInitialized();
    void onStopped();
    void onContentReady();
    void onPlaying();
    void onPaused();
    void onWaitingForContent();
}
