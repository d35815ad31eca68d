package tv.velbedex.content;

/**
 * What kind of content a player plays: a live channel or a recording.
 */
public enum ContentType {
    LIVE,
    RECORDED
}
