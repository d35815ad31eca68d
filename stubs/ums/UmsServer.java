package ums;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the UMS server (it can't be had here): a websocket server (wss, with the key and
 * certificate of a keystore) at /1/streaming on this machine. The connect message carries the
 * player SDK key, and the server's check of that key is a licence check: this stand-in refuses
 * every connect with the playerSdkLock reject and closes. It answers nothing else; what it
 * receives, and the pongs to its pings, are kept for those who ask.
 * Run: java ums.UmsServer keystore.p12 password [port]
 */
public class UmsServer extends WebSocketServer {

    public static final String PATH = "/1/streaming";

    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<WebSocket> pongs = new CopyOnWriteArrayList<>();

    public UmsServer(String keystore, String password, int port) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
    }

    /** The text messages received, in order. */
    public List<String> received() {
        return received;
    }

    /** How many pongs have answered the pings sent. */
    public int pongs() {
        return pongs.size();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        if (!PATH.equals(handshake.getResourceDescriptor().replaceAll("\\?.*", ""))) {
            connection.close(1008, "No such path");
        }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        received.add(message);
        String cmd;
        try {
            cmd = new JSONObject(message).optString("cmd");
        } catch (JSONException e) {
            connection.close(1003, "Not a UMS message");
            return;
        }
        if ("connect".equals(cmd)) {
            try {
                JSONObject reason = new JSONObject().put("errorMessage", "The player SDK key is not valid");
                connection.send(new JSONObject().put("cmd", "reject")
                        .put("args", new JSONArray().put(new JSONObject().put("playerSdkLock", reason))).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            connection.close(1000, "Rejected");
        }
    }

    @Override
    public void onWebsocketPong(WebSocket connection, Framedata pong) {
        pongs.add(connection);
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket connection, Exception error) {
    }

    @Override
    public void onStart() {
    }

    public static void main(String[] args) throws Exception {
        UmsServer server = new UmsServer(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 8443);
        server.start();
        System.out.println("UMS stand-in at wss://127.0.0.1:" + server.getPort() + PATH);
    }
}
