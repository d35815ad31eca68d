/*
 * Declares the operations the choreography carries out in response to events. PlayerController's
 * ActionDispatcher implements them: some go to the UMS client, some go to the media player along
 * with playback statistics, and checkStream and scheduleEvent feed results back into the event
 * queue as later events. The interface is package-private, so it is implemented and called only
 * within this package.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.internal.mediaplayer.TrackSelectionHolder;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.shadow.org.joda.time.LocalDate;

interface PlayerActions {

    void play();

    void selectStream(@Nullable String viewerId);

    void selectDefaultTrack(MediaTrack.TrackType type);

    void scheduleEvent(PlayerChoreographerEvent event, Duration dueTime);

    void checkStream(StreamHolder stream);

    void selectTrack(TrackSelectionHolder selection);

    void seek(Duration duration);

    void seekToDate(@Nullable LocalDate date);

    void pause();

    void loadStream(StreamHolder stream);

    void setRegion(@Nullable String region);

    void disableRenderer(MediaTrack.TrackType type);

    void stop();

    void setReferrer(@Nullable String referer);

    void resume();

    void startPlayback();

    void pausePlayback();

    void stopPlayback();

    void destroy();

    void mute();

    void unMute();
}
