/*
 * Public contract for a player. Callers initialise it with content and an optional module, connect
 * or disconnect, attach or detach, and control playback and muting. They can also register
 * listeners for errors, progress, buffering, metadata, viewers, logo clicks and tracks, supply a
 * hash, password or birth date for access, and select or disable tracks per type.
 */
package tv.velbedex.player.api;

import java.util.Calendar;

import javax.annotation.Nullable;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.plugin.MediaPlayerModule;

public interface VelbedexPlayer {

    void initWithContent(ContentDescriptor contentDescriptor);

    /**
     * This overload accepts a null module. The single-argument form takes no module at all.
     */
    void initWithContent(ContentDescriptor contentDescriptor, @Nullable MediaPlayerModule mediaPlayerPlugin);

    void connect();

    void disconnect();

    void attach();

    void detach();

    void clearError();

    void mute();

    void pause();

    void play();

    void stop();

    void unMute();

    void destroy();

    void setPlayerView(@Nullable PlayerView velbedexPlayerVideoFrameView);

    void setErrorListener(ErrorListener listener);

    void setProgressListener(ProgressListener listener);

    /**
     * The target position is given in milliseconds.
     */
    void seek(long targetMs);

    void setBufferingListener(BufferingListener bufferingListener);

    void setMetaDataListener(MetaDataListener metaDataListener);

    void setPlayerListener(PlayerListener executor);
    
    void setViewerCountListener(ViewerCountListener viewerCountListener);
    
    void setLogoClickListener(LogoClickListener listener);

    void setMediaTracksChangeListener(MediaTrackChangeListener mediaTracksChangeListener);

    void setHash(@Nullable String hash);

    void setPassword(@Nullable String password);

    void setBirthDate(@Nullable Calendar dateOfBirth);
    
    <T extends MediaPlayerModule> T getMediaPlayerPlugin();

    void selectDefaultTrack(MediaTrack.TrackType trackType);

    void disableRenderer(MediaTrack.TrackType trackType);

    /**
     * Takes a track plus an optional int array, which may be null.
     */
    void selectTrackForRenderer(MediaTrack mediaTrack, @Nullable int[] tracks);

    /**
     * Lets callers check the initialisation state before issuing other calls.
     */
    boolean isInitialized();

}
