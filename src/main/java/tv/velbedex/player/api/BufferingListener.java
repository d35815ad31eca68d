package tv.velbedex.player.api;

/**
 * Buffering of the stream starts and stops.
 */
public interface BufferingListener {
    void onBufferingStarted();
    void onBufferingStopped();
}
