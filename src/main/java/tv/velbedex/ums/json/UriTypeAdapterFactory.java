/*
 * Reads URI fields normally, then turns an empty URI into null, so blank values reach callers as
 * absent.
 */
package tv.velbedex.ums.json;

import java.net.URI;

import javax.annotation.Nullable;

public final class UriTypeAdapterFactory extends ClassAdapterFactory {
	public UriTypeAdapterFactory() {
		super(URI.class);
	}

	@Override
	@Nullable protected final Object convertValue(@Nullable Object value) {
		final URI uri = (URI)value;
		return uri == null || uri.toString().equals("") ? null : uri;
	}
}
