/*
 * Returns the Base64 text, without line breaks, of a SHA-1 digest of the app's first signing
 * certificate, read from the package manager.
 */
package tv.velbedex.player.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureUtil {

    public static String keyHashFromContext(Context context)
            throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature counts; an empty array throws and is rethrown as is.
            byte[] signature = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature);
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Throwable t) {
            // Rethrow passes the original throwable through unchanged, so the declared checked
            // exceptions reach callers as themselves.
            throw SignatureUtil.<RuntimeException>rethrow(t);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
