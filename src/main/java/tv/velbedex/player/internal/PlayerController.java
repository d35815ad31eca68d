/*
 * Ties a UMS client and a media player module to a PlayerLogic through one event queue. Public
 * commands, CDN and stream module updates, UMS connection changes, player state and position
 * callbacks, and stream check results become PlayerChoreographerEvents pushed onto eventQueue,
 * whose step hands each to playerLogic.handle on the listening executor. PlayerLogic acts back
 * through ActionDispatcher, which drives the UMS client, the player and the PlaybackReporter, and
 * can re-push events after a delay. Other module handlers and player callbacks write straight into
 * Bindable fields, exposed through state with four bindables owned by PlayerLogic.
 */
package tv.velbedex.player.internal;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Optional;
import com.google.common.base.Verify;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import tv.velbedex.binding.Bindable;
import tv.velbedex.binding.Value;
import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.content.ContentType;
import tv.velbedex.player.api.ChatAndSocialStreamData;
import tv.velbedex.player.api.MetaData;
import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;
import tv.velbedex.player.internal.mediaplayer.TrackSelectionHolder;
import tv.velbedex.player.internal.mediaplayer.VideoSize;
import tv.velbedex.player.internal.streamselect.CdnSelector;
import tv.velbedex.player.internal.streamselect.QueueingLocationTracker;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.shadow.org.joda.time.LocalDate;
import tv.velbedex.trampoline.Trampolines;
import tv.velbedex.ums.InboundUmsMessage;
import tv.velbedex.ums.ModuleCallback;
import tv.velbedex.ums.ModuleInfoType;
import tv.velbedex.ums.PlaybackReporter;
import tv.velbedex.ums.RequestIdBuilder;
import tv.velbedex.ums.StreamStatClient;
import tv.velbedex.ums.UmsClient;
import tv.velbedex.ums.UmsClientFactory;
import tv.velbedex.ums.UmsConfig;

/**
 * Handles the choreography between loading the player modules and controlling them.
 */
public class PlayerController {


    private static final Logger LOG = LoggerFactory.getLogger(PlayerController.class);
    /**
     * Absent until a VIEWERS module arrives, then set to its count and reset to absent when the
     * module is cleared; allViewerCount below works the same way for ALL_VIEWERS.
     */
    private final Bindable<Optional<Long>> viewerCount = Value.of(Optional.<Long>absent());
    private final Bindable<Optional<Long>> allViewerCount = Value.of(Optional.<Long>absent());
    /**
     * Written by both the META and BROADCAST_START_TIME handlers through one shared
     * MetaDataBuilder; a null build result is stored as absent.
     */
    private final Bindable<Optional<MetaData>> metaData = Value.of(Optional.<MetaData>absent());
    private final Bindable<Optional<ChatAndSocialStreamData>> chatData = Value.of(Optional.<ChatAndSocialStreamData>absent());
    /**
     * Holds the logo list from the LOGO module, absent before one arrives and after the module is
     * cleared.
     */
    private final Bindable<Optional<List<InboundUmsMessage.Logo>>> logos = Value.of(Optional.<List<InboundUmsMessage.Logo>>absent());
    /**
     * Set from the media player's onVideoSizeChanged callback directly, not through the event
     * queue.
     */
    private final Bindable<Optional<VideoSize>> videoSize = Value.of(Optional.<VideoSize>absent());
    /**
     * Last position reported by onPosition, starting at zero; ActionDispatcher.seek reads it as
     * the position a seek starts from.
     */
    private final Bindable<Duration> playbackPosition = Value.of(Duration.ZERO);
    /**
     * Seekable length from onPosition, absent whenever the player reports none.
     */
    private final Bindable<Optional<Duration>> seekableDuration = Value.of(Optional.<Duration>absent());
    private final Bindable<Optional<MediaTrackGroupHolder>> trackGroups = Value.of(Optional.<MediaTrackGroupHolder>absent());
    /**
     * The video, audio and text selections are set by onTrackSelected by track type; absent means
     * the player reported no selection for that type.
     */
    private final Bindable<Optional<MediaTrackSelection>> videoTrack = Value.of(Optional.<MediaTrackSelection>absent());
    private final Bindable<Optional<MediaTrackSelection>> audioTrack = Value.of(Optional.<MediaTrackSelection>absent());
    private final Bindable<Optional<MediaTrackSelection>> textTrack = Value.of(Optional.<MediaTrackSelection>absent());
    /**
     * Only video format changes are accepted into this value, as onFormatChanged enforces.
     */
    private final Bindable<Optional<MediaFormat>> adaptiveFormat = Value.of(Optional.<MediaFormat>absent());
    /**
     * Checks stream URLs
     */
    private final UrlChecker streamChecker;
    /**
     * Assigned last in the constructor; the module handlers and listeners created before that read
     * this field when they are called, not when they are created.
     */
    private final Trampolines.Pusher<PlayerChoreographerEvent> eventQueue;
    /**
     * Runs the delayed pushes from ActionDispatcher.scheduleEvent; the public constructor also
     * uses it as the listening executor.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * Public view of the observable values, built in the constructor once PlayerLogic exists.
     */
    public final PlayerState state;
    /**
     * Receives play, pause and seek reports from ActionDispatcher alongside the matching media
     * player calls.
     */
    private final PlaybackReporter statTracker;

