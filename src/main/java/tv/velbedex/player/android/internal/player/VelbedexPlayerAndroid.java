/*
 * Adapts the public player calls to per-id player state held in a shared PlayerFragment.
 * initWithContent picks a media player module and has the fragment set up the player for playerId,
 * and the playback and setting calls then check that the fragment knows that id before forwarding
 * to its choreographer. attach turns the choreographer's observable state into callbacks on the
 * listeners stored here, subscribing each through one SubscriptionGroup and the shared uiExecutor
 * so that detach can drop them together. The listener setters and setPlayerView only store values,
 * while the player and error listeners, the view and the logo click listener are bound when attach
 * runs. The expected order is initWithContent, then the player and error listeners (and optionally
 * a view), then attach.
 */
package tv.velbedex.player.android.internal.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import tv.velbedex.binding.Listener;
import tv.velbedex.binding.SubscriptionGroup;
import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.player.PlayerConfig;
import tv.velbedex.player.R;
import tv.velbedex.player.android.internal.mediaplayer.MediaPlayerModuleAndroid;
import tv.velbedex.player.android.internal.ui.LogoHandler;
import tv.velbedex.player.android.internal.ui.LogoLayout;
import tv.velbedex.player.api.BufferingListener;
import tv.velbedex.player.api.ChatAndSocialStreamData;
import tv.velbedex.player.api.ErrorListener;
import tv.velbedex.player.api.LogoClickListener;
import tv.velbedex.player.api.MediaTrackChangeListener;
import tv.velbedex.player.api.MetaData;
import tv.velbedex.player.api.MetaDataListener;
import tv.velbedex.player.api.PlayerListener;
import tv.velbedex.player.api.PlayerView;
import tv.velbedex.player.api.ProgressListener;
import tv.velbedex.player.api.ViewerCountListener;
import tv.velbedex.player.api.trackselection.MediaFormat;
import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.api.trackselection.MediaTrackGroupHolder;
import tv.velbedex.player.api.trackselection.MediaTrackSelection;
import tv.velbedex.player.internal.ErrorDispatcher;
import tv.velbedex.player.internal.ErrorEvent;
import tv.velbedex.player.internal.ErrorReporter;
import tv.velbedex.player.internal.InternalPlayer;
import tv.velbedex.player.internal.MediaPlayerModuleBase;
import tv.velbedex.player.internal.PlayerController;
import tv.velbedex.player.internal.PlayerEvent;
import tv.velbedex.player.internal.PlayerEventDispatcher;
import tv.velbedex.player.internal.defaults.DefaultBufferingListener;
import tv.velbedex.player.internal.defaults.DefaultLogoClickListener;
import tv.velbedex.player.internal.defaults.DefaultMediaTrackChangeListener;
import tv.velbedex.player.internal.defaults.DefaultMetaDataListener;
import tv.velbedex.player.internal.defaults.DefaultProgressListener;
import tv.velbedex.player.internal.defaults.DefaultViewerCountListener;
import tv.velbedex.player.internal.defaults.DefaultErrorListener;
import tv.velbedex.player.internal.defaults.DefaultPlayerListener;
import tv.velbedex.player.internal.mediaplayer.VideoSize;
import tv.velbedex.player.plugin.MediaPlayerModule;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.shadow.org.joda.time.LocalDate;
import tv.velbedex.ums.InboundUmsMessage;

final class VelbedexPlayerAndroid implements InternalPlayer {
    private final Context context;
    private final PlayerFragment playerFragment;
    private final String playerId;
    private final String playerSdkKey;
    private final int appId;
    @Nullable
    private final String customUmsHost;
    /**
     * Holds every subscription made in attach; detach unsubscribes them all in one call.
     */
    private final SubscriptionGroup binder = new SubscriptionGroup();
    @Nullable
    private ErrorReporter privatePlayerApiListener;

    /**
     * The defaults are placeholders; failIfNoMandatoryListeners detects the player and error
     * defaults by type, so attach refuses to run while either is still in place.
     */
    private PlayerListener playerListener = new DefaultPlayerListener();
    private ErrorListener errorListener = new DefaultErrorListener();
    private ProgressListener progressListener = new DefaultProgressListener();
    private ViewerCountListener viewerCountListener = new DefaultViewerCountListener();
    private MetaDataListener metaDataListener = new DefaultMetaDataListener();
    private BufferingListener bufferingListener = new DefaultBufferingListener();
    private LogoClickListener logoClickListener = new DefaultLogoClickListener();
    private MediaTrackChangeListener mediaTrackChangeListener = new DefaultMediaTrackChangeListener();
    @Nullable
    private PlayerView playerView;

