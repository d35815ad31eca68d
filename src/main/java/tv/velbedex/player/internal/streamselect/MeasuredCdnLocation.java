/*
 * Package-private record of a CDN location with its latency in microseconds and the servers
 * measured for it. Ordering uses latency alone, while equality and hashing also include the
 * location and the server list. Two locations with equal latency therefore compare as 0 without
 * being equal.
 */
package tv.velbedex.player.internal.streamselect;

import java.util.List;

import javax.annotation.Nullable;

import com.google.common.base.Verify;

import tv.velbedex.ums.InboundUmsMessage;

final class MeasuredCdnLocation implements Comparable<MeasuredCdnLocation> {
	InboundUmsMessage.CdnLocation location;
	private int latencyUs;
	private List<Object> measuredCdnServers;


	@Override
	public int compareTo(MeasuredCdnLocation o) {
		Verify.verifyNotNull(o);
		// Smaller latency sorts first: 120 against 300 gives -180, which places the 120 location
		// at the head of QueueingLocationTracker's priority queue.
		return latencyUs - o.latencyUs;
	}


	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MeasuredCdnLocation that = (MeasuredCdnLocation) o;

		if (latencyUs != that.latencyUs)
			return false;

		if (!location.equals(that.location))
			return false;
		return measuredCdnServers.equals(that.measuredCdnServers);

	}

	@Override
	public int hashCode() {
		int result = location.hashCode();
		result = 31 * result + latencyUs;
		result = 31 * result + measuredCdnServers.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MeasuredCdnLocation{");
		sb.append("location=").append(location);
		sb.append(", latencyUs=").append(latencyUs);
		sb.append(", measuredCdnServers=").append(measuredCdnServers);
		sb.append('}');
		return sb.toString();
	}
}