    /**
     * Creates the PlayerController.
     * @param listeningExecutor       the executor the choreography events are handled on
     * @param scheduledExecutor       the scheduled executor service used for scheduled events and playback stats
     * @param playr                   the media player interface to control playback
     * @param umsClientFactory        creates the UMS client
     * @param contentDescriptor       describes the content to be subsequently loaded
     * @param umsConfig               the configuration that regulates the ums client's behavior
     * @param urlChecker              checks the stream urls
     * @param viewerCheckHost         the host passed to the request id builder
     */
    @SuppressWarnings("TypeMayBeWeakened")
    private PlayerController(Executor listeningExecutor, ScheduledExecutorService scheduledExecutor, MediaPlayerModuleBase playr,
                             UmsClientFactory umsClientFactory, ContentDescriptor contentDescriptor,
                             UmsConfig umsConfig, UrlChecker urlChecker, @Nullable String viewerCheckHost) {


        // The host may be null; the builder goes to the client factory together with the content
        // descriptor and UMS config.
        final RequestIdBuilder reqIdFactory = new RequestIdBuilder().setHost(viewerCheckHost).setContentDescriptor(contentDescriptor);
        streamChecker = urlChecker;
        this.scheduler = scheduledExecutor;

        // The UmsEventListener given here turns connection changes and rejects into queue events.
        final UmsClient umsClient = umsClientFactory.createClient(contentDescriptor, reqIdFactory, umsConfig, new UmsEventListener());

        // The player's StreamStatClient shares this UMS client and scheduler, and is set up before
        // the dispatcher and PlayerLogic that issue playback calls are created.
        playr.initialize(new StreamStatClient(umsClient, scheduledExecutor));
        // Wraps the UMS client and this player; PlayerLogic is handed this dispatcher as the
        // target of its actions.
        final ActionDispatcher actionDispatcher = new ActionDispatcher(umsClient, playr);
        // Each controller gets its own StreamSelector and CdnSelector, so stream and CDN choices
        // are not shared between controllers.
        final PlayerLogic playerLogic =
                new PlayerLogic(contentDescriptor.contentType, actionDispatcher, new StreamSelector(), new CdnSelector(new QueueingLocationTracker()));

        // PlayerState takes these four bindables from PlayerLogic and reads the rest from this
        // controller's fields.
        this.state = new PlayerState(
                playerLogic.playerState,
                playerLogic.streamState,
                playerLogic.connected,
                playerLogic.loading);

        final ContentType contentType = contentDescriptor.contentType;

        // Each handler casts the module to the type registered under its key, so a mismatched
        // module fails with ClassCastException. CDN config updates go through the queue, and
        // clearing them is handled as a logout.
        umsClient.addModuleHandler(ModuleInfoType.CDN_CONFIG, new ModuleCallback() {
            @Override public void onModule(InboundUmsMessage.ModuleInfo module) {
                InboundUmsMessage.CdnConfigModule cdnModule = (InboundUmsMessage.CdnConfigModule) module;
                eventQueue.push(new PlayerChoreographerEvent.CdnConfigEvent(cdnModule));
            }

            @Override public void onClear() {
                LOG.warn("CdnConfig disabled. WTF!? This should never happen.");
                eventQueue.push(new PlayerChoreographerEvent.LogoutEvent());
            }
        });
        umsClient.addModuleHandler(ModuleInfoType.STREAM, new ModuleCallback() {
            @Override public void onModule(InboundUmsMessage.ModuleInfo module) {
                final InboundUmsMessage.StreamModule streamModule = (InboundUmsMessage.StreamModule) module;
                final PlayerChoreographerEvent streamEvent;
                // An online module still needs a playable format before OnlineEvent is sent.
                if (streamModule.isOnline()) {
                    final InboundUmsMessage.StreamFormatHolder streamFormats = streamModule.streamOutline.streamFormats;
                    // Guava's Optional.or returns the first present value, so this is true when
                    // any of hlsImproved, hlsRfc or mp4 exists. Example: only mp4 present gives
                    // true and an OnlineEvent; none present gives a CloseEvent despite the online
                    // flag.
                    boolean fmtIsOnline = streamFormats.hlsImproved.or(streamFormats.hlsRfc.or(streamFormats.mp4)).isPresent();
                    streamEvent = fmtIsOnline ? new PlayerChoreographerEvent.OnlineEvent(streamModule) : new PlayerChoreographerEvent.CloseEvent();
                } else {
                    // An offline module sends OpenEvent, the same event onClear sends below.
                    streamEvent = new PlayerChoreographerEvent.OpenEvent();
                }
                eventQueue.push(streamEvent);
            }

            @Override
            public void onClear() {
                LOG.warn("StreamModule disabled. WTF?");
                eventQueue.push(new PlayerChoreographerEvent.OpenEvent());
            }
        });
        // One builder serves both the META and BROADCAST_START_TIME handlers, and whichever of
        // them fires last decides the value of metaData.
        final MetaDataBuilder builder = new MetaDataBuilder(contentType);
        umsClient.addModuleHandler(ModuleInfoType.META, new ModuleCallback() {
            @Override public void onModule(InboundUmsMessage.ModuleInfo module) {
                InboundUmsMessage.MetaModule meta = (InboundUmsMessage.MetaModule) module;
                LOG.debug("MetaModule: {}",meta.toString());
                // fromNullable turns a null build result into absent rather than throwing.
                metaData.set(Optional.fromNullable(builder.buildWithMeta(meta.meta)));
            }

            @Override public void onClear() {
                metaData.set(Optional.<MetaData>absent());
            }
        });
        umsClient.addModuleHandler(ModuleInfoType.BROADCAST_START_TIME, new ModuleCallback() {
            @Override
            public void onModule(InboundUmsMessage.ModuleInfo moduleInfo) {
                final InboundUmsMessage.BroadcastStartTimeModule posModule = (InboundUmsMessage.BroadcastStartTimeModule)moduleInfo;
                // The start timestamp is passed as present; clearing passes absent to the builder
                // and stores the rebuilt result, unlike META's onClear, which sets metaData
                // absent.
                metaData.set(Optional.fromNullable(builder.buildWithPosition(Optional.of(posModule.broadcastStartedAtUnixTs))));
            }

            @Override
            public void onClear() {
                metaData.set(Optional.fromNullable(builder.buildWithPosition(Optional.<Long>absent())));
            }
        });

        umsClient.addModuleHandler(ModuleInfoType.CHAT, new ModuleCallback() {
            // One mapper per handler, reused for every CHAT update.
            private final ChatAndSocialStreamMapper mapper = new ChatAndSocialStreamMapper();

            @Override
            public void onModule(InboundUmsMessage.ModuleInfo moduleInfo) {
                InboundUmsMessage.ChatModule chatModule = (InboundUmsMessage.ChatModule)moduleInfo;
                chatData.set(Optional.fromNullable(mapper.toData(chatModule.chat)));
            }

            @Override
            public void onClear() {
                chatData.set(Optional.<ChatAndSocialStreamData>absent());
            }
        });
        umsClient.addModuleHandler(ModuleInfoType.VIEWERS, new ModuleCallback() {
            @Override public void onModule(InboundUmsMessage.ModuleInfo module) {
                InboundUmsMessage.ViewersModule viewerModule = (InboundUmsMessage.ViewersModule) module;
                viewerCount.set(Optional.of(viewerModule.count));
            }

            @Override public void onClear() {
                viewerCount.set(Optional.<Long>absent());
            }
        });
        umsClient.addModuleHandler(ModuleInfoType.ALL_VIEWERS, new ModuleCallback() {
            @Override public void onModule(InboundUmsMessage.ModuleInfo module) {
                InboundUmsMessage.AllViewersModule allViewerModule = (InboundUmsMessage.AllViewersModule) module;
                allViewerCount.set(Optional.of(allViewerModule.count));
            }

            @Override public void onClear() {
                allViewerCount.set(Optional.<Long>absent());
            }
        });
        umsClient.addModuleHandler(ModuleInfoType.LOGO, new ModuleCallback() {
            @Override public void onModule(InboundUmsMessage.ModuleInfo module) {
                InboundUmsMessage.LogoModule logoModule = (InboundUmsMessage.LogoModule)module;
                // Optional.of rejects a null logo list with NullPointerException, unlike the
                // fromNullable used for meta and chat.
                logos.set(Optional.of(logoModule.logos));
            }

            @Override public void onClear() {
                logos.set(Optional.<List<InboundUmsMessage.Logo>>absent());
            }
        });

        // Media player callbacks go from here on to PlayerEventListener, which pushes state and
        // position events and sets the player-side bindables.
        playr.setListener(new PlayerEventListener());

        // Uses the same UMS client and scheduler as the player's StreamStatClient.
        statTracker = new PlaybackReporter(umsClient, scheduledExecutor);

        // The queue's step is bound to listeningExecutor, and each pushed object is handed to
        // playerLogic.handle there.
        eventQueue = Trampolines.pusherOf(Trampolines.constantOn(new Trampolines.Step() {
            @SuppressWarnings("unchecked")
            @Override
            public Trampolines.Transformer apply(Object next) {
                try {
                    // A pushed object that is not a PlayerChoreographerEvent fails this cast with
                    // ClassCastException, which is a RuntimeException and so is logged and
                    // rethrown like any handler error.
                    final PlayerChoreographerEvent command = (PlayerChoreographerEvent) next;
                    playerLogic.handle(command);
                } catch (RuntimeException e) {
                    // Logs the failing message itself before rethrowing, so the event that caused
                    // the error is identified even though the exception propagates.
                    LOG.error("Exception while handling message {} ", next, e);
                    throw e;
                }
                return Trampolines.identity;
            }
        }, listeningExecutor));
    }

