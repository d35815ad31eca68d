/*
 * Creates the four renderers a player needs (video, audio, text and metadata) and appends them in
 * that order to a list the caller owns. Each renderer is wired to the given listener or output, so
 * decoder, subtitle and metadata events reach the caller. The list is not cleared first, so
 * renderers already in it stay ahead of the new ones.
 */
package tv.velbedex.player.android.internal.mediaplayer.exo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

import javax.annotation.Nullable;

final class RendererBuilder {

    /**
     * Passed to the video renderer as the number of dropped frames that may build up before the
     * listener is told of them.
     */
    private static final int MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY = 50;

    /**
     * Video and audio events arrive through mainHandler, text output through playerLooper, and
     * metadata output through mainHandler's looper. allowedVideoJoiningTimeMs goes only to the
     * video renderer.
     */
    static void buildRenderers(Context context,
                               Handler mainHandler,
                               Looper playerLooper,
                               VideoRendererEventListener videoRendererEventListener,
                               AudioRendererEventListener audioRendererEventListener,
                               TextOutput textRendererOutput,
                               MetadataOutput metadataRendererOutput,
                               @Nullable DrmSessionManager drmSessionManager,
                               long allowedVideoJoiningTimeMs,
                               ArrayList<Renderer> rendererList) {
        // Call order fixes each renderer's position in rendererList, and so its index as seen by
        // the player; reordering these lines changes those indices.
        buildVideoRenderers(context, mainHandler, drmSessionManager, videoRendererEventListener, allowedVideoJoiningTimeMs, rendererList);
        buildAudioRenderer(context, mainHandler, drmSessionManager, audioRendererEventListener, rendererList);
        buildTextRenderer(playerLooper, textRendererOutput, rendererList);
        buildMetadataRenderer(mainHandler, metadataRendererOutput, rendererList);
    }

    private static void buildVideoRenderers(Context context,
                                            Handler mainHandler,
                                            @Nullable DrmSessionManager drmSessionManager,
                                            VideoRendererEventListener videoRendererEventListener,
                                            long allowedVideoJoiningTimeMs,
                                            ArrayList<Renderer> rendererList) {
        // Protected content cannot play. allowedVideoJoiningTimeMs bounds how long frames may be
        // dropped to rejoin playback after enabling.
        MediaCodecVideoRenderer videoRenderer =
                new MediaCodecVideoRenderer(
                        context,
                        MediaCodecSelector.DEFAULT,
                        allowedVideoJoiningTimeMs,
                        mainHandler,
                        videoRendererEventListener,
                        MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY);
        rendererList.add(videoRenderer);
    }

    private static void buildAudioRenderer(Context context,
                                           Handler mainHandler,
                                           @Nullable DrmSessionManager drmSessionManager,
                                           AudioRendererEventListener audioRendererEventListener,
                                           ArrayList<Renderer> rendererList) {

        // Audio capabilities are read once here, so they reflect the device at build time.
        AudioCapabilities audioCapabilities = AudioCapabilities.getCapabilities(context);
        MediaCodecAudioRenderer audioRenderer =
                new MediaCodecAudioRenderer(
                        context,
                        MediaCodecSelector.DEFAULT,
                        mainHandler,
                        audioRendererEventListener,
                        audioCapabilities);

        rendererList.add(audioRenderer);
    }

    private static void buildTextRenderer(Looper playerLooper,
                                          TextOutput textRendererOutput,
                                          ArrayList<Renderer> rendererList) {
        // The TextRenderer invokes textRendererOutput on playerLooper's thread.
        TextRenderer textRenderer = new TextRenderer(textRendererOutput, playerLooper);
        rendererList.add(textRenderer);
    }

    private static void buildMetadataRenderer(Handler mainHandler,
                                              MetadataOutput metadataRendererOutput,
                                              ArrayList<Renderer> rendererList) {
        // Metadata output is delivered on the main handler's thread, unlike text output.
        MetadataRenderer metadataRenderer = new MetadataRenderer(metadataRendererOutput, mainHandler.getLooper());
        rendererList.add(metadataRenderer);
    }
}
