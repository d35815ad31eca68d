/*
 * Public player factory that rejects null keys and IDs, then passes its work to the base factory
 * along with PlayerConfig.BUILD_NUMBER.
 */
package tv.velbedex.player.android;

import android.app.Activity;

import com.google.common.base.Verify;

import tv.velbedex.player.PlayerConfig;
import tv.velbedex.player.android.internal.player.VelbedexPlayerFactoryBase;
import tv.velbedex.player.api.VelbedexPlayer;

public final class VelbedexPlayerFactory extends VelbedexPlayerFactoryBase {

  public VelbedexPlayerFactory(final String playerSdkKey, final Activity callerActivity) {
    super(Verify.verifyNotNull(playerSdkKey, "PlayerSdkKey must not be null!"),
          PlayerConfig.BUILD_NUMBER, callerActivity);
  }

  @Override
  public final VelbedexPlayer createVelbedexPlayer(final String playerId) {
    // Verify throws VerifyException with this message when playerId is null.
    Verify.verifyNotNull(playerId, "Player ID must not be null!");

    return createPlayer(playerId, null);
  }
}
