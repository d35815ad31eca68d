/*
 * Keeps video players alive across activity recreation by living in a retained fragment with no
 * view, storing each PersistedPlayerInstance under a caller-chosen instance id. Shared values
 * (rpin/rsid manager, user agent, app bundle, UMS client factory) are built lazily once and reused
 * by every player created through initPlayer. When the activity stops for real rather than for a
 * configuration change, all players disconnect; when the fragment is destroyed, each is detached,
 * released and the map emptied.
 */
package tv.velbedex.player.android.internal.player;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Verify;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.player.android.SignatureUtil;
import tv.velbedex.player.android.internal.util.UserAgentAndroid;
import tv.velbedex.player.internal.MediaPlayerModuleBase;
import tv.velbedex.player.internal.PlayerController;
import tv.velbedex.ums.UmsClientFactory;

public class PlayerFragment extends Fragment {

  private static final Logger logger = LoggerFactory.getLogger(PlayerFragment.class);

  private RsidRpinManagerAndroid rsidRpinManager;

  private UmsClientFactory umsClientFactory;

  private String userAgent;

  private String appBundle;

  /**
   * Keyed by instance id; at most one player per id, since initPlayer replaces any existing entry.
   */
  private final Map<String, PersistedPlayerInstance> playerInstanceMap = new HashMap<String, PersistedPlayerInstance>();

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    // Retaining the fragment keeps this map and its players across rotations and other
    // configuration changes.
    setRetainInstance(true);
    super.onCreate(savedInstanceState);
    initValuesIfNeeded(getActivity());
  }

  /**
   * Each field is set only while still null, so repeated calls from onCreate and initPlayer reuse
   * the first values.
   */
  private void initValuesIfNeeded(final Context context) {
    if (rsidRpinManager == null) {
      rsidRpinManager = new RsidRpinManagerAndroid(context);
      rsidRpinManager.getRsidForSession();
    }

    if (userAgent == null) {
      userAgent = UserAgentAndroid.build(context);
    }

    if (appBundle == null) {
      appBundle = createAppBundle(context);
    }

    if (umsClientFactory == null) {
      umsClientFactory = new UmsClientFactory(userAgent);
    }
  }

  /**
   * Joins package name and signing key hash with a colon, e.g. package com.example.app with hash
   * abc gives com.example.app:abc; Locale.US keeps the formatting independent of the device
   * language.
   */
  private String createAppBundle(final Context context) {
    String packageName, keyHash;
    try {
      packageName = context.getPackageName();
      keyHash = SignatureUtil.keyHashFromContext(context);
    } catch (final PackageManager.NameNotFoundException e) {
      throw new IllegalStateException("PackageName not found!");
    } catch (final NoSuchAlgorithmException e) {
      throw new IllegalStateException("Algorithm not found", e);
    }
    return String.format(Locale.US, "%s:%s", packageName, keyHash);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
    // Returning null makes this a headless fragment that only holds state.
    return null;
  }

  @Override
  public void onStop() {
    // A rotation also calls onStop; skipping that case leaves the retained players connected.
    if (isGoingBackground()) {
      for (final PersistedPlayerInstance player : playerInstanceMap.values()) {
        player.disconnect();
      }
    }
    super.onStop();
  }

  void destroy(final String instanceId) {
    // The id must already be in the map, and it is looked up before being removed.
    destroyPlayerInstance(instanceId);
    playerInstanceMap.remove(instanceId);
  }

  void detach(final String instanceId) {
    final PersistedPlayerInstance playerInstance = playerInstanceMap.get(instanceId);
    playerInstance.detach();
  }

  /**
   * Detaches the display first, then releases the controller.
   */
  private void destroyPlayerInstance(final String instanceId) {
    final PersistedPlayerInstance playerInstance = playerInstanceMap.get(instanceId);
    playerInstance.detach();
    playerInstance.destroy();
  }

  @Override
  public void onDestroy() {
    for (final String instanceId : playerInstanceMap.keySet()) {
      destroyPlayerInstance(instanceId);
    }
    playerInstanceMap.clear();
    super.onDestroy();
  }

  void initPlayer(final String instanceId,
                  final Context context,
                  final int applicationId,
                  final String accessKey,
                  final ContentDescriptor contentDescriptor,
                  final MediaPlayerModuleBase<ViewGroup> mediaPlayerModuleBase,
                  @Nullable final String autoplay) {
    initValuesIfNeeded(context);
    final PersistedPlayerInstance persistedPlayerInstance = playerInstanceMap.get(instanceId);
    if (persistedPlayerInstance != null) {
      logger.info("Player was already initialised, destroying and reinitialising.");
      // The old instance is released before the new one overwrites its map entry.
      persistedPlayerInstance.destroy();
    }
    playerInstanceMap.put(instanceId, new PersistedPlayerInstance(
        contentDescriptor,
        applicationId,
        accessKey,
        appBundle,
        rsidRpinManager.getRpin(),
        rsidRpinManager.getRsidForMediaChange(),
        umsClientFactory,
        mediaPlayerModuleBase,
        autoplay
    ));
  }

  PlayerController choreographer(final String viewId) {
    // A missing id throws a VerifyException instead of returning null.
    return Verify.verifyNotNull(playerInstanceMap.get(viewId),
        "No such player instance.").choreographer;
  }

  PersistedPlayerInstance getPersistedPlayerInstance(final String viewId) {
    return Verify.verifyNotNull(playerInstanceMap.get(viewId),
        "No such player instance.");
  }

  boolean isInitialized(final String key) {
    return playerInstanceMap.containsKey(key);
  }

  private boolean isGoingBackground() {
    return !getActivity().isChangingConfigurations();
  }

}
