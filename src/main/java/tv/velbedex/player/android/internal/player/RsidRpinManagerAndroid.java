/*
 * Stores the rpin used by RsidGenerator in a private SharedPreferences file, so it persists across
 * app launches.
 */
package tv.velbedex.player.android.internal.player;

import android.content.Context;
import android.content.SharedPreferences;

import javax.annotation.Nullable;

import tv.velbedex.ums.rpin.RsidGenerator;

class RsidRpinManagerAndroid extends RsidGenerator {
  private static final String PREFERENCE_FILE = "VelbedexPlayerLibPref";
  private static final String PREFERENCE_RPIN = "VelbedexPlayerLib::Rpin";
  private final SharedPreferences preferences;

  public RsidRpinManagerAndroid(Context context) {
    preferences = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
  }

  @Override
  @Nullable
  protected String getStoredRpin() {
    // Returns null when no rpin has been saved yet.
    return preferences.getString(PREFERENCE_RPIN, null);
  }

  @Override
  protected void storeRpin(String rpin) {
    final SharedPreferences.Editor edit = preferences.edit();
    edit.putString(PREFERENCE_RPIN, rpin);
    // apply updates the in-memory preferences at once and writes to disk in the background,
    // without blocking the caller.
    edit.apply();
  }
}
