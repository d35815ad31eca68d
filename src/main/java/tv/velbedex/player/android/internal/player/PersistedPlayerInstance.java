/*
 * Holds one player: a media module that draws the video and a PlayerController built around it,
 * created together so they can outlive a single view. The constructor assembles the UMS
 * configuration from the caller's keys, the rpin and rsid, and the device's build data, then
 * starts the controller on its own thread pool. Callers move the display between ViewGroups with
 * setViewGroup and detach, and end the instance with disconnect or destroy.
 */
package tv.velbedex.player.android.internal.player;

import android.os.Build;
import android.view.ViewGroup;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.player.PlayerVersion;
import tv.velbedex.player.internal.MediaPlayerModuleBase;
import tv.velbedex.player.internal.PlayerController;
import tv.velbedex.ums.UmsClientFactory;
import tv.velbedex.ums.UmsConfig;

final class PersistedPlayerInstance {

  private static final Logger logger = LoggerFactory.getLogger(PersistedPlayerInstance.class);

  /**
   * Module/view that contains the video
   */
  final MediaPlayerModuleBase<ViewGroup> playerModule;
  final PlayerController choreographer;

  PersistedPlayerInstance(
      final ContentDescriptor contentDescriptor,
      final int applicationId,
      final String accessKey,
      final String appBundle,
      final String rpin,
      final String rsidForMediaChange,
      final UmsClientFactory clientFactory,
      final MediaPlayerModuleBase<ViewGroup> mediaPlayerModule,
      @Nullable final String autoplay) {

    final UmsConfig umsConfig = UmsConfig.create(
        applicationId,
        2,
        accessKey,
        PlayerVersion.sdkVersion,
        appBundle,
        "2408c0f97",
        "2018-05-28T15:13:45+02:00",
        "Android",
        "mobile",
        Build.MANUFACTURER,
        Build.MODEL,
        Build.VERSION.RELEASE,
        rpin,
        rsidForMediaChange
    );

    // A null module fails here with a NullPointerException, before any threads are created.
    Preconditions.checkNotNull(mediaPlayerModule, "Fatal error, provided mediaPlayerModule is null");

    // Four core threads that may time out after 10 idle seconds, so an unused player holds no
    // threads.
    final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(4);
    executor.setKeepAliveTime(10, TimeUnit.SECONDS);
    executor.allowCoreThreadTimeOut(true);

    playerModule = mediaPlayerModule;
    choreographer = new PlayerController(
        executor,
        playerModule,
        clientFactory,
        contentDescriptor,
        umsConfig,
        autoplay
    );
  }

  /**
   * Only takes the video off its ViewGroup; the controller keeps running and setViewGroup can show
   * it again.
   */
  final void detach() {
    removeDisplay();
  }

  final void disconnect() {
    choreographer.disconnect();
  }

  final void destroy() {
    choreographer.release();
  }

  final void setViewGroup(final ViewGroup viewGroup) {
    playerModule.setDisplay(viewGroup);
  }

  private void removeDisplay() {
    playerModule.removeDisplay();
  }

}
