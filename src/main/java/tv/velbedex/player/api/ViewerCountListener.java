package tv.velbedex.player.api;

/**
 * The counts of current and total viewers.
 */
public interface ViewerCountListener {
    void onCurrentViewersUpdated(long currentViewers);
    void onTotalViewersUpdated(long totalViewers);
    void onCurrentViewersDisabled();
    void onTotalViewersDisabled();
}
