/*
 * Shared setup for the player tests. It gives the app package a signature, registers an MP3
 * decoder with Robolectric, and serves a silent MP3 stream and a logo from an HTTP server on a
 * free loopback port. Each stream request is logged in requests and answered with the status held
 * in answers. connectedPlayer builds an activity and a player and swaps the fragment's UMS client
 * factory for ums by reflection. It records every listener callback in heard and returns once the
 * player reports waiting, so subclasses then drive the session by feeding ums messages.
 */
package tv.velbedex.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaFormat;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ng.gov.von.Device;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.content.ContentType;
import tv.velbedex.player.android.PlayerView;
import tv.velbedex.player.android.VelbedexPlayerFactory;
import tv.velbedex.player.android.internal.player.PlayerFragment;
import tv.velbedex.player.api.BufferingListener;
import tv.velbedex.player.api.ErrorListener;
import tv.velbedex.player.api.PlayerListener;
import tv.velbedex.player.api.ProgressListener;
import tv.velbedex.player.api.VelbedexPlayer;
import tv.velbedex.ums.json.UmsMessageCodecTest;

/**
 * The player as an app uses it, behind the licence check (AcceptedUms): the session's modules
 * name a CDN with two servers and an MP3 stream, which a server on loopback serves, and the
 * device has an MP3 decoder.
 */
public abstract class PlayerOnLoopback {

    /**
     * These match the host plus path of the two sites in MODULE_INFO, which the stream handler
     * reads back from the server query parameter.
     */
    static final String FIRST = "first.example/live", SECOND = "second.example/live";

    /**
     * Created on port 0 in setUpDevice, so the system picks the port and moduleInfo reads it back.
     */
    HttpServer streams;
    /** The HTTP status each CDN server's stream answers with (200 serves it). */
    final Map<String, Integer> answers = new ConcurrentHashMap<>();
    /** method and server of each request. */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Each listener callback as a short tag; a copy-on-write list lets the tests read it while
     * callbacks add to it.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Put into the player fragment as its UMS client factory; the tests feed it server messages
     * and count what the player sends.
     */
    final AcceptedUms ums = new AcceptedUms();
    byte[] mp3;
    org.robolectric.android.controller.ActivityController<Activity> app;
    PlayerView view;

