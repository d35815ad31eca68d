/*
 * Keeps the best CDN location in an atomic reference next to a latency-ordered
 * PriorityBlockingQueue of measured locations. It reports no measurement pending, and reset clears
 * both the queue and the best location.
 */
package tv.velbedex.player.internal.streamselect;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Optional;

public class QueueingLocationTracker extends BestLocationTracker {

	private static final Logger LOG = LoggerFactory.getLogger(QueueingLocationTracker.class);

	private final AtomicInteger serverCounter = new AtomicInteger();
	private final Queue<MeasuredCdnLocation> queue;
	/**
	 * Holds null until a location is set and again after reset; getBestLocation maps both null and
	 * an absent Optional to null.
	 */
	private final AtomicReference<Optional<MeasuredCdnLocation>> bestLocation;

	public QueueingLocationTracker() {
		queue = new PriorityBlockingQueue<>();
		bestLocation = new AtomicReference<>();
	}

	@Override
	public final boolean isMeasurementPending() {


		return false;
	}

	@Nullable
	@Override
	public final MeasuredCdnLocation getBestLocation() {
		final Optional<MeasuredCdnLocation> location = bestLocation.get();
		return location == null ? null : location.orNull();
	}

	@Override
	public final void reset() {
		bestLocation.set(null);
		queue.clear();
	}

}
