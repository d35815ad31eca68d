/*
 * Creates players for one Activity that all share a single PlayerFragment, fetched or added the
 * first time a player is made. Subclasses supply createVelbedexPlayer, and createPlayer hands each
 * new player the factory's key, app id, activity, the shared fragment and a UMS host.
 */
package tv.velbedex.player.android.internal.player;

import android.app.Activity;
import android.app.FragmentManager;

import javax.annotation.Nullable;

import com.google.common.base.Verify;

import tv.velbedex.player.api.VelbedexPlayer;
import tv.velbedex.player.internal.InternalPlayer;

public abstract class VelbedexPlayerFactoryBase {

    private static final String PLAYER_FRAGMENT_TAG = "Velbedex-PlayerFragment-Tag";

    private final String playerSdkKey;
    private final int appId;
    private final Activity activity;
    @Nullable
    private PlayerFragment playerFragment;

    protected VelbedexPlayerFactoryBase(String playerSdkKey, int appId, Activity activity) {
        this.playerSdkKey = playerSdkKey;
        this.appId = appId;
        // A null activity raises VerifyException here; the key and app id are not checked.
        this.activity = Verify.verifyNotNull(activity, "Activity must not be null!");
    }

    public abstract VelbedexPlayer createVelbedexPlayer(String playerId);

    protected InternalPlayer createPlayer(String playerId, @Nullable String customUmsHost) {
        if (playerFragment == null) { //we create the fragment when the first player is created
            playerFragment = getOrCreatePlayerFragment(activity.getFragmentManager());
        }

        // Each call builds a new player object; objects given the same playerId find the same
        // per-id state in the shared fragment.
        return new VelbedexPlayerAndroid(activity, playerFragment, playerId, appId, playerSdkKey, customUmsHost);
    }

    private static PlayerFragment getOrCreatePlayerFragment(FragmentManager fragmentManager) {
        // A fragment already added under this tag is reused; otherwise a new one is added with no
        // container. commit only schedules the add, and createPlayer caches the returned instance.
        PlayerFragment playerFragment = (PlayerFragment) fragmentManager.findFragmentByTag(PLAYER_FRAGMENT_TAG);
        if (playerFragment == null) {
            playerFragment = new PlayerFragment();
            fragmentManager.beginTransaction().add(playerFragment, PLAYER_FRAGMENT_TAG).commit();
        }
        return playerFragment;
    }
}
