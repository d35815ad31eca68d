package tv.velbedex.player;

/**
 * Class to version player builds
 */
public final class PlayerConfig {

    /**
     * The SDK's version, sent to the UMS server as PlayerVersion.sdkVersion.
     */
    public static final Double VERSION = 1.0D;

    /** Build identifier handed to the player factory base class, as the app id. */
    public static final Integer BUILD_NUMBER = 312;
    public static final Boolean ENABLED = true;

    /** Whether every player uses FIXED_APP_ID (and the default UMS host) instead of the factory's. */
    public static final boolean USE_FIXED_APP_ID = false;
    public static final int FIXED_APP_ID = BUILD_NUMBER;

}
