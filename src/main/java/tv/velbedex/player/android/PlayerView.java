/*
 * Android view that shows player content: it inflates its layout into itself, applies the device's
 * caption style and text size to the subtitle view, and holds a 16:9 aspect ratio through
 * AspectFrameLayout. resetAspectRatio restores 16:9 after other code has changed the ratio.
 */
package tv.velbedex.player.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.google.android.exoplayer2.ui.SubtitleView;

import tv.velbedex.player.R;
import tv.velbedex.player.android.internal.ui.AspectFrameLayout;

public class PlayerView extends AspectFrameLayout implements tv.velbedex.player.api.PlayerView {

    /** 16 / 9 ratio. */
    private static final double ASPECT_RATIO_16_9 = 16.0 / 9.0;

    public PlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, so findViewById below can
        // find the subtitle view.
        inflater.inflate(R.layout.playersdk_playerview, this, true);

        // Apply the user's default styling on the subtitle view
        SubtitleView subtitleView = (SubtitleView) findViewById(R.id.playersdk_subtitle_view);
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();

        // Initialise the aspect ratio for 16:9 content
        setAspectRatio(ASPECT_RATIO_16_9);
    }

    @Override
    public void resetAspectRatio() {
        setAspectRatio(ASPECT_RATIO_16_9);
    }
}