    @Nullable
    private LogoHandler logoHandler;

    /**
     * Static, so one executor is shared by every instance; each callback subscribed in attach is
     * delivered through it.
     */
    private static final Executor uiExecutor = new MainThreadExecutor();

    VelbedexPlayerAndroid(
            Context context,
            PlayerFragment playerFragment,
            String playerId,
            int defaultAppId,
            String defaultPlayerSdkKey,
            @Nullable String defaultCustomUmsHost) {
        // With PlayerConfig.USE_FIXED_APP_ID set, the given app id is replaced by FIXED_APP_ID and
        // the custom UMS host is dropped on the next line; otherwise both come from the factory.
        this.appId = PlayerConfig.USE_FIXED_APP_ID ? PlayerConfig.FIXED_APP_ID : defaultAppId;
        this.customUmsHost = PlayerConfig.USE_FIXED_APP_ID ? null : defaultCustomUmsHost;
        this.playerSdkKey = defaultPlayerSdkKey;
        this.playerId = playerId;
        this.context = context;
        this.playerFragment = playerFragment;
    }

    @Override
    public final void initWithContent(final ContentDescriptor contentDescriptor) {
        // A null module makes the two-argument form choose the default MediaPlayerModuleAndroid.
        initWithContent(contentDescriptor, null);
    }

    @Override
    public final void initWithContent(final ContentDescriptor contentDescriptor, @Nullable final MediaPlayerModule mediaPlayerModule) {
        // Drops subscriptions from an earlier attach and detaches any player already held for this
        // id; detach skips the fragment call when nothing is initialized yet, so a first init
        // passes.
        detach();
        final MediaPlayerModuleBase activePlayer;

        if (mediaPlayerModule == null) {
            activePlayer = new MediaPlayerModuleAndroid(context);
        } else {
            // A supplied module must extend MediaPlayerModuleBase and report a ViewGroup subtype
            // as its view type, because attach casts the PlayerView to ViewGroup; a module
            // reporting SurfaceView, a View but not a ViewGroup, is rejected here.
            if (mediaPlayerModule instanceof MediaPlayerModuleBase && ViewGroup.class.isAssignableFrom(mediaPlayerModule.getSupportedPlayerViewType())) {
                activePlayer = (MediaPlayerModuleBase) mediaPlayerModule;
            } else {
                throw new IllegalStateException(String.format(
                        "This player does not support the provided media player plugin: %s. " +
                                "Please provide a supported one or use the default.",
                        mediaPlayerModule.getClass())
                );
            }
        }

        // The fragment keeps the player under playerId; choreographer and
        // getPersistedPlayerInstance find it again by that id.
        this.playerFragment.initPlayer(
                playerId,
                context,
                appId,
                playerSdkKey,
                contentDescriptor,
                activePlayer,
                customUmsHost
        );
    }

    @Override
    public final void setPassword(@Nullable String password) {
        // Each control call runs this guard first, so use before initWithContent raises
        // IllegalStateException instead of reaching the fragment.
        checkInitState();
        playerFragment.choreographer(playerId).setPassword(password);
    }

    @Override
    public final void setBirthDate(@Nullable Calendar calendar) {
        checkInitState();
        // Only the calendar's date fields are kept in the LocalDate, so time of day is dropped; a
        // null calendar is passed on as null.
        playerFragment.choreographer(playerId).setBirthDate(calendar == null ? null : LocalDate.fromCalendarFields(calendar));
    }

    @Override
    public final void setHash(@Nullable String hash) {
        checkInitState();
        playerFragment.choreographer(playerId).setHash(hash);
    }

    @Override
    public final void setPlayerView(@Nullable PlayerView playerView) {
        // getMediaPlayerPlugin runs checkInitState, so this throws before initWithContent even
        // when clearing the view with null.
        MediaPlayerModule mediaPlayerPlugin = getMediaPlayerPlugin();
        Class<?> supportedType = mediaPlayerPlugin.getSupportedPlayerViewType();
        if (playerView != null) {
            // Accepts the plugin's supported view class or any subclass of it.
            if (supportedType.isAssignableFrom(playerView.getClass())) {
                this.playerView = playerView;
                // The view is cast to View to look up the layout under R.id.playersdk_logo_layout,
                // and a new LogoHandler is built on whatever that lookup returns.
                LogoLayout logoImageViewLayout = (LogoLayout) ((View) playerView).findViewById(R.id.playersdk_logo_layout);
                this.logoHandler = new LogoHandler(logoImageViewLayout);
            } else {
                throw new IllegalStateException(String.format(Locale.ENGLISH,
                        "Provided PlayerView: %s is not compatible. Use %s here when MediaPlayerModule is %s.",
                        playerView.getClass(), supportedType, mediaPlayerPlugin.getClass())
                );
            }
        } else {
            // With both cleared, the next attach subscribes neither video size nor logos.
            this.playerView = null;
            this.logoHandler = null;
        }
    }

