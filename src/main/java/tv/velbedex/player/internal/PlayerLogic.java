package tv.velbedex.player.internal;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Optional;

import tv.velbedex.binding.Bindable;
import tv.velbedex.binding.Value;
import tv.velbedex.content.ContentType;
import tv.velbedex.player.internal.streamselect.CdnSelector;
import tv.velbedex.player.internal.streamselect.CdnSelectorResult;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.statemachine.State;
import tv.velbedex.statemachine.StateMachine;
import tv.velbedex.statemachine.StateTree;
import tv.velbedex.statemachine.Transition;

/**
 * The choreography of a player: it takes every PlayerChoreographerEvent, in order, and drives the
 * UMS session and the media player through PlayerActions. Connected, it waits for the CDN config
 * and an online stream, picks a CDN server and a stream, checks the stream's URL (OK loads it,
 * Retry checks again later, anything else fails over to the next server until none is left),
 * loads it and starts it. Its bindables tell what the player shows: playerState and streamState
 * (the error), connected (the stream is buffering) and loading (the stream has completed).
 *
 * States, all below Alive but Released: Idle (not connected), Waiting (for a stream), Checking
 * (a stream's URL), Loaded (in the media player), Failed (an error is shown until clearError).
 */
final class PlayerLogic {
    private static final Logger LOG = LoggerFactory.getLogger(PlayerLogic.class);

    /** How long a stream that answers Retry is given before it is checked again. */
    static final Duration RECHECK_DELAY = Duration.standardSeconds(2);

    final Bindable<PlayerEvent> playerState = Value.<PlayerEvent>of(new PlayerEvent.InitializedEvent());
    final Bindable<ErrorEvent> streamState = Value.<ErrorEvent>of(new ErrorEvent.IgnoredErrorEvent());
    final Bindable<Boolean> connected = Value.of(false);
    final Bindable<Boolean> loading = Value.of(false);

    private final PlayerActions actions;
    private final StreamSelector streamSelector;
    private final CdnSelector cdnSelector;
    private final StateMachine<PlayerChoreographerEvent> stateMachine;

    /** The stream module says the stream is online. */
    private boolean online;
    /** Playback starts once the stream is ready, unless paused or stopped. */
    private boolean playWhenReady = true;

    PlayerLogic(ContentType contentType, PlayerActions actions, StreamSelector streamSelector, CdnSelector cdnSelector) {
        this.actions = actions;
        this.streamSelector = streamSelector;
        this.cdnSelector = cdnSelector;
        final Set<StateTree<Class<? extends State>>> tree = new HashSet<>();
        tree.add(StateTree.<Class<? extends State>>of(Alive.class,
                StateTree.<Class<? extends State>>of(Idle.class),
                StateTree.<Class<? extends State>>of(Waiting.class),
                StateTree.<Class<? extends State>>of(Checking.class),
                StateTree.<Class<? extends State>>of(Loaded.class),
                StateTree.<Class<? extends State>>of(Failed.class)));
        tree.add(StateTree.<Class<? extends State>>of(Released.class));
        final java.util.List<State<PlayerChoreographerEvent>> initial = new java.util.ArrayList<>();
        initial.add(new Alive());
        initial.add(new Idle());
        stateMachine = new StateMachine<>("PlayerLogic-" + contentType, Collections.unmodifiableSet(tree), initial);
    }

    /** Handles one event; the controller calls it for each event, one at a time. */
    void handle(PlayerChoreographerEvent event) {
        LOG.debug("handle {}", event);
        stateMachine.handle(event);
    }

    private static Optional<? extends Transition<PlayerChoreographerEvent>> to(State<PlayerChoreographerEvent> state) {
        return Base.moveTo(state);
    }

    /** What choose found. */
    private enum Choice { STREAM, WAIT, NONE }

    /** The stream choose found. */
    @Nullable private StreamHolder chosen;