    /**
     * Creates the PlayerController with the default url checker, handling the events on the scheduled executor.
     * @param scheduledExecutor       the scheduled executor service used for event handling, scheduled events and playback stats
     * @param playr                   the media player interface to control playback
     * @param umsClientFactory        creates the UMS client
     * @param contentDescriptor       describes the content to be subsequently loaded
     * @param umsConfig               the configuration that regulates the ums client's behavior
     * @param viewerCheckHost         the host passed to the request id builder
     */
    public PlayerController(ScheduledExecutorService scheduledExecutor, MediaPlayerModuleBase playr, UmsClientFactory umsClientFactory,
                            ContentDescriptor contentDescriptor, UmsConfig umsConfig,
                            @Nullable String viewerCheckHost) {
        // Event handling, delayed events and playback stats all share one executor here.
        this(scheduledExecutor, scheduledExecutor, playr, umsClientFactory, contentDescriptor, umsConfig, viewerCheckHost);
    }

    private PlayerController(Executor listeningExecutor, ScheduledExecutorService scheduledExecutor, MediaPlayerModuleBase playr, UmsClientFactory umsClientFactory,
                             ContentDescriptor contentDescriptor, UmsConfig umsConfig, @Nullable String viewerCheckHost){
        // Supplies an HttpUrlChecker as the stream URL checker.
        this(listeningExecutor, scheduledExecutor, playr, umsClientFactory, contentDescriptor, umsConfig, new HttpUrlChecker(), viewerCheckHost);
    }