    @Before
    public void setUpDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Gives the installed package one signature, so code reading the app's signatures finds
        // exactly one.
        installed.signatures = new Signature[]{new Signature("0102030405")};
        // the device's MP3 decoder
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mpeg", 44100, 1)).build()).build());
        // The decoder copies each input buffer straight to its output, with 4096-byte buffers both
        // ways, so decoding needs no real audio.
        ShadowMediaCodec.addDecoder("test.mp3.decoder", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));

        // 120 frames, sent whole on every GET that is answered 200.
        mp3 = silentMp3(120);
        streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        streams.createContext("/live/stream.mp3", exchange -> {
            // The raw query is reparsed through a throwaway URI to decode it:
            // server=first.example%2Flive yields first.example/live.
            String server = URI.create("http://x/?" + exchange.getRequestURI().getRawQuery()).getQuery().replace("server=", "");
            requests.add(exchange.getRequestMethod() + " " + server);
            // A server with no entry answers 404.
            int status = answers.getOrDefault(server, 404);
            // A 202 holds only once: the next request to that server gets 200, modelling a stream
            // that asks for time before it can be served.
            if (status == 202) {
                answers.put(server, 200);
            }
            // Only a GET answered 200 carries the MP3; a HEAD or a failure sends headers alone,
            // and -1 tells the server there is no body.
            boolean body = status == 200 && "GET".equals(exchange.getRequestMethod());
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(status, body ? mp3.length : -1);
            if (body) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(mp3);
                }
            }
            exchange.close();
        });
        // the broadcaster's logo
        final byte[] logo = java.nio.file.Files.readAllBytes(new java.io.File("src/main/res/drawable/von_logo.png").toPath());
        streams.createContext("/logo.png", exchange -> {
            exchange.sendResponseHeaders(200, logo.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(logo);
            }
        });
        streams.start();
    }

    @After
    public void stopStreams() {
        // Stops at once, with no grace period, so the next test can bind a fresh port.
        streams.stop(0);
    }

    /** MPEG-1 layer III frames of silence: mono, 44.1 kHz, 128 kbit/s. */
    static byte[] silentMp3(int frames) {
        // Each frame takes 417 bytes: the four header bytes set below, then zeros.
        byte[] data = new byte[417 * frames];
        for (int i = 0; i < frames; i++) {
            data[417 * i] = (byte) 0xFF;
            data[417 * i + 1] = (byte) 0xFB;
            data[417 * i + 2] = (byte) 0x90;
            data[417 * i + 3] = (byte) 0xC4;
        }
        return data;
    }

    /**
     * Fills both MODULE_INFO placeholders with URLs on this test's own server port.
     */
    String moduleInfo() {
        return UmsMessageCodecTest.MODULE_INFO
                .replace("STREAM_URL", "http://127.0.0.1:" + streams.getAddress().getPort() + "/live/stream.mp3")
                .replace("LOGO_URL", "http://127.0.0.1:" + streams.getAddress().getPort() + "/logo.png");
    }

    /** A player made, given a view and listeners, attached and connected, as an app does it. */
    VelbedexPlayer connectedPlayer() throws Exception {
        return connectedPlayer(p -> { });
    }

    /** As connectedPlayer(), with more set on the player before it is attached. */
    VelbedexPlayer connectedPlayer(java.util.function.Consumer<VelbedexPlayer> more) throws Exception {
        // Runs the activity through its creation lifecycle; it is kept in app so tests can pause
        // and stop it later.
        app = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = app.get();
        VelbedexPlayer player = new VelbedexPlayerFactory("sdk-key", activity).createVelbedexPlayer("p1");
        // Runs the pending fragment transaction so the player's fragment can be found by tag
        // straight away.
        activity.getFragmentManager().executePendingTransactions();
        PlayerFragment fragment = (PlayerFragment) activity.getFragmentManager().findFragmentByTag("Velbedex-PlayerFragment-Tag");
        // Replaces the fragment's UMS client factory with ums before connect, so the session uses
        // the test's scripted messages.
        Field factory = PlayerFragment.class.getDeclaredField("umsClientFactory");
        factory.setAccessible(true);
        factory.set(fragment, ums);

        // Live content 7, which the connect sends as the media id.
        player.initWithContent(new ContentDescriptor(ContentType.LIVE, 7));
        view = new PlayerView(activity, null);
        player.setPlayerView(view);
        player.setPlayerListener(new PlayerListener() {
            @Override public void onInitialized() { heard.add("initialized"); }
            @Override public void onStopped() { heard.add("stopped"); }
            @Override public void onContentReady() { heard.add("ready"); }
            @Override public void onPlaying() { heard.add("playing"); }
            @Override public void onPaused() { heard.add("paused"); }
            @Override public void onWaitingForContent() { heard.add("waiting"); }
        });
        player.setErrorListener(new ErrorListener() {
            @Override public void onNoSuchContent() { heard.add("error noSuchContent"); }
            @Override public void onContentNotPlayable() { heard.add("error notPlayable"); }
            @Override public void onPasswordLock() { heard.add("error passwordLock"); }
            @Override public void onAgeLock() { heard.add("error ageLock"); }
            @Override public void onHashLock() { heard.add("error hashLock"); }
            @Override public void onGeoLock() { heard.add("error geoLock"); }
            @Override public void onRestricted() { heard.add("error restricted"); }
            @Override public void onInvalidApiKey() { heard.add("error invalidApiKey"); }
            @Override public void onViewerHourLimitLock() { heard.add("error viewerHourLimit"); }
            @Override public void onConnectionError() { heard.add("error connection"); }
            @Override public void onUnknownError() { heard.add("error unknown"); }
        });
        player.setProgressListener(new ProgressListener() {
            @Override public void onPositionUpdated(long positionMs) { heard.add("position"); }
            @Override public void onDurationUpdated(long durationMs) { heard.add("duration " + durationMs); }
            @Override public void onDurationDisabled() { }
            @Override public void onCompleted() { heard.add("completed"); }
        });
        player.setBufferingListener(new BufferingListener() {
            @Override public void onBufferingStarted() { heard.add("buffering"); }
            @Override public void onBufferingStopped() { }
        });
        // Per-test settings, applied before attach.
        more.accept(player);
        player.attach();
        player.connect();
        // Returns once the player reports waiting, after connect and before any server message has
        // been fed.
        Device.runUntil(() -> heard.contains("waiting"), 10000);
        return player;
    }

    void hear(String what) {
        // Waits for the exact tag, up to a 20-second limit; errors carry prefixed tags such as
        // error notPlayable.
        Device.runUntil(() -> heard.contains(what), 20000);
    }

}
