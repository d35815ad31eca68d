/*
 * Outcome of CdnSelector.selectCdn: a non-null reason plus, when a server was chosen, its
 * CdnServerHolder. Equality and hashing cover both fields and handle a null server, so two results
 * with the same reason and no server are equal.
 */
package tv.velbedex.player.internal.streamselect;

import javax.annotation.Nullable;

import com.google.common.base.Verify;

public final class CdnSelectorResult {
	public final CdnSelectorResultReason reason;
	@Nullable
	public final CdnServerHolder server;

	public CdnSelectorResult(CdnSelectorResultReason reason, @Nullable CdnServerHolder server) {
		this.reason = Verify.verifyNotNull(reason);
		this.server = server;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		CdnSelectorResult that = (CdnSelectorResult) o;

		if (reason != that.reason)
			return false;
		return server != null ? server.equals(that.server) : that.server == null;
	}

	@Override
	public int hashCode() {
		int result = reason.hashCode();
		result = 31 * result + (server != null ? server.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CdnSelectorResult{");
		sb.append("resultReason=").append(reason);
		sb.append(", cdnServer=").append(server);
		sb.append('}');
		return sb.toString();
	}
}
