package tv.velbedex.player;

/**
 * Class to version player builds
 */
public final class PlayerConfig {

    /**
     * Build identifier handed to the player factory base class.
     */
    public static final Double VERSION = 1.0D;

    public static final Integer BUILD_NUMBER = 312;
    public static final Boolean ENABLED = true;

}