    /**
     * Each public command only pushes an event and returns; the effect comes when PlayerLogic
     * handles it. Event names differ from some method names: stop sends ResetEvent, clearError
     * RetryEvent, reset PrepareEvent and play StartEvent.
     */
    public final void stop() {
        this.eventQueue.push(new PlayerChoreographerEvent.ResetEvent());
    }

    /**
     * setPassword, setBirthDate, setHash and setSessionId accept null and carry it unchanged in
     * their events.
     */
    public final void setPassword(@Nullable String password) {
        this.eventQueue.push(new PlayerChoreographerEvent.SetPasswordEvent(password));
    }

    public final void setBirthDate(@Nullable LocalDate date) {
        this.eventQueue.push(new PlayerChoreographerEvent.SetBirthDateEvent(date));
    }

    public final void setHash(@Nullable String hash) {
        this.eventQueue.push(new PlayerChoreographerEvent.SetHashEvent(hash));
    }

    public final void setSessionId(@Nullable String sessionId) {
        this.eventQueue.push(new PlayerChoreographerEvent.SetSessionIdEvent(sessionId));
    }

    public final void pause() {
        this.eventQueue.push(new PlayerChoreographerEvent.PauseEvent());
    }

    public final void unMute() {
        this.eventQueue.push(new PlayerChoreographerEvent.UnmuteEvent());
    }