    @Override
    public final void setLogoClickListener(@Nullable LogoClickListener logoClickListener) {
        // Null restores a default; the listener only reaches the logo handler at the next attach.
        this.logoClickListener = MoreObjects.firstNonNull(logoClickListener, new DefaultLogoClickListener());
    }

    public final void setSessionId(@Nullable String sessionId) {
        checkInitState();
        playerFragment.choreographer(playerId).setSessionId(sessionId);
    }

    @Override
    public final void setPlayerListener(final PlayerListener playerListener) {
        // Null is rejected with a NullPointerException instead of falling back, since attach
        // demands a non-default player listener.
        this.playerListener = Preconditions.checkNotNull(playerListener);
    }

    @Override
    public final void setErrorListener(final ErrorListener errorListener) {
        this.errorListener = Preconditions.checkNotNull(errorListener);
    }

    public final void setPrivatePlayerApiListener(ErrorReporter errorReporter) {
        // Null is rejected; the reporter replaces the one attach would otherwise build from
        // errorListener.
        this.privatePlayerApiListener = Preconditions.checkNotNull(errorReporter);
    }

    @Override
    public final void setProgressListener(@Nullable ProgressListener progressListener) {
        // Null falls back to a default. Subscriptions read this field at each event, so a
        // replacement takes effect without a new attach.
        this.progressListener = MoreObjects.firstNonNull(progressListener, new DefaultProgressListener());
    }

    @Override
    public final void setViewerCountListener(@Nullable ViewerCountListener viewerCountListener) {
        this.viewerCountListener = MoreObjects.firstNonNull(viewerCountListener, new DefaultViewerCountListener());
    }

    @Override
    public final void setMetaDataListener(final MetaDataListener metaDataListener) {
        // The parameter is not marked nullable, but null still falls back to a default.
        this.metaDataListener = MoreObjects.firstNonNull(metaDataListener, new DefaultMetaDataListener());
    }

    @Override
    public final void setBufferingListener(final BufferingListener bufferingListener) {
        this.bufferingListener = MoreObjects.firstNonNull(bufferingListener, new DefaultBufferingListener());
    }

    @Override
    public final void setMediaTracksChangeListener(final MediaTrackChangeListener mediaTrackChangeListener) {
        this.mediaTrackChangeListener = MoreObjects.firstNonNull(mediaTrackChangeListener, new DefaultMediaTrackChangeListener());
    }

    @Override
    public final boolean isInitialized() {

        // Only the fragment is asked; this object keeps no initialized flag of its own.
        return playerFragment.isInitialized(this.playerId);
    }

    @Override
    public final void connect() {
        checkInitState();

        playerFragment.choreographer(playerId).connect();
    }

    @Override
    public final void play() {
        checkInitState();
        playerFragment.choreographer(playerId).play();

    }

    @Override
    public final void pause() {
        checkInitState();
        playerFragment.choreographer(playerId).pause();
    }

    @Override
    public final void seek(final long timeInMs) {
        checkInitState();
        // The time goes on unchanged in milliseconds, so 90000 asks for 1:30.
        playerFragment.choreographer(playerId).seek(timeInMs);
    }

    @Override
    public final void stop() {
        checkInitState();
        playerFragment.choreographer(playerId).stop();
    }

    @Override
    public final void disconnect() {
        checkInitState();
        playerFragment.choreographer(playerId).disconnect();
    }

    @Override
    public final void clearError() {
        checkInitState();
        playerFragment.choreographer(playerId).clearError();
    }

    @Override
    public final void mute() {
        checkInitState();
        playerFragment.choreographer(playerId).mute();
    }

    @Override
    public final void unMute() {
        checkInitState();
        playerFragment.choreographer(playerId).unMute();
    }

    @Override
    public final void selectTrackForRenderer(MediaTrack track, @Nullable int[] rendererIndices) {
        checkInitState();
        // rendererIndices may be null and is passed on as is.
        playerFragment.choreographer(playerId).selectTrackForRenderer(track, rendererIndices);
    }

    @Override
    public final void selectDefaultTrack(MediaTrack.TrackType trackType) {
        checkInitState();
        playerFragment.choreographer(playerId).selectDefaultTrack(trackType);
    }

