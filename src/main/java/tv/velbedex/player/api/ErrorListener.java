package tv.velbedex.player.api;

/**
 * Why the player cannot play: locks the viewer can answer, content problems and errors.
 */
public interface ErrorListener {
    void onNoSuchContent();
    void onContentNotPlayable();
    void onPasswordLock();
    void onAgeLock();
    void onHashLock();
    void onGeoLock();
    void onRestricted();
    void onInvalidApiKey();
    void onViewerHourLimitLock();
    void onConnectionError();
    void onUnknownError();
}