    public final void mute() {
        this.eventQueue.push(new PlayerChoreographerEvent.MuteEvent());
    }

    /**
     * Milliseconds become a Joda Duration, so seek(90000) sends a SeekEvent of 90 seconds.
     */
    public final void seek(long timeMillis) {
        this.eventQueue.push(new PlayerChoreographerEvent.SeekEvent(Duration.millis(timeMillis)));
    }

    public final void clearError() {
        this.eventQueue.push(new PlayerChoreographerEvent.RetryEvent());
    }

    public final void disconnect() {
        this.eventQueue.push(new PlayerChoreographerEvent.DisconnectEvent());
    }

    public final void connect() {
        this.eventQueue.push(new PlayerChoreographerEvent.ConnectEvent());
    }

    public final void reset() {
        this.eventQueue.push(new PlayerChoreographerEvent.PrepareEvent());
    }

    public final void play() {
        this.eventQueue.push(new PlayerChoreographerEvent.StartEvent());
    }

    public final void release() {
        this.eventQueue.push(new PlayerChoreographerEvent.ReleaseEvent());
    }

    /**
     * subGroups may be null; track and subGroups travel together in one TrackSelectionHolder
     * inside the event.
     */
    public final void selectTrackForRenderer(MediaTrack track, @Nullable int[] subGroups) {
        this.eventQueue.push(new PlayerChoreographerEvent.SelectTrackEvent(new TrackSelectionHolder(track, subGroups)));
    }

    public final void selectDefaultTrack(MediaTrack.TrackType type) {
        this.eventQueue.push(new PlayerChoreographerEvent.SelectDefaultTrackEvent(type));
    }

    public final void disableRenderer(MediaTrack.TrackType type) {
        this.eventQueue.push(new PlayerChoreographerEvent.DisableRendererEvent(type));
    }

    /**
     * Dispatches the actions to be done by the mediaplayer and UMS
     */
    final class ActionDispatcher implements PlayerActions {
        private final UmsClient umsConnection;
        private final MediaPlayerModuleBase player;

        public ActionDispatcher(UmsClient umsConnection, MediaPlayerModuleBase player) {
            this.umsConnection = umsConnection;
            this.player = player;
        }

        @Override
        public final void scheduleEvent(final PlayerChoreographerEvent event, Duration dueTime) {
            LOG.debug("scheduleEvent: {}, delay: {}", event, dueTime);
            scheduler.schedule((new Runnable() {
                @Override
                public void run() {
                    eventQueue.push(event);
                }
            }), dueTime.getMillis(), TimeUnit.MILLISECONDS);
        }

        /**
         * play and resume both call umsConnection.onClose and leave the media player alone; the
         * player is started by startPlayback.
         */
        @Override
        public final void play() {
            umsConnection.onClose();
        }

        @Override
        public final void selectStream(@Nullable String viewerId) {
            umsConnection.setUserId(viewerId);
        }

        @Override
        public final void seekToDate(@Nullable LocalDate date) {
            umsConnection.setCurrentDate(date);
        }

        /**
         * Only calls umsConnection.onOpen; the player itself is paused by pausePlayback.
         */
        @Override
        public final void pause() {
            umsConnection.onOpen();
        }

        /**
         * setRegion and setReferrer forward their values, null included, as the UMS user name and
         * device token; selectStream likewise forwards the viewer id as the user id.
         */
        @Override
        public final void setRegion(@Nullable String region) {
            umsConnection.setUserName(region);
        }

        @Override
        public final void setReferrer(@Nullable String referer) {
            umsConnection.setDeviceToken(referer);
        }


        /**
         * Only calls the UMS client's onReconnect; playback is stopped separately by stopPlayback.
         */
        @Override
        public final void stop() {
            umsConnection.onReconnect();
        }

        @Override
        public final void resume() {
            umsConnection.onClose();
        }

