package tv.velbedex.player;

/**
 * The SDK's version, sent to the UMS server as the API key's version.
 */
public final class PlayerVersion {
    private PlayerVersion() {}

    public static final Double sdkVersion = PlayerConfig.VERSION;
}
