/*
 * Builds the Android media player for the shared player module. createPlayer wraps the given stat
 * client in an ExoStreamStatHelper, keeps it in the base class's statClient field, and passes the
 * same object to the player as its bandwidth listener. It returns the thread-confined ExoPlayer
 * wrapper, which renders into the two view ids given to DisplayConverter.
 */
package tv.velbedex.player.android.internal.mediaplayer;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

import com.google.common.base.Preconditions;

import tv.velbedex.player.R;
import tv.velbedex.player.android.internal.mediaplayer.exo.AndroidExoPlayerThreadSafe;
import tv.velbedex.player.android.internal.mediaplayer.exo.DisplayConverter;
import tv.velbedex.player.android.internal.mediaplayer.exo.ExoStreamStatHelper;
import tv.velbedex.player.api.PlayerView;
import tv.velbedex.player.internal.MediaPlayerModuleBase;
import tv.velbedex.player.internal.mediaplayer.IMediaPlayer;
import tv.velbedex.ums.StreamStatClient;

public class MediaPlayerModuleAndroid extends MediaPlayerModuleBase<ViewGroup> {

	private final Context applicationContext;

	public MediaPlayerModuleAndroid(final Context applicationContext) {
		super();
		// Keeps the application context instead of the argument, so the module never holds on to a
		// shorter-lived context such as an activity.
		this.applicationContext = applicationContext.getApplicationContext();
	}

	/* @see tv.velbedex.player.internal.MediaPlayerModuleBase#createPlayer(tv.velbedex.ums.StreamStatClient) */
	@Override
	protected IMediaPlayer<ViewGroup> createPlayer(final StreamStatClient statClient) {
		// statClient is set on the first call, so a second call to createPlayer fails here with
		// IllegalStateException.
		Preconditions.checkState(this.statClient == null); // init step is just once
		this.statClient = new ExoStreamStatHelper(statClient);

		final DisplayConverter displayConverter = new DisplayConverter(R.id.playersdk_render_view, R.id.playersdk_subtitle_view);
		// The cast relies on the ExoStreamStatHelper created above being a
		// BandwidthMeter.EventListener; if it is not, this throws ClassCastException.
		return new AndroidExoPlayerThreadSafe(applicationContext, this, (BandwidthMeter.EventListener) this.statClient, displayConverter);
	}

	@Override
	public Class<? extends PlayerView> getSupportedPlayerViewType() {
		return tv.velbedex.player.android.PlayerView.class;
	}
}
