/*
 * Connects the player's DefaultTrackSelector to the API track model. It serves as the
 * TrackInfoProvider for its own TrackSelectionConverter by reading the selector's current mapped
 * track info, and turns API requests into selector parameter changes. onTracksChanged caches the
 * new selection array and rebuilds the converter's bindings, so it must have run for the current
 * tracks before selectTrack can resolve a MediaTrack. Each select, default or disable request acts
 * on the first renderer of the matching type and does nothing when there is none.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.TrackNameProvider;

import java.util.Map;

import javax.annotation.Nullable;

import quince.Pair;

import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;

public class TrackSelectionHelper implements TrackInfoProvider {

    private final Renderer[] renderers;
    private final DefaultTrackSelector trackSelector;
    private final TrackNameProvider trackNameProvider;
    private final TrackSelectionConverter trackSelectionConverter;

    /**
     * Starts empty with length 0, so currentMediaFormatForTrackType returns null until
     * onTracksChanged has run.
     */
    private TrackSelectionArray trackSelectionArray = new TrackSelectionArray();

    public TrackSelectionHelper(Renderer[] renderers,
                                DefaultTrackSelector trackSelector,
                                TrackNameProvider trackNameProvider) {
        this.renderers = renderers;
        this.trackSelector = trackSelector;
        this.trackNameProvider = trackNameProvider;
        // The converter's constructor only stores this; its provider methods are first called
        // during onTracksChanged.
        this.trackSelectionConverter = new TrackSelectionConverter(this);
    }

    /**
     * The holder is built before the selections are converted because building it rebinds the
     * groups the selection lookup needs; a selection whose group is not currently mapped makes the
     * converter throw.
     */
    public Pair<MediaTrackGroupHolder, Map<MediaTrack.TrackType, MediaTrackSelection>> onTracksChanged(TrackSelectionArray newTrackSelectionArray) {
        trackSelectionArray = newTrackSelectionArray;
        MediaTrackGroupHolder mediaTrackGroupHolder = trackSelectionConverter.trackGroupsToMediaTrackGroupHolder(
                renderers,
                mappedTracksLength(),
                trackNameProvider);
        Map<MediaTrack.TrackType, MediaTrackSelection> selections = trackSelectionConverter.trackSelectionsToMediaTracks(
                renderers,
                newTrackSelectionArray,
                trackNameProvider
        );
        return Pair.of(mediaTrackGroupHolder, selections);
    }

    /**
     * @param enabledMediaFormatIndices Nullable. Indices of `mediaTrack.mediaFormats`
     */
    public void selectTrack(MediaTrack mediaTrack, @Nullable int[] enabledMediaFormatIndices) {
        int rendererIdx = TrackSelectionConverter.findFirstRendererForType(
                renderers,
                TrackSelectionConverter.trackTypeToExoTrackType(mediaTrack.trackType),
                mappedTracksLength()
        );

        //Safety net. If nothing to select, select everything
        if (enabledMediaFormatIndices == null || enabledMediaFormatIndices.length == 0) {
            // For example, a null or empty index array for a track with 3 formats becomes {0, 1,
            // 2}, enabling every format.
            enabledMediaFormatIndices = TrackSelectionConverter.fillArrayWithIndicesFrom(mediaTrack.mediaFormats);
        }

        // The override is computed before the renderer check; a missing renderer and an unbound
        // track each make the call a no-op.
        DefaultTrackSelector.SelectionOverride selectionOverride = trackSelectionConverter.createSelectionOverrideForTrack(mediaTrack, enabledMediaFormatIndices);
        if (rendererIdx == TrackSelectionConverter.NOT_FOUND || selectionOverride == null) {
            return;
        }

        // A found renderer means the mapping had at least one renderer; the override is keyed by
        // this renderer's current TrackGroupArray.
        TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIdx);

        DefaultTrackSelector.Parameters currParams = trackSelector.getParameters();
        DefaultTrackSelector.ParametersBuilder paramsBuilder = currParams.buildUpon();
        // A disabled renderer gets no selection, so it is re-enabled in the same parameter update
        // as the override.
        if (currParams.getRendererDisabled(rendererIdx)) {
            paramsBuilder.setRendererDisabled(rendererIdx, false);
        }
        paramsBuilder.setSelectionOverride(rendererIdx, trackGroups, selectionOverride);
        // setParameters applies the changes and makes the selector select again.
        trackSelector.setParameters(paramsBuilder);
    }

    /**
     * Re-enables the renderer if needed and removes every override on it, leaving the choice to
     * the selector's other parameters.
     */
    public void selectDefaultTrack(MediaTrack.TrackType trackType) {
        int rendererIdx = TrackSelectionConverter.findFirstRendererForType(
                renderers,
                TrackSelectionConverter.trackTypeToExoTrackType(trackType),
                mappedTracksLength()
        );

        if (rendererIdx == TrackSelectionConverter.NOT_FOUND) {
            return;
        }

        DefaultTrackSelector.Parameters currParams = trackSelector.getParameters();
        DefaultTrackSelector.ParametersBuilder paramsBuilder = currParams.buildUpon();

        if (currParams.getRendererDisabled(rendererIdx)) {
            paramsBuilder.setRendererDisabled(rendererIdx, false);
        }
        paramsBuilder.clearSelectionOverrides(rendererIdx);
        trackSelector.setParameters(paramsBuilder);
    }

    /**
     * Only disables the renderer; selectTrack or selectDefaultTrack turn it back on.
     */
    public void disableRenderer(MediaTrack.TrackType trackType) {
        int rendererIdx = TrackSelectionConverter.findFirstRendererForType(
                renderers,
                TrackSelectionConverter.trackTypeToExoTrackType(trackType),
                mappedTracksLength()
        );

        if (rendererIdx == TrackSelectionConverter.NOT_FOUND) {
            return;
        }

        DefaultTrackSelector.ParametersBuilder currParams = trackSelector.getParameters().buildUpon();
        currParams.setRendererDisabled(rendererIdx, true);
        trackSelector.setParameters(currParams);
    }

    @Nullable
    public MediaFormat currentMediaFormatForTrackType(MediaTrack.TrackType trackType) {
        // Uses the selection array cached by the last onTracksChanged rather than asking the
        // selector.
        int renderIdx = TrackSelectionConverter.findFirstRendererForType(
                renderers,
                TrackSelectionConverter.trackTypeToExoTrackType(trackType),
                mappedTracksLength()
        );
        // Null without a renderer of this type, or without a selection for it in the last array
        // from onTracksChanged.
        if (renderIdx == TrackSelectionConverter.NOT_FOUND || renderIdx >= trackSelectionArray.length) {
            return null;
        }
        TrackSelection trackSelection = trackSelectionArray.get(renderIdx);
        if (trackSelection == null) {
            return null;
        }
        // getSelectedFormat gives the format currently chosen within the selection, converted with
        // the same rules as gathered formats.
        Format selectedFormat = ((ExoTrackSelection) trackSelection).getSelectedFormat();
        return TrackSelectionConverter.exoFormatToMediaFormat(trackType, selectedFormat, trackNameProvider);
    }

    /**
     * Gives the renderer count of the selector's current mapping, or 0 before any mapping exists.
     * At 0, every renderer lookup returns NOT_FOUND and the gather loop runs zero times.
     */
    private int mappedTracksLength() {
        int mappedTracksLength;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            mappedTracksLength = 0;
        } else {
            mappedTracksLength = mappedTrackInfo.getRendererCount();
        }
        return mappedTracksLength;
    }

    /**
     * Both provider methods read the selector's current mapped track info on each call without a
     * null check, so a mapping must exist.
     */
    @Override
    public TrackGroupArray getTrackGroupsForRenderer(int rendererIndex) {
        return trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
    }

    @Override
    public int getTrackFormatSupport(int rendererIndex, int trackGroupIndex, int trackIndex) {
        return trackSelector.getCurrentMappedTrackInfo().getTrackSupport(rendererIndex, trackGroupIndex, trackIndex);
    }
}
