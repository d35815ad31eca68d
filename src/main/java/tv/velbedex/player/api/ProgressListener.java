package tv.velbedex.player.api;

/**
 * The playback position and the content's duration.
 */
public interface ProgressListener {
    void onPositionUpdated(long positionMs);
    void onDurationUpdated(long durationMs);
    void onDurationDisabled();
    void onCompleted();
}
