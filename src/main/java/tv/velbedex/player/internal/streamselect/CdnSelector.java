/*
 * Chooses a CDN server from the configuration carried by a CdnConfigModule. updateConfig must run
 * first: it resets the location tracker and the failure set, then keeps the providers not flagged
 * useBestServer, in order. selectCdn walks those providers, locations and servers. It returns the
 * first server not marked by markServerFailed, or a reason why none was chosen.
 */
package tv.velbedex.player.internal.streamselect;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;

import tv.velbedex.ums.InboundUmsMessage;

public class CdnSelector {

	private static final Logger LOG = LoggerFactory.getLogger(CdnSelector.class);

	@Nullable
	private InboundUmsMessage.CdnConfig cdnConfig;
	private List<InboundUmsMessage.CdnProvider> providers = Collections.emptyList();
	/**
	 * Servers reported failed since the last updateConfig; reset() leaves this set untouched.
	 */
	private final Set<InboundUmsMessage.CdnServer> failedServers = new HashSet<>();

	private final BestLocationTracker locationTracker;

	public CdnSelector(BestLocationTracker locationTracker) {
		this.locationTracker = locationTracker;
	}

	public final void updateConfig(InboundUmsMessage.CdnConfigModule cdnConfigModule) {
		locationTracker.reset();
		failedServers.clear();

		this.cdnConfig = Verify.verifyNotNull(cdnConfigModule.cdnConfig);

		ImmutableList.Builder<InboundUmsMessage.CdnProvider> iterativeLocations = new ImmutableList.Builder<>();
		InboundUmsMessage.CdnProvider measuredCdnProvider = null;
		for (InboundUmsMessage.CdnProvider cdnProvider : cdnConfig.cdnProviders) {
			// A useBestServer provider is held aside and never joins providers, so the walk in
			// selectCdn never reaches its servers.
			if (cdnProvider.useBestServer) {
				if (measuredCdnProvider == null) {
					// only take the first one
					measuredCdnProvider = cdnProvider;
				} else {
					// just log and ignore!
					LOG.warn("WTF! More than one measuredCdnProvider found. Original one was: {}, the other found is: {}. Ignoring this one, using original.", measuredCdnProvider, cdnProvider);
				}
			} else {
				iterativeLocations.add(cdnProvider);
			}
		}
		this.providers = iterativeLocations.build();
	}

	public final CdnSelectorResult selectCdn() {
		if (cdnConfig == null) {
			return new CdnSelectorResult(CdnSelectorResultReason.Initializing, null);
		}

		// result is not used yet
		locationTracker.isMeasurementPending();

		final MeasuredCdnLocation location = locationTracker.getBestLocation();
		// The walk runs when no best location is known or that location allows fallback; otherwise
		// the result depends only on whether any server has failed.
		mainLoop: if (location == null || location.location.cdnFallbackEnabled) {
			for (InboundUmsMessage.CdnProvider cdnProvider : providers) {
				for (InboundUmsMessage.CdnLocation cdnLocation : cdnProvider.cdnLocations) {
					for (InboundUmsMessage.CdnServer cdnServer : cdnLocation.cdnServers) {
						final boolean failed = failedServers.contains(cdnServer);
						if (!failed) {
							return new CdnSelectorResult(CdnSelectorResultReason.Selected, new CdnServerHolder(cdnServer, cdnProvider.name));
						}
					}
					// A location without fallback whose servers have all failed ends the whole
					// search. If L1 has failed servers s1 and s2, s3 in L2 is chosen only when L1
					// allows fallback; otherwise the result is Exhausted.
					if (!cdnLocation.cdnFallbackEnabled) {
						break mainLoop;
					}
				}
			}
		}

		if (!failedServers.isEmpty()) {
			return new CdnSelectorResult(CdnSelectorResultReason.Exhausted, null);
		}
		return new CdnSelectorResult(CdnSelectorResultReason.NoneAvailable, null);
	}

	public final void markServerFailed(CdnServerHolder cdnServerHolder) {
		failedServers.add(cdnServerHolder.cdnServer);
	}

	public final void reset() {
		locationTracker.reset();
	}
}