    @Override
    public final void disableRenderer(MediaTrack.TrackType trackType) {
        checkInitState();
        playerFragment.choreographer(playerId).disableRenderer(trackType);
    }

    @Override
    public final MediaPlayerModule getMediaPlayerPlugin() {
        checkInitState();
        // Returns the module stored with the fragment's instance, whichever one initWithContent
        // chose, the default included.
        return playerFragment.getPersistedPlayerInstance(playerId).playerModule;
    }

    @Override
    public final void attach() {
        checkInitState();
        // Initialization is checked before the listeners, so an uninitialized player reports that
        // first.
        failIfNoMandatoryListeners();

        // The private reporter wins when set; otherwise a new ErrorReporter wraps the current
        // errorListener.
        final ErrorReporter errorReporter = MoreObjects.firstNonNull(privatePlayerApiListener, new ErrorReporter(errorListener));
        // The dispatchers capture the current player and error listeners, so later
        // setPlayerListener or setErrorListener calls reach events only after a new attach.
        final PlayerEventDispatcher playStateHandler = new PlayerEventDispatcher(playerListener);
        final ErrorDispatcher errorStateHandler = new ErrorDispatcher(errorListener, errorReporter);
        // Each field of this state object is an observable subscribed below.
        PlayerController.PlayerState state = playerFragment.choreographer(playerId).state;
        binder.subscribe(state.playerState, new Listener<PlayerEvent>() {
            @Override
            public void onChange(PlayerEvent state) {
                // The event picks the callback itself by dispatching into the handler.
                state.dispatchTo(playStateHandler);
            }
        }, uiExecutor);
        binder.subscribe(state.streamState, new Listener<ErrorEvent>() {
            @Override
            public void onChange(ErrorEvent state) {
                state.dispatchTo(errorStateHandler);
            }
        }, uiExecutor);
        binder.subscribe(state.viewerCount, new Listener<Optional<Long>>() {
            @Override
            public void onChange(Optional<Long> state) {
                // A present count goes out as a number, for example Optional.of(42L) calls
                // onCurrentViewersUpdated(42); absent calls the disabled callback.
                if (state.isPresent()) {
                    viewerCountListener.onCurrentViewersUpdated(state.get());
                } else {
                    viewerCountListener.onCurrentViewersDisabled();
                }
            }
        }, uiExecutor);
        binder.subscribe(state.allViewerCount, new Listener<Optional<Long>>() {
            @Override
            public void onChange(Optional<Long> state) {
                if (state.isPresent()) {
                    // Same mapping as the current viewer count, for total viewers.
                    viewerCountListener.onTotalViewersUpdated(state.get());
                } else {
                    viewerCountListener.onTotalViewersDisabled();
                }
            }
        }, uiExecutor);
        binder.subscribe(state.metaData, new Listener<Optional<MetaData>>() {
            @Override
            public void onChange(Optional<MetaData> state) {
                // Absent metadata gives no callback, so the listener's last metadata stays in
                // effect.
                if (state.isPresent()) {
                    metaDataListener.onMetaData(state.get());
                }
            }
        }, uiExecutor);
        binder.subscribe(state.chatData, new Listener<Optional<ChatAndSocialStreamData>>() {
            @Override
            public void onChange(Optional<ChatAndSocialStreamData> state) {
                if (state.isPresent()) {
                    metaDataListener.onChatAndSocialStreamData(state.get());
                } else {
                    metaDataListener.onChatAndSocialStreamDisabled();
                }
            }
        }, uiExecutor);
        binder.subscribe(state.playbackPosition, new Listener<Duration>() {
            @Override
            public void onChange(Duration state) {
                // Duration converted to milliseconds, so 2.5 seconds arrives as 2500.
                progressListener.onPositionUpdated(state.getMillis());
            }
        }, uiExecutor);
        binder.subscribe(state.seekableDuration, new Listener<Optional<Duration>>() {
            @Override
            public void onChange(Optional<Duration> state) {
                // A present two-minute duration calls onDurationUpdated(120000); absent calls
                // onDurationDisabled.
                if (state.isPresent()) {
                    progressListener.onDurationUpdated(state.get().getMillis());
                } else {
                    progressListener.onDurationDisabled();
                }
            }
        }, uiExecutor);
        binder.subscribe(state.connected, new Listener<Boolean>() {
            @Override
            public void onChange(Boolean state) {
                if (state) {
                    bufferingListener.onBufferingStarted();
                } else {
                    bufferingListener.onBufferingStopped();
                }
            }
        }, uiExecutor);
        binder.subscribe(state.loading, new Listener<Boolean>() {
            @Override
            public void onChange(Boolean state) {
                if (state) {
                    progressListener.onCompleted();
                }

            }
        }, uiExecutor);
        binder.subscribe(state.trackGroups, new Listener<Optional<MediaTrackGroupHolder>>() {
            @Override
            public void onChange(Optional<MediaTrackGroupHolder> state) {
                // Absent track groups give no callback.
                if (state.isPresent()) {
                    mediaTrackChangeListener.onMediaTracksChanged(state.get());
                }
            }
        }, uiExecutor);
        binder.subscribe(state.videoTrack, new Listener<Optional<MediaTrackSelection>>() {
            @Override
            public void onChange(Optional<MediaTrackSelection> state) {
                // orNull hands an absent selection to the listener as null, unlike track groups
                // and format, which are skipped when absent.
                mediaTrackChangeListener.onVideoTrackSelectionChanged(state.orNull());
            }
        }, uiExecutor);
        binder.subscribe(state.audioTrack, new Listener<Optional<MediaTrackSelection>>() {
            @Override
            public void onChange(Optional<MediaTrackSelection> state) {
                mediaTrackChangeListener.onAudioTrackSelectionChanged(state.orNull());
            }
        }, uiExecutor);
        binder.subscribe(state.textTrack, new Listener<Optional<MediaTrackSelection>>() {
            @Override
            public void onChange(Optional<MediaTrackSelection> state) {
                mediaTrackChangeListener.onTextTrackSelectionChanged(state.orNull());
            }
        }, uiExecutor);
        binder.subscribe(state.adaptiveFormat, new Listener<Optional<MediaFormat>>() {
            @Override
            public void onChange(Optional<MediaFormat> state) {
                // Absent format gives no callback.
                if (state.isPresent()) {
                    mediaTrackChangeListener.onVideoFormatChanged(state.get());
                }
            }
        }, uiExecutor);
        // View updates are only subscribed if a view was set before this attach. The fragment's
        // player instance is given the same ViewGroup. The view and logo handler are kept as they
        // are now, since setPlayerView changes them only for the next attach.
        final PlayerView playerView = this.playerView;
        final LogoHandler logoHandler = this.logoHandler;
        if (playerView != null) {
            playerFragment.getPersistedPlayerInstance(this.playerId).setViewGroup((ViewGroup) playerView);
            binder.subscribe(state.videoSize, new Listener<Optional<VideoSize>>() {
                @Override
                public void onChange(Optional<VideoSize> state) {
                    if (state.isPresent()) {
                        VideoSize videoSize = state.get();
                        // The aspect ratio comes from the reported video size; an absent size
                        // resets it.
                        playerView.setAspectRatio(videoSize.getAspectRatio());
                    } else {
                        playerView.resetAspectRatio();
                    }
                }
            }, uiExecutor);
        }
        if (logoHandler != null) {
            // The logo click listener is handed over now; the logo Optional is passed whole,
            // absent included, for the handler to act on.
            logoHandler.setLogoClickListener(logoClickListener);
            binder.subscribe(state.logos, new Listener<Optional<List<InboundUmsMessage.Logo>>>() {
                @Override
                public void onChange(Optional<List<InboundUmsMessage.Logo>> state) {
                    logoHandler.updateLogos(state);
                }
            }, uiExecutor);
        }
    }

