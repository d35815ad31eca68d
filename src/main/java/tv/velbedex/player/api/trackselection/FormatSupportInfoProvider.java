package tv.velbedex.player.api.trackselection;

/**
 * Tells whether the device can play a format.
 */
public interface FormatSupportInfoProvider {
    boolean isSupported(MediaFormat mediaFormat);
}
