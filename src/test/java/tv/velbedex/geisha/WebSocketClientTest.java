package tv.velbedex.geisha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.junit.Test;

import tv.velbedex.ums.UmsDefaults;

/** The websocket client and its frame codec against the UMS stand-in on loopback. */
public class WebSocketClientTest {

    /**
     * Blocks up to 10 seconds for the next event and fails with "nothing came" instead of
     * returning null, so a missing callback fails here and not later.
     */
    static <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = queue.poll(10, TimeUnit.SECONDS);
        if (item == null) {
            throw new AssertionError("nothing came");
        }
        return item;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times 50 ms, about 10 seconds, then asserts the condition once more so
        // that a timeout fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void textGoesBothWaysPingsAreAnsweredAndTheClientCloses() throws Exception {
        try (UmsStandIn standIn = new UmsStandIn()) {
            final BlockingQueue<String> events = new LinkedBlockingQueue<>();
            WebSocketClient client = new WebSocketClient(URI.create(standIn.url()), UmsDefaults.PLAYER_SDK_URI, "test-agent",
                    new WebSocketClient.WebSocketListener() {
                        @Override public void onOpen() { events.add("open"); }
                        @Override public void onClose(int code, String reason) { events.add("close " + reason); }
                        @Override public void onFailure(Exception e) { events.add("failure " + e); }
                        @Override public void onMessage(String text) { events.add("message " + text); }
                        @Override public void onPong() { events.add("pong"); }
                    });
            client.connect();
            assertEquals("open", next(events));

            // 70000 characters push the message past 65535 bytes, so it needs a frame with the
            // 64-bit payload length and not the 16-bit one the short message uses.
            String longText = "{\"cmd\":\"hello\",\"pad\":\"" + new String(new char[70000]).replace('\0', 'x') + "\"}";
            client.send("{\"cmd\":\"hello\"}");
            client.send(longText);
            // The server's list of texts it got, read again on each poll as messages arrive.
            final List<String> received = standIn.server.received();
            waitFor(() -> received.size() == 2);
            assertEquals("{\"cmd\":\"hello\"}", received.get(0));
            assertEquals(longText, received.get(1));

            WebSocket connection = standIn.server.getConnections().iterator().next();
            connection.send("from the server");
            assertEquals("message from the server", next(events));
            connection.sendPing();
            // The client answers the ping by itself; the server counting one pong shows it. No
            // event is queued, since onPong is for pongs the client receives.
            waitFor(() -> standIn.server.pongs() == 1);

            client.close();
            // The client's own close reason comes back through onClose; the empty queue afterwards
            // shows that no failure or other event was reported.
            assertEquals("close Client requested close", next(events));
            waitFor(() -> !connection.isOpen());
            assertTrue(events.isEmpty());
        }
    }

    @Test
    public void anUpgradeTheServerRefusesFailsAndClosesTheSocket() throws Exception {
        // A plain socket on loopback with a backlog of one, which speaks just enough HTTP to
        // refuse the upgrade.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            final BlockingQueue<String> events = new LinkedBlockingQueue<>();
            WebSocketClient client = new WebSocketClient(URI.create("ws://127.0.0.1:" + server.getLocalPort() + "/1/streaming"),
                    UmsDefaults.PLAYER_SDK_URI, "test-agent", new WebSocketClient.WebSocketListener() {
                        @Override public void onOpen() { events.add("open"); }
                        @Override public void onClose(int code, String reason) { events.add("close " + reason); }
                        @Override public void onFailure(Exception e) { events.add("failure " + e.getMessage()); }
                        @Override public void onMessage(String text) { }
                        @Override public void onPong() { }
                    });
            client.connect();
            try (Socket accepted = server.accept()) {
                accepted.setSoTimeout(10000);
                BufferedReader request = new BufferedReader(new InputStreamReader(accepted.getInputStream(), StandardCharsets.UTF_8));
                // Reads the handshake request line by line up to its blank line, so the answer is
                // sent only after the whole request arrived.
                while (!request.readLine().isEmpty()) {
                    // the handshake's request, to its blank line
                }
                accepted.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                // The failure message carries the status code and its reason phrase, here 403 and
                // Forbidden.
                assertEquals("failure bad http status: 403 (Forbidden)", next(events));
                // read returning -1 shows the client closed its end of the socket after failing.
                assertEquals(-1, request.read());
            }
        }
    }
}
