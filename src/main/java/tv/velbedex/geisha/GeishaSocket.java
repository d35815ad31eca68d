/*
 * Wraps a WebSocketClient that is built once in the constructor, passing its open, close, failure
 * and text-message events on to the given Callback. The connect, send and close methods hand
 * straight through to that client.
 */
package tv.velbedex.geisha;

import java.net.URI;

/**
 * The websocket the UMS transport talks through: a WebSocketClient whose callbacks are the
 * transport's.
 */
public class GeishaSocket {

    /**
     * The receiver of socket events. The adapter below calls it from the client's listener
     * methods.
     */
    public interface Callback {
        void onMessage(String message);

        void onOpen();

        void onClose(int code, String reason);

        void onError(Exception error);

        void onBinaryMessage();
    }

    private final WebSocketClient client;

    public GeishaSocket(URI url, URI origin, String userAgent, final Callback callback) {
        client = new WebSocketClient(url, origin, userAgent, new WebSocketClient.WebSocketListener() {
            @Override
            public void onOpen() {
                callback.onOpen();
            }

            @Override
            public void onClose(int code, String reason) {
                callback.onClose(code, reason);
            }

            // A failure of the client reaches the callback as onError, with the same exception.
            @Override
            public void onFailure(Exception e) {
                callback.onError(e);
            }

            @Override
            public void onMessage(String text) {
                callback.onMessage(text);
            }

            // Pongs go no further: the callback has no method for them.
            @Override
            public void onPong() {
            }
        });
    }

    public void connect() {
        client.connect();
    }

    public void send(String message) {
        client.send(message);
    }

    public void close() {
        client.close();
    }
}
