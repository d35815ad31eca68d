/*
 * Abstract source of the best measured CDN location; its package-private constructor limits
 * subclasses to this package.
 */
package tv.velbedex.player.internal.streamselect;

import javax.annotation.Nullable;

public abstract class BestLocationTracker {

	BestLocationTracker() {
	}

	public abstract boolean isMeasurementPending();

	@Nullable
	public abstract MeasuredCdnLocation getBestLocation();

	public abstract void reset();

}
