/*
 * Returns one random UUID per install, cached in a static field and stored under PREF_UNIQUE_ID in
 * shared preferences so later runs reuse the same value.
 */
package ng.gov.von.util;

import android.content.Context;

import java.util.UUID;

public class EncryptionUtils {
    private static String uniqueID = null;


    //returns unique id
    public static synchronized String getUniqueID(Context context) {
        // The synchronized method keeps two first calls from creating different IDs.
        if (uniqueID == null) {
            uniqueID = SharedPreferencesUtil.getInstance(context).getString("PREF_UNIQUE_ID", null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferencesUtil.getInstance(context).putString("PREF_UNIQUE_ID", uniqueID);
            }
        }
        return uniqueID;
    }


}
