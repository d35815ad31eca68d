/*
 * Pairs a CDN server with the name of the provider it came from; both are required, and together
 * they define equality and the hash. CdnSelector builds these during its walk, and
 * AppendStreamAccess reads the server's host and path. markServerFailed keeps only the server, so
 * a failure counts against that server under any provider name.
 */
package tv.velbedex.player.internal.streamselect;

import javax.annotation.Nullable;

import com.google.common.base.Verify;

import tv.velbedex.ums.InboundUmsMessage;

public final class CdnServerHolder {
	public final InboundUmsMessage.CdnServer cdnServer;
	public final String providerName;

	public CdnServerHolder(InboundUmsMessage.CdnServer cdnServer, String providerName) {
		this.cdnServer = Verify.verifyNotNull(cdnServer);
		this.providerName = Verify.verifyNotNull(providerName);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CdnServerHolder that = (CdnServerHolder) o;

		if (!cdnServer.equals(that.cdnServer))
			return false;
		return providerName.equals(that.providerName);
	}

	@Override
	public int hashCode() {
		int result = cdnServer.hashCode();
		result = 31 * result + providerName.hashCode();
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CdnServerHolder{");
		sb.append("cdnServer=").append(cdnServer);
		sb.append(", providerName='").append(providerName).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
