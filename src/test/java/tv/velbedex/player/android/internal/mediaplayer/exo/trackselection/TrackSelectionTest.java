/*
 * Checks TrackSelectionHelper and ExoFormatSupportInfoProvider before any track is known: the
 * helper has no renderers and a default track selector, and the support map is empty.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;

/** What the track selection answers for tracks and formats it has not seen. */
@RunWith(RobolectricTestRunner.class)
public class TrackSelectionTest {

    @Test
    public void beforeAnyTracksThereIsNoCurrentFormatAndAnUnlistedFormatIsNotSupported() {
        // Built with no renderers and a null third argument; only the lookup of the current format
        // is exercised.
        TrackSelectionHelper helper = new TrackSelectionHelper(new Renderer[0],
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory()), null);
        assertNull(helper.currentMediaFormatForTrackType(MediaTrack.TrackType.Video));
        MediaFormat mp3 = MediaFormat.createForAudio("audio/mpeg", "MP3", "1", 128, "en");
        // With an empty support map, a format never listed is reported as unsupported.
        assertFalse(new ExoFormatSupportInfoProvider(new HashMap<MediaFormat, Integer>()).isSupported(mp3));
    }
}
