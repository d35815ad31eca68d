package tv.velbedex.player.internal.streamselect;

/**
 * Why the CDN selector gave the server it gave, or none.
 */
public enum CdnSelectorResultReason {
    /** No configuration yet. */
    Initializing,
    /** A server was chosen. */
    Selected,
    /** Every server has failed. */
    Exhausted,
    /** The configuration names no server. */
    NoneAvailable
}
