package tv.velbedex.player;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.ums.OutboundUmsMessage;
import tv.velbedex.ums.RequestIdBuilder;
import tv.velbedex.ums.UmsClient;
import tv.velbedex.ums.UmsClientFactory;
import tv.velbedex.ums.UmsConfig;
import tv.velbedex.ums.UmsConnection;
import tv.velbedex.ums.UmsConnectionHandle;
import tv.velbedex.ums.json.UmsMessageCodec;

/**
 * Tests behind the licence check: the UMS side of a session whose connect the server accepted.
 * The client's connection is this one; the test says what the server sends, and reads what the
 * client sent.
 */
public final class AcceptedUms extends UmsClientFactory {

    static final String ACCEPT = "{\"cmd\":\"accept\",\"args\":[]}";

    final List<String> sent = new CopyOnWriteArrayList<>();
    /** The hosts the client was pointed at, in order. */
    final List<String> urls = new CopyOnWriteArrayList<>();
    private final UmsMessageCodec codec = new UmsMessageCodec();
    private volatile UmsConnection.Listener listener;

    public AcceptedUms() {
        super("test-agent");
    }

    @Override
    public UmsClient createClient(ContentDescriptor content, RequestIdBuilder requestIds, UmsConfig config,
                                  UmsClient.StateListener stateListener) {
        try {
            Constructor<UmsClient> client = UmsClient.class.getDeclaredConstructor(UmsConnection.class,
                    RequestIdBuilder.class, UmsConfig.class, ContentDescriptor.class, UmsClient.StateListener.class);
            client.setAccessible(true);
            return client.newInstance(new Connection(), requestIds, config, content, stateListener);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The server sends this message. */
    void receive(String json) {
        listener.onMessage(codec.parse(json).right());
    }

    /** The messages the client sent whose command is this one. */
    long sentCount(String cmd) {
        return sent.stream().filter(m -> m.startsWith("{\"cmd\":\"" + cmd + "\"")).count();
    }

    private final class Connection implements UmsConnection, UmsConnectionHandle {
        @Override
        public UmsConnection withUrl(String url) {
            urls.add(url);
            return this;
        }

        @Override
        public void setListener(UmsConnection.Listener listener) {
            AcceptedUms.this.listener = listener;
            listener.onEvent(this);
            listener.onOpen();
        }

        @Override
        public void send(OutboundUmsMessage message) {
            sent.add(codec.serialize(message).toString());
        }

        /** The socket's end is told later, on its own thread, as the websocket tells it. */
        @Override
        public void close() {
            final UmsConnection.Listener closing = listener;
            new Thread(closing::onClose, "AcceptedUms close").start();
        }
    }
}