    /**
     * The next stream to check, in chosen: from the next CDN server that has not failed (with
     * direct access, the next URL). WAIT while the CDN config is still to come; NONE when no
     * stream is left.
     */
    private Choice choose(Set<String> failedUrls) {
        if (streamSelector.isDirectAccess()) {
            chosen = streamSelector.selectStream(null);
            return failedUrls.contains(chosen.url) ? Choice.NONE : Choice.STREAM;
        }
        final CdnSelectorResult result = cdnSelector.selectCdn();
        switch (result.reason) {
            case Selected:
                chosen = streamSelector.selectStream(result.server);
                return Choice.STREAM;
            case Initializing:
                return Choice.WAIT;
            default:
                LOG.warn("No stream to play: {}", result);
                return Choice.NONE;
        }
    }

    /** From a state that has no stream in check: a check of the next stream, or the error. */
    private Optional<? extends Transition<PlayerChoreographerEvent>> checkNext(Set<String> failedUrls,
            Optional<? extends Transition<PlayerChoreographerEvent>> stay) {
        switch (choose(failedUrls)) {
            case STREAM:
                return to(new Checking(chosen, failedUrls));
            case WAIT:
                return stay;
            default:
                return fail(new ErrorEvent.ContentNotPlayableEvent());
        }
    }

    /** A stream that failed is not chosen again. */
    private void markFailed(StreamHolder stream, Set<String> failedUrls) {
        failedUrls.add(stream.url);
        if (stream.cdnServer != null) {
            cdnSelector.markServerFailed(stream.cdnServer);
        } else {
            streamSelector.bindStream(stream);
        }
    }

    /** Takes in a module: the CDN config or the online stream's. */
    private void takeModule(PlayerChoreographerEvent event) {
        if (event instanceof PlayerChoreographerEvent.CdnConfigEvent) {
            cdnSelector.updateConfig(((PlayerChoreographerEvent.CdnConfigEvent) event).cdnConfigModule);
        } else if (event instanceof PlayerChoreographerEvent.OnlineEvent) {
            online = true;
            streamSelector.updateFromModule(((PlayerChoreographerEvent.OnlineEvent) event).streamModule);
        }
    }

    private Optional<? extends Transition<PlayerChoreographerEvent>> fail(ErrorEvent error) {
        streamState.set(error);
        return to(new Failed());
    }

    /** A state's transitions: State's own are protected and static. */
    private abstract static class Base extends State<PlayerChoreographerEvent> {
        @SuppressWarnings("unchecked")
        static Optional<? extends Transition<PlayerChoreographerEvent>> moveTo(State<PlayerChoreographerEvent> state) {
            return (Optional<? extends Transition<PlayerChoreographerEvent>>) transitionTo(state);
        }
    }

