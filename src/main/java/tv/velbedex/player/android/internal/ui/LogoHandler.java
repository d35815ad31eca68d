package tv.velbedex.player.android.internal.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import tv.velbedex.player.R;
import tv.velbedex.player.api.LogoClickListener;
import tv.velbedex.ums.InboundUmsMessage;

/**
 * Takes care of logo display based on json.
 * Should be the authorative object in regards to logos.
 * All logo related functions should delegate to this object, like hiding/unhiding all logos.
 * The way this may work is, at some point, get checked by lifecycle for visibility so lifecycle can ask
 * logohandler to hide all logos.
 */
public class LogoHandler {

	private static final Logger logger = LoggerFactory.getLogger(LogoHandler.class);
	/**
	 * The margin is in units of 1/200 of the screen's longer side in dp. Example: at 1920x1080 px
	 * and density 3 the longer side is 640 dp, so margin 10 gives 32.
	 */
	private static final int LOGO_MARGIN_UNITS_PER_SCREEN_HEIGHT = 200;
	private static final int LOGO_READ_TIMEOUT_MILLIS = 3000;
	private static final int LOGO_CONNECT_TIMEOUT_MILLIS = 5000;

	private LogoLayout layout;
	private AsyncTask<Void, Void, Optional<Bitmap>> downloadLogoTask;
	private LogoClickListener logoClickListener = new NoOpLogoClickListener();


	public LogoHandler(final LogoLayout layout) {
		this.layout = layout;
	}


	/**
	 * Every logo is hidden first, so an absent list leaves none shown. All custom logos share one
	 * view, so a later entry overrides an earlier one's alignment, and its download cancels the
	 * earlier one.
	 */
	public void updateLogos(Optional<List<InboundUmsMessage.Logo>> logos) {
		// First hide all currently visible logos, and drop a download still running for them
		hideAllLogos();
		if (downloadLogoTask != null) {
			downloadLogoTask.cancel(true);
		}

		// Then, if we have any, wind up getting them setup and then shown.
		if (logos.isPresent()) {
			for (InboundUmsMessage.Logo logo : logos.get()) {
				if (!logo.isVelbedexLogo()) {
					// make sure to pull this layout id out and not have it hard-coded throughout
					final int layoutId = R.id.playersdk_custom_logo;
					alignLogo(layoutId, logo);
					setLogoImageFromUrl(layoutId, logo);
				}
			}
		}
	}


	/**
	 * Sets the logo click listener. This object may be used anytime from the UI thread, notify logo clicks.
	 * @param logoClickListener the listener to notify logo clicks.
	 */
	public void setLogoClickListener(LogoClickListener logoClickListener) {
		this.logoClickListener = MoreObjects.firstNonNull(logoClickListener, new NoOpLogoClickListener());
	}


	private void alignLogo(final int layoutId, final InboundUmsMessage.Logo logo) {
		layout.alignLogo(layoutId, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM,
				convertMargin(logo.margin));
	}


	private int convertMargin(int margin) {
		DisplayMetrics dp = layout.getContext().getResources().getDisplayMetrics();
		// Taking the longer side keeps the margin the same across rotation.
		int screenHeight = dp.widthPixels > dp.heightPixels ? dp.widthPixels : dp.heightPixels;
		int opaqueMargin = (int) (margin * (screenHeight / dp.density) / LOGO_MARGIN_UNITS_PER_SCREEN_HEIGHT);
		return opaqueMargin;
	}


	private void setLogoImageFromUrl(final int layoutId, final InboundUmsMessage.Logo logo) {
		if (logo.url.isPresent()) {

			// Cancel existing tasks that are not finished please.
			if (downloadLogoTask != null && downloadLogoTask.getStatus() != AsyncTask.Status.FINISHED)
				downloadLogoTask.cancel(true);

			// Download that thang.
			downloadLogoTask = new AsyncTask<Void, Void, Optional<Bitmap>>() {

				@Override
				protected Optional<Bitmap> doInBackground(Void... params) {
					// This runs off the UI thread. onPostExecute runs on the UI thread and is the
					// only place views are touched.
					return downloadBitmap(logo.url.get());
				}


				@Override
				protected void onPostExecute(Optional<Bitmap> bitmap) {
					// On a failed or undecodable download the logo stays hidden and gets no click
					// listener.
					if (bitmap.isPresent()) {
						applyBitmap(layoutId, bitmap.get());
						applyClickUrl(layoutId, logo);
						showLogo(layoutId);
					}
				}
			}.execute();
		}
	}


	private Optional<Bitmap> downloadBitmap(final URI url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.toURL().openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setReadTimeout(LOGO_READ_TIMEOUT_MILLIS);
			connection.setConnectTimeout(LOGO_CONNECT_TIMEOUT_MILLIS);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setDoOutput(false);
			connection.connect();

			logger.debug("connection: {}", connection.getResponseCode());

			try (InputStream in = connection.getInputStream()) {
				return Optional.fromNullable(BitmapFactory.decodeStream(in));
			}
		} catch (IOException e) {
			logger.warn("Logo download failed :(", e);
			return Optional.absent();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}


	private void applyBitmap(final int layoutId, final Bitmap logo) {
		// Scale dem images
		final DisplayMetrics metrics = layout.getContext().getResources().getDisplayMetrics();
		// The bitmap's pixel size is treated as dp, so a 100 px wide image at density 2 becomes
		// 200 px.
		Bitmap bitmap = Bitmap.createScaledBitmap(logo,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logo.getWidth(), metrics),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, logo.getHeight(), metrics), true);

		layout.setLogoImage(layoutId, bitmap);
	}


	private void applyClickUrl(int layoutId, final InboundUmsMessage.Logo logo) {
		// We only want to set the click listeners if there is actually a clickUrl for the logo
		if (logo.clickUrl.isPresent()) {
			// A listener is set only when a clickUrl exists; otherwise the view keeps any listener
			// it had.
			layout.setOnLogoClickListener(layoutId, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					logger.debug("Opening clickUrl: {}", logo.clickUrl.get().toString());
					logoClickListener.onLogoClick(logo.clickUrl.get());
				}
			});
		} else if (logo.isVelbedexLogo()) {
			// Ustreamlogos should not have an url.
			logger.debug("No logo.clickUrl for VelbedexLogo");
		} else {
			logger.warn("logo.clickurl == null");
		}
	}


	private void hideAllLogos() {
		// Only the custom logo view is hidden here.
		layout.toggleLogo(R.id.playersdk_custom_logo, false); // What to do about custom logos. >.>
	}


	private void showLogo(int layoutId) {
		layout.toggleLogo(layoutId, true);
	}


	/**
	 * An empty object that does not do anything.
	 */
	final static class NoOpLogoClickListener implements LogoClickListener {

		private NoOpLogoClickListener() {
		}

		@Override
		public final void onLogoClick(URI clickUrl) {
			// Nothing to do.
		}
	}
}