        /**
         * Checks the provided url for content availability. The resulting stream status is pushed
         * to the event queue.
         */
        @Override
        public final void checkStream(final StreamHolder streamHolder) {
            // The callback runs on directExecutor, on whichever thread completes the check, and
            // only pushes the status, so PlayerLogic still handles it through the queue. A failed
            // check is pushed as StreamStatus.NoContent.
            Futures.addCallback(streamChecker.checkUrl(streamHolder.url), new FutureCallback<PlayerChoreographerEvent.StreamStatus>() {
                @Override
                public void onFailure(Throwable exception) {
                    LOG.error("Exception while trying to check stream: {}: ", streamHolder, exception);
                    eventQueue.push(PlayerChoreographerEvent.StreamStatus.NoContent);
                }

                @Override
                public void onSuccess(@Nullable final PlayerChoreographerEvent.StreamStatus status) {
                    // A null status throws VerifyException from the callback, and nothing is
                    // pushed.
                    eventQueue.push(Verify.verifyNotNull(status));
                }
            }, MoreExecutors.directExecutor());
        }

        @Override
        public final void loadStream(final StreamHolder streamHolder) {
            // The content is handed to the player first, then the reporter is told playback is
            // playing.
            player.setContentToPlay(streamHolder);
            statTracker.play();
        }

        @Override
        public final void startPlayback() {
            statTracker.play();
            player.startPlayback();
        }

        @Override
        public final void pausePlayback() {
            statTracker.pause();
            player.pausePlayback();
        }

        @Override
        public final void seek(Duration duration) {
            // Reports a seek from the last position stored by onPosition to the target, then moves
            // the player. Example: last position 30 s and target 90 s reports seek(30 s, 90 s) and
            // calls player.seek(90000).
            statTracker.seek(playbackPosition.get(),duration);
            player.seek(duration.getMillis());
        }

        @Override
        public final void stopPlayback() {
            // Stopping is reported to the stats as a pause.
            statTracker.pause();
            player.stopPlayback();
        }

        @Override
        public final void destroy() {
            // Destroys the player only; the UMS client is not touched here.
            player.destroy();
        }

        @Override
        public final void mute() {
            player.mute();
        }

        @Override
        public final void unMute() {
            player.unMute();
        }

        @Override
        public final void selectTrack(TrackSelectionHolder selection) {
            player.selectTrack(selection);
        }

        @Override
        public final void selectDefaultTrack(MediaTrack.TrackType type) {
            player.selectDefaultTrack(type);
        }

        @Override
        public final void disableRenderer(MediaTrack.TrackType type){
            player.disableRenderer(type);
        }
    }

    /**
     * Receives media player callbacks; registered in the constructor through playr.setListener.
     */
    final class PlayerEventListener implements PlayerCallbacks {
        /**
         * Alias for the enclosing controller that all callbacks write through.
         */
        private PlayerController controller = PlayerController.this;

        @Override
        public final void onPlayerStateChanged(MediaPlayerModuleBase.MediaPlayerState state) {
            // Player state changes go through the queue so that PlayerLogic can react; the size,
            // track and format callbacks below set bindables directly instead.
            LOG.debug("onPlayerStateChanged; state: {}", state);
            controller.eventQueue.push(new PlayerChoreographerEvent.MediaPlayerStateChangeEvent(state));
        }

        @Override
        public final void onVideoSizeChanged(VideoSize size) {
            LOG.debug("onVideoSizeChanged; size: {}", size);
            controller.videoSize.set(Optional.of(size));
        }

        @Override
        public final void onPosition(long position, Optional<Long> seekable) {
            LOG.debug("onPosition: {}", position);
            Duration fromStart = Duration.millis(position);
            Optional<Duration> seekableDur = seekable.isPresent() ?
                    Optional.of(Duration.millis(seekable.get())) : Optional.<Duration>absent();
            controller.eventQueue.push(new PlayerChoreographerEvent.ProgressEvent(fromStart, seekableDur));

            controller.seekableDuration.set(seekableDur);
            controller.playbackPosition.set(fromStart);
        }

        @Override
        public final void onProgress(int percent) {
            // Only logged; the percentage is not passed on.
            LOG.debug("onProgress: {} %", percent);
        }

        @Override
        public final void onReset() {
            // Only logged; no event is pushed.
            LOG.debug("onReset");
        }

