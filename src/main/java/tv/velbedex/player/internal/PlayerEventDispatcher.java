/*
 * Forwards each lifecycle notification one-to-one to a PlayerListener, giving
 * PlayerEvent.dispatchTo a single target. Each notify method makes exactly one listener call.
 */
package tv.velbedex.player.internal;

import tv.velbedex.player.api.PlayerListener;

public class PlayerEventDispatcher {

    /**
     * The listener is fixed at construction, and every notify call goes to it.
     */
    private final PlayerListener listener;

    public void notifyInitialized() {
        listener.onInitialized();
    }

    public void notifyStopped() {
        listener.onStopped();
    }

    public void notifyContentReady() {
        listener.onContentReady();
    }

    public void notifyPaused() {
        listener.onPaused();
    }

    public void notifyPlaying() {
        listener.onPlaying();
    }

    public void notifyWaitingForContent() {
        listener.onWaitingForContent();
    }

    public PlayerEventDispatcher(PlayerListener listener) {
        this.listener = listener;
    }
}
