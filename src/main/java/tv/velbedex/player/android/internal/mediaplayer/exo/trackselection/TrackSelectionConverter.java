/*
 * Converts between ExoPlayer's renderer and track-group layout and the player API's MediaTrack,
 * MediaFormat and MediaTrackSelection types, in both directions.
 * trackGroupsToMediaTrackGroupHolder reads groups and support levels through the TrackInfoProvider
 * and builds one MediaTrack per group. It also records, in the shared ExoTrackGroupBinder and
 * format-binder list, which group and format each MediaTrack came from.
 * trackSelectionsToMediaTracks and createSelectionOverrideForTrack look results up in those
 * records, so they only work for tracks produced by the latest gather, which wipes and refills the
 * records on each call. The static helpers translate track types and formats and are also used
 * directly by TrackSelectionHelper.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.TrackNameProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Strings;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import tv.velbedex.player.android.internal.mediaplayer.exo.ExoLoggingUtil;
import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrack.TrackType;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;

public class TrackSelectionConverter {

    /**
     * Sentinel for a missing renderer, group or format index; valid indices are zero or more.
     */
    static final int NOT_FOUND = -1;

    private static final Logger logger = LoggerFactory.getLogger(TrackSelectionConverter.class);

    private final TrackInfoProvider trackInfoProvider;
    /**
     * Track-to-group bindings from the latest gather, read by the reverse lookups.
     */
    private final ExoTrackGroupBinder mappedTrackGroups;
    /**
     * Holds one entry per gathered format across every renderer; lookups match on group index and
     * MediaFormat only, not on renderer.
     */
    private final List<ExoFormatBinder> mappedSupportedFormats;

    TrackSelectionConverter(TrackInfoProvider trackInfoProvider,
                            ExoTrackGroupBinder mappedTrackGroups,
                            List<ExoFormatBinder> mappedSupportedFormats) {
        this.trackInfoProvider = trackInfoProvider;
        this.mappedTrackGroups = mappedTrackGroups;
        this.mappedSupportedFormats = mappedSupportedFormats;
    }

    public TrackSelectionConverter(TrackInfoProvider trackInfoProvider) {
        this(trackInfoProvider, new ExoTrackGroupBinder(), new ArrayList<ExoFormatBinder>());
    }

    /**
     * Only the first renderer of each of the audio, video and text types is gathered. Later
     * renderers of the same type are logged and skipped, and renderers of other types are ignored.
     * A type with no renderer yields an empty list. mappedTracksLength bounds the loop and must
     * not exceed renderers.length.
     */
    MediaTrackGroupHolder trackGroupsToMediaTrackGroupHolder(
            Renderer[] renderers,
            int mappedTracksLength,
            TrackNameProvider trackNameProvider) {

        // Both records are cleared first so bindings from a previous track layout cannot match the
        // new tracks.
        mappedSupportedFormats.clear();
        mappedTrackGroups.clear();

        List<MediaTrack> videoTracks = new ArrayList<>();
        List<MediaTrack> audioTracks = new ArrayList<>();
        List<MediaTrack> textTracks = new ArrayList<>();

        boolean isAudioRendererFound = false, isVideoRendererFound = false, isTextRendererFound = false;
        // Filled with each gathered format's support level and built once at the end. Guava's
        // build() throws IllegalArgumentException if two gathered formats are equal MediaFormats,
        // for example the same format in two groups.
        ImmutableMap.Builder<MediaFormat, Integer> formatFixBuilder = new ImmutableMap.Builder<>();
        for (int rendererIndex = 0; rendererIndex < mappedTracksLength; rendererIndex++) {
            switch (renderers[rendererIndex].getTrackType()) {
                case C.TRACK_TYPE_AUDIO:
                    if (isAudioRendererFound) {
                        logger.warn("Multiple Audio renderer found, WTF?!");
                        break;
                    } else {
                        audioTracks = gatherTracksWithFormats(rendererIndex, MediaTrack.TrackType.Audio, formatFixBuilder, trackNameProvider);
                        isAudioRendererFound = true;
                    }
                    break;
                case C.TRACK_TYPE_VIDEO:
                    if (isVideoRendererFound) {
                        logger.warn("Multiple Video renderer found, WTF?!");
                        break;
                    } else {
                        videoTracks = gatherTracksWithFormats(rendererIndex, MediaTrack.TrackType.Video, formatFixBuilder, trackNameProvider);
                        isVideoRendererFound = true;
                    }
                    break;
                case C.TRACK_TYPE_TEXT:
                    if (isTextRendererFound) {
                        logger.warn("Multiple Text renderer found, WTF?!");
                        break;
                    } else {
                        textTracks = gatherTracksWithFormats(rendererIndex, MediaTrack.TrackType.Text, formatFixBuilder, trackNameProvider);
                        isTextRendererFound = true;
                    }
            }
        }
        return new MediaTrackGroupHolder(
                videoTracks,
                audioTracks,
                textTracks,
                new ExoFormatSupportInfoProvider(formatFixBuilder.build())
        );
    }

    /**
     * Maps each renderer with an audio, video or text type to a MediaTrackSelection, and puts a
     * null value for a type whose renderer has no selection. If two renderers share a type, the
     * later one overwrites the earlier entry. The loop runs to trackSelections.length, so
     * renderers must hold at least that many entries.
     */
    Map<MediaTrack.TrackType, MediaTrackSelection> trackSelectionsToMediaTracks(
            Renderer[] renderers,
            TrackSelectionArray trackSelections,
            TrackNameProvider trackNameProvider) {

        Map<MediaTrack.TrackType, MediaTrackSelection> ret = new HashMap<>();
        for (int rendererIndex = 0; rendererIndex < trackSelections.length; rendererIndex++) {
            TrackType trackType = exoTrackTypeToTrackType(renderers[rendererIndex].getTrackType());
            if (trackType != null) {
                MediaTrackSelection mediaTrackSelection;
                TrackSelection trackSelection = trackSelections.get(rendererIndex);
                if (trackSelection != null) {
                    // Formats are listed in the selection's own order, which getSelectedIndex
                    // below indexes into.
                    ImmutableList.Builder<MediaFormat> selectedFormats = new ImmutableList.Builder<>();
                    for (int i = 0; i < trackSelection.length(); i++) {
                        selectedFormats.add(
                                exoFormatToMediaFormat(trackType, trackSelection.getFormat(i), trackNameProvider)
                        );
                    }
                    // The selection's group must have been bound by the latest gather; otherwise
                    // Verify throws VerifyException with this message.
                    MediaTrack mediaTrack = Verify.verifyNotNull(
                            mappedTrackGroups.mediaTrackForExoTrackGroup(trackSelection.getTrackGroup()),
                            "TrackGroup not found, there's most certainly an inconsistency in the bound data.");
                    // The cast expects an ExoTrackSelection; getSelectedIndex is a position within
                    // selectedFormats.
                    mediaTrackSelection = new MediaTrackSelection(
                            mediaTrack,
                            selectedFormats.build(),
                            ((ExoTrackSelection) trackSelection).getSelectedIndex()
                    );
                } else {
                    mediaTrackSelection = null;
                }
                ret.put(trackType, mediaTrackSelection);
            }
        }
        return ret;
    }

    /**
     * Builds one MediaTrack per track group of the renderer, with the group's formats kept in
     * group order. As side effects it appends one format binding and one support-level entry per
     * format, and one group binding per group. Formats ExoPlayer does not fully handle are still
     * listed, only logged, so playability is decided later through the support map.
     */
    private List<MediaTrack> gatherTracksWithFormats(
            int rendererIdx,
            MediaTrack.TrackType trackType,
            ImmutableMap.Builder<MediaFormat, Integer> mapToFillInLater,
            TrackNameProvider trackNameProvider) {

        TrackGroupArray trackGroupsForRenderer = trackInfoProvider.getTrackGroupsForRenderer(rendererIdx);
        List<MediaTrack> tracksWithFormats = new ArrayList<>(trackGroupsForRenderer.length);

        for (int trackGroupIdx = 0; trackGroupIdx < trackGroupsForRenderer.length; trackGroupIdx++) {
            TrackGroup trackGroup = trackGroupsForRenderer.get(trackGroupIdx);
            List<MediaFormat> mediaFormats = new ArrayList<>();
            for (int formatIdx = 0; formatIdx < trackGroup.length; formatIdx++) {
                int trackFormatSupport = trackInfoProvider.getTrackFormatSupport(rendererIdx, trackGroupIdx, formatIdx);
                Format format = trackGroup.getFormat(formatIdx);
                MediaFormat mediaFormat = exoFormatToMediaFormat(trackType, format, trackNameProvider);
                // Stores the group and format indices as seen on this renderer;
                // mediaFormatToExoTrackIdsForGroupIndex reads them back to build overrides.
                mappedSupportedFormats.add(new ExoFormatBinder(trackGroupIdx, formatIdx, mediaFormat));
                mediaFormats.add(mediaFormat);
                mapToFillInLater.put(mediaFormat, trackFormatSupport);
                if (trackFormatSupport != C.FORMAT_HANDLED) {
                    logger.warn(ExoLoggingUtil.logFormatSupport(format, trackFormatSupport));
                }
            }
            MediaTrack mediaTrack = new MediaTrack(
                    ImmutableList.copyOf(mediaFormats),
                    trackType);
            mappedTrackGroups.bindTrackGroup(
                    mediaTrack,
                    trackGroup,
                    trackGroupIdx
            );
            tracksWithFormats.add(
                    mediaTrack
            );
        }
        return ImmutableList.copyOf(tracksWithFormats);
    }

    /**
     * @param enabledFormats indices in `track.mediaFormats`
     */
    @Nullable
    DefaultTrackSelector.SelectionOverride createSelectionOverrideForTrack(MediaTrack track, int[] enabledFormats) {
        // Resolves the track to its group index from the latest gather; a track not bound there
        // yields null and no override.
        int targetTrackGroupIdx = mappedTrackGroups.exoTrackGroupIndexForMediaTrack(track);
        if (targetTrackGroupIdx == -1) {
            return null;
        }
        // For example, a track with formats [A, B, C] and enabledFormats {2, 0} becomes [C, A].
        // Each format is then replaced by its index inside the target group, giving {2, 0} when
        // the group lists them in the track's order.
        int[] trackIdsInGroup = mediaFormatToExoTrackIdsForGroupIndex(
                filterMediaFormats(track.mediaFormats, enabledFormats),
                targetTrackGroupIdx);
        return new DefaultTrackSelector.SelectionOverride(targetTrackGroupIdx, trackIdsInGroup);
    }

    /**
     * @return array of indices inside `trackGroupIdx`
     */
    int[] mediaFormatToExoTrackIdsForGroupIndex(List<MediaFormat> mediaFormats, int trackGroupIdx) {
        // Matches each MediaFormat against format bindings with the same group index and returns
        // their in-group indices in input order; an empty list gives an empty array. A format with
        // no binding throws IllegalStateException.
        int[] formatIndicesInGroup = new int[mediaFormats.size()];
        int i = 0;
        for (MediaFormat mediaFormat : mediaFormats) {
            int formatIdxInGroup = NOT_FOUND;
            for (ExoFormatBinder mapping : mappedSupportedFormats) {
                if (mapping.exoTrackGroupIndex == trackGroupIdx
                        && mapping.mediaFormat.equals(mediaFormat)) {
                    formatIdxInGroup = mapping.exoFormatIndex;
                    break;
                }
            }
            if (formatIdxInGroup == NOT_FOUND) {
                throw new IllegalStateException("Format not found. Maybe it was taken from the wrong Track?!");
            }
            formatIndicesInGroup[i] = formatIdxInGroup;
            i++;
        }
        return formatIndicesInGroup;
    }

    /**
     * Generate a new list from given `enabledFormats` indices.
     */
    static List<MediaFormat> filterMediaFormats(List<MediaFormat> mediaFormats, int[] enabledFormats) {
        // Keeps the order of enabledFormats and repeats duplicates; an index outside mediaFormats
        // throws IndexOutOfBoundsException from List.get.
        ImmutableList.Builder<MediaFormat> filteredFormats = new ImmutableList.Builder<>();
        for (int enabledFormatIdx : enabledFormats) {
            filteredFormats.add(mediaFormats.get(enabledFormatIdx));
        }
        return filteredFormats.build();
    }

    /**
     * Uses the name rule from generateFormatName, then copies only the fields relevant to the
     * type: size, bitrate and frame rate for video, bitrate and language for audio, and language
     * for text. The throw after the switch only runs for a type value outside these three.
     */
    static MediaFormat exoFormatToMediaFormat(MediaTrack.TrackType trackType, Format newFormat, TrackNameProvider trackNameProvider) {
        String formatName = generateFormatName(newFormat, trackNameProvider);
        switch (trackType) {
            case Video:
                return MediaFormat.createForVideo(
                        newFormat.sampleMimeType,
                        formatName,
                        newFormat.id,
                        newFormat.width,
                        newFormat.height,
                        newFormat.bitrate,
                        newFormat.frameRate
                );
            case Audio:
                return MediaFormat.createForAudio(
                        newFormat.sampleMimeType,
                        formatName,
                        newFormat.id,
                        newFormat.bitrate,
                        newFormat.language
                );
            case Text:
                return MediaFormat.createForText(
                        newFormat.sampleMimeType,
                        formatName,
                        newFormat.id,
                        newFormat.language
                );
        }
        throw new IllegalStateException("Format not supported!");
    }

    /**
     * Returns the index of the first renderer, among the first mappedTracksLength, with the given
     * ExoPlayer track type. Otherwise it returns -1, the same value as NOT_FOUND; a length of 0
     * always gives -1.
     */
    static int findFirstRendererForType(Renderer[] renderers, int exoTrackType, int mappedTracksLength) {
        for (int i = 0; i < mappedTracksLength; i++) {
            if (exoTrackType == renderers[i].getTrackType()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns every index of the list in order: size 3 gives {0, 1, 2}, and an empty list gives an
     * empty array.
     */
    static int[] fillArrayWithIndicesFrom(List objects) {
        int[] indexArray = new int[objects.size()];
        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = i;
        }
        return indexArray;
    }

    /**
     * Returns null for any ExoPlayer track type other than audio, video and text, which callers
     * use to skip those renderers.
     */
    @Nullable
    public static MediaTrack.TrackType exoTrackTypeToTrackType(int exoTrackType) {
        switch (exoTrackType) {
            case C.TRACK_TYPE_AUDIO: return TrackType.Audio;
            case C.TRACK_TYPE_VIDEO: return TrackType.Video;
            case C.TRACK_TYPE_TEXT: return TrackType.Text;
        }
        return null;
    }

    static int trackTypeToExoTrackType(MediaTrack.TrackType trackType) {
        switch (trackType) {
            case Video: return C.TRACK_TYPE_VIDEO;
            case Audio: return C.TRACK_TYPE_AUDIO;
            case Text: return C.TRACK_TYPE_TEXT;
        }
        throw new IllegalStateException("Not Supported Type: " + trackType);
    }

    /**
     * Prefers the format's own id as its display name, falling back to the TrackNameProvider's
     * name when the id is null, empty or a bare number pattern.
     */
    private static String generateFormatName(Format format, TrackNameProvider trackNameProvider) {
        if (isFormatIdValid(format.id)) {
            return format.id;
        } else {
            return trackNameProvider.getTrackName(format);
        }
    }

    /**
     * matches needs the whole id to fit the pattern, so a single digit with an optional slash and
     * digits, such as 3 or 1/20, is rejected, while 12 passes.
     */
    private static boolean isFormatIdValid(@Nullable String formatId) {
        return !Strings.isNullOrEmpty(formatId) && !formatId.matches("\\d(/\\d*)?");
    }
}