    /** Handles what every state but Released handles alike. */
    private final class Alive extends Base {
        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event instanceof PlayerChoreographerEvent.SetPasswordEvent) {
                actions.selectStream(((PlayerChoreographerEvent.SetPasswordEvent) event).password);
            } else if (event instanceof PlayerChoreographerEvent.SetBirthDateEvent) {
                actions.seekToDate(((PlayerChoreographerEvent.SetBirthDateEvent) event).birthDate);
            } else if (event instanceof PlayerChoreographerEvent.SetHashEvent) {
                actions.setRegion(((PlayerChoreographerEvent.SetHashEvent) event).hash);
            } else if (event instanceof PlayerChoreographerEvent.SetSessionIdEvent) {
                actions.setReferrer(((PlayerChoreographerEvent.SetSessionIdEvent) event).sessionId);
            } else if (event instanceof PlayerChoreographerEvent.MuteEvent) {
                actions.mute();
            } else if (event instanceof PlayerChoreographerEvent.UnmuteEvent) {
                actions.unMute();
            } else if (event instanceof PlayerChoreographerEvent.SelectTrackEvent) {
                actions.selectTrack(((PlayerChoreographerEvent.SelectTrackEvent) event).trackSelection);
            } else if (event instanceof PlayerChoreographerEvent.SelectDefaultTrackEvent) {
                actions.selectDefaultTrack(((PlayerChoreographerEvent.SelectDefaultTrackEvent) event).trackType);
            } else if (event instanceof PlayerChoreographerEvent.DisableRendererEvent) {
                actions.disableRenderer(((PlayerChoreographerEvent.DisableRendererEvent) event).trackType);
            } else if (event instanceof PlayerChoreographerEvent.CdnConfigEvent
                    || event instanceof PlayerChoreographerEvent.OnlineEvent) {
                takeModule(event);
            } else if (event instanceof PlayerChoreographerEvent.StartEvent) {
                playWhenReady = true;
            } else if (event instanceof PlayerChoreographerEvent.PauseEvent
                    || event instanceof PlayerChoreographerEvent.ResetEvent) {
                playWhenReady = false;
            } else if (event instanceof PlayerChoreographerEvent.DisconnectEvent) {
                actions.play();
                playerState.set(new PlayerEvent.StoppedEvent());
                return to(new Idle());
            } else if (event instanceof PlayerChoreographerEvent.ReleaseEvent) {
                actions.play();
                actions.destroy();
                playerState.set(new PlayerEvent.StoppedEvent());
                return to(new Released());
            }
            // anything else, in a state that has no use for it, changes nothing
            return noTransition;
        }
    }

    /** Not connected. */
    private final class Idle extends Base {
        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event instanceof PlayerChoreographerEvent.ConnectEvent) {
                online = false;
                actions.pause();
                return to(new Waiting());
            }
            if (event instanceof PlayerChoreographerEvent.DisconnectEvent) {
                return noTransition;
            }
            return noEntry;
        }
    }

    /** States of a connected player: the session's end and its errors. */
    private abstract class Connected extends Base {
        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event instanceof PlayerChoreographerEvent.UmsRejectedEvent) {
                return fail(new ErrorEvent.RejectedEvent(((PlayerChoreographerEvent.UmsRejectedEvent) event).reject));
            } else if (event instanceof PlayerChoreographerEvent.LogoutEvent) {
                return fail(new ErrorEvent.ConnectionErrorEvent());
            } else if (event instanceof PlayerChoreographerEvent.CloseEvent) {
                online = false;
                return fail(new ErrorEvent.ContentNotPlayableEvent());
            } else if (event instanceof PlayerChoreographerEvent.OpenEvent) {
                online = false;
                return to(new Waiting());
            }
            return noEntry;
        }
    }

    /** Connected, waiting for the CDN config and an online stream. */
    private final class Waiting extends Connected {
        @Override
        protected void enter() {
            playerState.set(new PlayerEvent.WaitingForContentEvent());
        }

        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event instanceof PlayerChoreographerEvent.OpenEvent) {
                online = false;
                return noTransition;
            }
            if (event instanceof PlayerChoreographerEvent.CdnConfigEvent || event instanceof PlayerChoreographerEvent.OnlineEvent) {
                takeModule(event);
                return online ? checkNext(new HashSet<String>(), noTransition) : noTransition;
            }
            return super.handle(event);
        }
    }

    /** The URL of a stream is being checked. */
    private final class Checking extends Connected {
        private StreamHolder stream;
        /** The URLs that failed in this round. */
        private final Set<String> failedUrls;

        Checking(StreamHolder stream, Set<String> failedUrls) {
            this.stream = stream;
            this.failedUrls = failedUrls;
        }

        @Override
        protected void enter() {
            actions.checkStream(stream);
        }

        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event == PlayerChoreographerEvent.StreamStatus.OK) {
                return to(new Loaded(stream));
            } else if (event == PlayerChoreographerEvent.StreamStatus.Retry) {
                actions.scheduleEvent(new PlayerChoreographerEvent.ReadyEvent(), RECHECK_DELAY);
                return noTransition;
            } else if (event instanceof PlayerChoreographerEvent.ReadyEvent) {
                actions.checkStream(stream);
                return noTransition;
            } else if (event == PlayerChoreographerEvent.StreamStatus.NoContent) {
                LOG.warn("Stream not available: {}", stream);
                return nextStream();
            }
            return super.handle(event);
        }

        /** The same check again with the next stream, or the error when there is none. */
        private Optional<? extends Transition<PlayerChoreographerEvent>> nextStream() {
            markFailed(stream, failedUrls);
            switch (choose(failedUrls)) {
                case STREAM:
                    stream = chosen;
                    actions.checkStream(stream);
                    return noTransition;
                case WAIT:
                    return noTransition;
                default:
                    return fail(new ErrorEvent.ContentNotPlayableEvent());
            }
        }
    }

    /** The stream in the media player: it buffers, plays, pauses or has stopped. */
    private final class Loaded extends Connected {
        private final StreamHolder stream;
        private boolean stopped;

        Loaded(StreamHolder stream) {
            this.stream = stream;
        }

        @Override
        protected void enter() {
            loading.set(false);
            streamSelector.bindStream(stream);
            actions.loadStream(stream);
        }

        @Override
        protected void exit() {
            connected.set(false);
            if (!stopped) {
                actions.stopPlayback();
            }
        }

        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event instanceof PlayerChoreographerEvent.MediaPlayerStateChangeEvent) {
                return onPlayerState(((PlayerChoreographerEvent.MediaPlayerStateChangeEvent) event).state);
            } else if (event instanceof PlayerChoreographerEvent.StartEvent) {
                playWhenReady = true;
                if (stopped) {
                    stopped = false;
                    loading.set(false);
                    actions.loadStream(stream);
                } else {
                    actions.startPlayback();
                }
                return noTransition;
            } else if (event instanceof PlayerChoreographerEvent.PauseEvent) {
                playWhenReady = false;
                if (!stopped) {
                    actions.pausePlayback();
                }
                return noTransition;
            } else if (event instanceof PlayerChoreographerEvent.ResetEvent) {
                playWhenReady = false;
                if (!stopped) {
                    stopped = true;
                    actions.stopPlayback();
                }
                return noTransition;
            } else if (event instanceof PlayerChoreographerEvent.SeekEvent) {
                if (!stopped) {
                    actions.seek(((PlayerChoreographerEvent.SeekEvent) event).position);
                }
                return noTransition;
            } else if (event instanceof PlayerChoreographerEvent.DisconnectEvent
                    || event instanceof PlayerChoreographerEvent.ReleaseEvent) {
                // playback stops while the session still tells the server so; then Alive ends it
                if (!stopped) {
                    stopped = true;
                    actions.stopPlayback();
                }
                return noEntry;
            } else if (event instanceof PlayerChoreographerEvent.OnlineEvent) {
                takeModule(event);
                // a stream module that no longer names this stream: choose again
                return streamSelector.needsNewStream() ? checkNext(new HashSet<String>(), noTransition) : noTransition;
            }
            return super.handle(event);
        }

        private Optional<? extends Transition<PlayerChoreographerEvent>> onPlayerState(MediaPlayerModuleBase.MediaPlayerState state) {
            switch (state) {
                case BUFFERING:
                    connected.set(true);
                    break;
                case PREPARED:
                    connected.set(false);
                    playerState.set(new PlayerEvent.ContentReadyEvent());
                    if (playWhenReady) {
                        actions.startPlayback();
                    }
                    break;
                case STARTED:
                    connected.set(false);
                    playerState.set(new PlayerEvent.PlayingEvent());
                    break;
                case PAUSED:
                    playerState.set(new PlayerEvent.PausedEvent());
                    break;
                case STOPPED:
                    playerState.set(new PlayerEvent.StoppedEvent());
                    break;
                case COMPLETED:
                    connected.set(false);
                    loading.set(true);
                    playerState.set(new PlayerEvent.StoppedEvent());
                    break;
                case ERROR:
                    LOG.warn("The media player failed on {}", stream);
                    stopped = true;
                    actions.stopPlayback();
                    final Set<String> failed = new HashSet<>();
                    markFailed(stream, failed);
                    return checkNext(failed, to(new Waiting()));
                default:
                    break;
            }
            return noTransition;
        }
    }

    /** An error is shown; clearError connects again, with what the app has set since. */
    private final class Failed extends Base {
        @Override
        protected void enter() {
            playerState.set(new PlayerEvent.StoppedEvent());
        }

        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            if (event instanceof PlayerChoreographerEvent.RetryEvent) {
                streamState.set(new ErrorEvent.IgnoredErrorEvent());
                online = false;
                actions.stop();
                return to(new Waiting());
            }
            return noEntry;
        }
    }

    /** Destroyed: nothing is done any more. */
    private final class Released extends Base {
        @Override
        protected Optional<? extends Transition<PlayerChoreographerEvent>> handle(PlayerChoreographerEvent event) {
            return noTransition;
        }
    }
}
