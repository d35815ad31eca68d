package tv.velbedex.player.api;

/**
 * The content's metadata, and its chat and social stream.
 */
public interface MetaDataListener {
    void onMetaData(MetaData metaData);
    void onChatAndSocialStreamData(ChatAndSocialStreamData data);
    void onChatAndSocialStreamDisabled();
}
