/*
 * Reports the SHA-1 hash of the app's signing certificates, Base64-encoded. printKeyHash covers
 * every signature and reports through the debug log and notifications, with a toast on failure.
 * printKeyHashVelbedex covers only the first certificate and writes to standard output.
 */
package ng.gov.von.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.Toast;

import java.security.MessageDigest;

public class VONMisc {

    /**
     * Prints out the signature key hash for the application.
     */
    public static void printKeyHash(final Activity context) {
        try {
            final String _PACKAGE = context.getApplicationContext().getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(_PACKAGE,
                    PackageManager.GET_SIGNATURES);
            VONLog.debug("Package Name " + context.getApplicationContext().getPackageName());
            VONNotification.showNotification("Package Name", _PACKAGE, 201, context);
            // Every signature reuses notification id 301, so with several certificates only the
            // last key stays visible. Id 201 keeps the package-name notification separate.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final byte[] digest = md.digest();
                for (byte b : digest) {
                    VONLog.debug("Signature Character: " + Byte.toString(b));
                }
                // Flag 0 is Base64.DEFAULT, which adds line breaks, so this key ends with a
                // newline, unlike the NO_WRAP form in printKeyHashVelbedex.
                final String _KEY = new String(Base64.encode(digest, 0));
                VONNotification.showNotification("SHA1-Key", _KEY, 301, context);
                VONLog.debug("Key " + _KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            VONLog.debug("VON No Such Algorithm " + e.getMessage());
            // Failures reach the user as a long toast as well as the debug log.
            Toast.makeText(context, "Name not found exception " + e.getMessage(), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            VONLog.debug("VON Exception " + e.getMessage());
            Toast.makeText(context, "VON Exception " + e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }


    /**
     * Prints the key hash of the application's first signing certificate.
     */
    public static void printKeyHashVelbedex(final Activity ctx) {
        try {

            final String packageName = ctx.getPackageName();

            // Reads only signatures[0]. Any failure, including an empty signature array, is caught
            // below and only printed as a stack trace.
            byte[] signatureBytes = ctx.getPackageManager().getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();

            final String currentSignature = Base64.encodeToString(
                    MessageDigest.getInstance("SHA").digest(signatureBytes), Base64.NO_WRAP);


            System.out.println("Key Hash is: " + currentSignature);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
