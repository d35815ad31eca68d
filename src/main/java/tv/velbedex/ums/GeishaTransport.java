/*
 * Adapts a GeishaSocket to the UmsConnection interface. withUrl turns a host into a wss URL and
 * keeps it; setListener opens a new socket to that URL, whose callback parses each text frame with
 * the shared codec and hands the message, or the parse failure, to the listener. On open the
 * listener first gets a MessageSender, then the open notice. Socket errors become onReconnect, and
 * binary frames are only logged.
 */
package tv.velbedex.ums;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import quince.Either;

import tv.velbedex.geisha.GeishaSocket;
import tv.velbedex.ums.json.UmsMessageCodec;

public class GeishaTransport implements UmsConnection {

    private static final Logger log = LoggerFactory.getLogger(GeishaTransport.class);
    /**
     * volatile so a URL written by withUrl is visible to setListener on any thread.
     */
    private volatile String url;
    private final UmsMessageCodec codec;
    private GeishaSocket socket;
    private final String appId;

    public GeishaTransport(final String appId) {
        super();
        codec = new UmsMessageCodec();
        // An empty appId is turned into null, so both null and empty fail here with
        // NullPointerException.
        this.appId = Preconditions.checkNotNull(Strings.emptyToNull(appId));
        // Gives the transport a URL from the start, so setListener works even if withUrl is never
        // called.
        withUrl(UmsDefaults.DEFAULT_HOST);
    }

    @Override
    public final void setListener(final UmsConnection.Listener listener) {
        // url is read once, so a later withUrl only affects the next socket.
        // Each call replaces the socket. The previous one is not closed here.
        socket = new GeishaSocket(URI.create(url), UmsDefaults.PLAYER_SDK_URI, appId, new GeishaSocket.Callback() {
            @Override
            public final void onMessage(String message) {
                final Either<Exception, InboundUmsMessage> parsed = codec.parse(message);
                if (parsed.isRight()) {
                    listener.onMessage(parsed.right());
                } else {
                    listener.onError(message, parsed.left());
                }
            }

            @Override
            public final void onOpen() {
                // The handle comes before onOpen, so the listener can already send when it hears
                // the socket is open; UmsClient sends Connect here.
                listener.onEvent(new MessageSender());
                listener.onOpen();
            }

            @Override
            public final void onClose(int code, String reason) {
                Integer.valueOf(0);
                listener.onClose();
            }

            @Override
            public final void onError(Exception error) {
                log.error("geisha error reason: {}", error.getMessage(), error);
                // A socket error is not passed on as an error; the listener decides how to
                // reconnect.
                listener.onReconnect();
            }

            @Override
            public final void onBinaryMessage() {
                log.warn("IGNORED a received byte data package!");
            }
        });
        socket.connect();
    }

    @Override
    public final UmsConnection withUrl(final String host) {
        url = UmsDefaults.wssUrl(host);
        return this;
    }

    final class MessageSender implements UmsConnectionHandle {
        private GeishaTransport client;

        private MessageSender() {
            super();
            client = GeishaTransport.this;
        }

        @Override
        public final void send(OutboundUmsMessage message) {
            // Reads client.socket on each call, so after setListener replaces the socket this
            // sender writes to the new one.
            String text = client.codec.serialize(message).toString();
            client.socket.send(text);
        }

        @Override
        public final void close() {
            client.socket.close();
        }
    }
}
