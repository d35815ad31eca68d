package ng.gov.von;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.TextView;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.content.ContentType;
import tv.velbedex.player.android.PlayerView;
import tv.velbedex.player.android.VelbedexPlayerFactory;
import tv.velbedex.player.api.ErrorListener;
import tv.velbedex.player.api.PlayerListener;
import tv.velbedex.player.api.VelbedexPlayer;

/**
 * The live video screen a type-6 push opens: the broadcaster's live channel in the player SDK's
 * PlayerView, with the player's state and the error it reports beneath it.
 */
public class VideoActivity extends AppCompatActivity {

    private static final String PLAYER_ID = "von-live";

    private VelbedexPlayer player;
    private TextView status;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        status = findViewById(R.id.video_status);
        error = findViewById(R.id.video_error);
        String channel = getString(R.string.velbedex_channel_id);

        player = new VelbedexPlayerFactory(getString(R.string.velbedex_sdk_key), this).createVelbedexPlayer(PLAYER_ID);
        player.initWithContent(new ContentDescriptor(ContentType.LIVE, TextUtils.isEmpty(channel) ? 0 : Long.parseLong(channel)));
        player.setPlayerView((PlayerView) findViewById(R.id.video_player_view));
        player.setPlayerListener(new PlayerListener() {
            @Override public void onInitialized() { show("Starting…"); }
            @Override public void onStopped() { show("Stopped"); }
            @Override public void onContentReady() { show("Ready"); }
            @Override public void onPlaying() { show("Live"); }
            @Override public void onPaused() { show("Paused"); }
            @Override public void onWaitingForContent() { show("Waiting for the broadcast…"); }
        });
        player.setErrorListener(new ErrorListener() {
            @Override public void onNoSuchContent() { showError("This channel does not exist"); }
            @Override public void onContentNotPlayable() { showError("The broadcast can't be played"); }
            @Override public void onPasswordLock() { showError("This broadcast needs a password"); }
            @Override public void onAgeLock() { showError("This broadcast is age restricted"); }
            @Override public void onHashLock() { showError("This broadcast is restricted"); }
            @Override public void onGeoLock() { showError("This broadcast is not available in your region"); }
            @Override public void onRestricted() { showError("This broadcast is restricted"); }
            @Override public void onInvalidApiKey() { showError("The player key is not valid"); }
            @Override public void onViewerHourLimitLock() { showError("The viewing limit has been reached"); }
            @Override public void onConnectionError() { showError("Could not connect to the broadcast"); }
            @Override public void onUnknownError() { showError("Something went wrong"); }
        });
    }

    private void show(String text) {
        status.setText(text);
    }

    private void showError(String text) {
        error.setText(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        player.attach();
        player.connect();
    }

    /** The SDK's fragment disconnects the player in the background and destroys it with the activity. */
    @Override
    protected void onStop() {
        player.detach();
        super.onStop();
    }
}
