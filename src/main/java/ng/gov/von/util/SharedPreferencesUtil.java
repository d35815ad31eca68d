/*
 * Lazily created singleton around the app's private SharedPreferences file named after the
 * package; all the typed put and get pairs read and write that one store.
 */
package ng.gov.von.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static SharedPreferencesUtil sSharedPreferencesUtil;
    private SharedPreferences mSharedPreferences;

    /**
     * Only the context passed on the first getInstance call is used; contexts passed later are
     * ignored.
     */
    private SharedPreferencesUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtil getInstance(Context context) {
        if (sSharedPreferencesUtil == null) {
            sSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
        return sSharedPreferencesUtil;
    }

    /**
     * apply makes the new value visible to getters at once, while the disk write finishes in the
     * background.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * The getters return the supplied default when the key has never been stored.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public String getString(String key, String defaultValue) {
        return mSharedPreferences.getString(key, defaultValue);
    }
}