    private void failIfNoMandatoryListeners() {
        // Checked by type, so passing a DefaultPlayerListener explicitly also fails; the player
        // listener is checked first, so only the first missing one is reported.
        if (this.playerListener instanceof DefaultPlayerListener) {
            String msg = String.format(Locale.US,
                    "No %s has been set! Did you call void setPlayerListener(PlayerListener listener)?",
                    PlayerListener.class.getSimpleName());

            throw new IllegalStateException(msg);
        }

        if (this.errorListener instanceof DefaultErrorListener) {
            String msg = String.format(Locale.US,
                    "No %s has been set! Did you call void setErrorListener(ErrorListener listener)?",
                    ErrorListener.class.getSimpleName());

            throw new IllegalStateException(msg);
        }
    }

    @Override
    public final void detach() {
        // The guard lets detach run before initialization, which initWithContent relies on; the
        // unsubscribe below runs either way.
        if (isInitialized()) {
            playerFragment.detach(this.playerId);
        }
        binder.unsubscribe();
    }

    @Override
    public final void destroy() {
        // Unlike detach, this throws when the player is not initialized.
        checkInitState();

        playerFragment.destroy(this.playerId);
    }

    private void checkInitState() {
        if (!isInitialized()) {
            throw new IllegalStateException("Player is not initialized, did you call: void initWithContent(ContentDescriptor contentDescriptor)?");
        }
    }
}