        @Override
        public final void onTrackGroupsChanged(MediaTrackGroupHolder trackGroups) {
            // Replaces the whole holder and is set only to present values here.
            controller.trackGroups.set(Optional.of(trackGroups));
        }

        @Override
        public final void onTrackSelected(MediaTrack.TrackType type, @Nullable MediaTrackSelection selection) {
            // A null selection is stored as absent for that type; any type other than Video, Audio
            // or Text throws IllegalStateException.
            switch (type) {
                case Video:
                    controller.videoTrack.set(Optional.fromNullable(selection));
                    break;
                case Audio:
                    controller.audioTrack.set(Optional.fromNullable(selection));
                    break;
                case Text:
                    controller.textTrack.set(Optional.fromNullable(selection));
                    break;
                default:
                    throw new IllegalStateException(String.format(Locale.US, "Unsupported type: %s", type.name()));
            }
        }

        @Override
        public final void onFormatChanged(final MediaTrack.TrackType type, final MediaFormat format) {
            // Any type but Video throws VerifyException before adaptiveFormat changes; a null
            // format is stored as absent.
            Verify.verify(((type == MediaTrack.TrackType.Video)),"Internal ERROR: Adaptive format change reporting is only available for video tracks! Trying: " + type.name());
            controller.adaptiveFormat.set(Optional.fromNullable(format));
        }
    }

    /**
     * Receives UMS connection state; passed to the client factory in the constructor.
     */
    final class UmsEventListener implements UmsClient.StateListener {
        private PlayerController controller = PlayerController.this;

        @Override
        public final void onReady(boolean reconnecting) {
            // Readiness, reconnecting or not, is only logged and pushes no event.
            LOG.debug("onReady");
        }

        @Override
        public final void onDisconnected() {
            LOG.warn("onDisconnected");
            // Disconnects and closed connections both become LogoutEvent, as does clearing the CDN
            // config module.
            controller.eventQueue.push(new PlayerChoreographerEvent.LogoutEvent());
        }

        @Override
        public final void onClosed() {
            LOG.warn("onConnectionError");
            controller.eventQueue.push(new PlayerChoreographerEvent.LogoutEvent());
        }

        @Override
        public final void onRejected(final InboundUmsMessage.Reject reason) {
            LOG.warn("UmsRejectReason : {}", reason);
            // The reject reason travels in the event for PlayerLogic to act on.
            controller.eventQueue.push(new PlayerChoreographerEvent.UmsRejectedEvent(reason));
        }
    }

    /**
     * Its fields reference the controller's own Bindable objects, so values set by handlers and
     * callbacks show up here. The constructor is private, so only PlayerController creates it.
     */
    public final class PlayerState {
        private PlayerController controller = PlayerController.this;
        public final Bindable<Optional<Long>> viewerCount = controller.viewerCount;
        public final Bindable<Optional<Long>> allViewerCount = controller.allViewerCount;
        public final Bindable<Optional<List<InboundUmsMessage.Logo>>> logos = controller.logos;
        public final Bindable<Optional<MetaData>> metaData = controller.metaData;
        public final Bindable<Optional<ChatAndSocialStreamData>> chatData = controller.chatData;
        public final Bindable<Optional<VideoSize>> videoSize = controller.videoSize;
        /** The current position from the start. */
        public final Bindable<Duration> playbackPosition = controller.playbackPosition;
        public final Bindable<Optional<Duration>> seekableDuration = controller.seekableDuration;
        public final Bindable<Optional<MediaTrackGroupHolder>> trackGroups = controller.trackGroups;
        public final Bindable<Optional<MediaTrackSelection>> videoTrack = controller.videoTrack;
        public final Bindable<Optional<MediaTrackSelection>> audioTrack = controller.audioTrack;
        public final Bindable<Optional<MediaTrackSelection>> textTrack = controller.textTrack;
        public final Bindable<Optional<MediaFormat>> adaptiveFormat = controller.adaptiveFormat;
        public final Bindable<PlayerEvent> playerState;
        public final Bindable<ErrorEvent> streamState;
        public final Bindable<Boolean> connected;
        public final Bindable<Boolean> loading;

        private PlayerState(Bindable<PlayerEvent> playerState, Bindable<ErrorEvent> streamState, Bindable<Boolean> connected, Bindable<Boolean> loading) {
            this.playerState = playerState;
            this.streamState = streamState;
            this.connected = connected;
            this.loading = loading;
        }
    }
}
