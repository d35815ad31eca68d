package tv.velbedex.player.api;

/**
 * Represents a particular view on which the player is going to be rendered.
 *
 */
public interface PlayerView {
	void resetAspectRatio();
	/**
	 * This interface sets no range on ratio; any double is accepted.
	 */
	void setAspectRatio(double ratio);
}
