/*
 * Generates two kinds of random identifiers: an rpin kept across runs through the subclass's
 * storage hooks, and RSIDs of the form session:media. getRsidForSession draws a fresh 10-character
 * session part and keeps it. getRsidForMediaChange reuses that part with a new 9-character media
 * part, so it must follow a getRsidForSession call.
 */
package tv.velbedex.ums.rpin;

import java.util.Locale;
import java.util.Random;

import javax.annotation.Nullable;

public abstract class RsidGenerator
{
	private static final char[] VALID_RSID_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final long RND_BASE = 1000000000000000L;
	private final Random random = new Random();
	private String rsidSessionPart;

	public final String getRpin()
	{
		final String storedRpin = getStoredRpin();
		// A stored rpin is always returned as is, so a new one is made and stored only when
		// getStoredRpin gives null.
		if (storedRpin != null) {
			return storedRpin;
		}
		final String rpin = String.format(Locale.US, "rpin.%d", genNumericRandom());
		storeRpin(rpin);
		return rpin;
	}

	public final String getRsidForSession()
	{
		// The session part is kept in a field so later media changes keep this prefix, giving for
		// example "k3j9a0x2mq:7fh2p0za1" and then "k3j9a0x2mq:" with a new media part.
		this.rsidSessionPart = genAlphaNumericRandom(10);
		final String rsidMediaPart = genAlphaNumericRandom(9);
		return formatRsid(rsidSessionPart, rsidMediaPart);
	}

	public final String getRsidForMediaChange()
	{
		final String rsidMediaPart = genAlphaNumericRandom(9);
		return formatRsid(rsidSessionPart, rsidMediaPart);
	}

	private String genAlphaNumericRandom(final int length)
	{
		final char[] chars = new char[length];
		for(int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 36 lowercase letters and digits.
			chars[i] = VALID_RSID_CHARS[random.nextInt(VALID_RSID_CHARS.length)];
		}
		return new String(chars);
	}

	private long genNumericRandom()
	{
		// nextDouble in [0, 1), scaled by nine times RND_BASE and shifted by RND_BASE, gives at
		// least RND_BASE. For example, 0.5 yields 5500000000000000, so the rpin reads
		// "rpin.5500000000000000".
		return (long) Math.floor(random.nextDouble() * (9 * RND_BASE) + RND_BASE);
	}

	private String formatRsid(final String sessionPart, final String mediaPart)
	{
		return String.format(Locale.US, "%s:%s", sessionPart, mediaPart);
	}

	@Nullable
	protected abstract String getStoredRpin();

	protected abstract void storeRpin(String rpin);
}
