package tv.velbedex.geisha;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ProtocolException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.velbedex.shadow.okio.BufferedSource;

/**
 * The websocket frame codec of RFC 6455 for WebSocketClient: it reads the server's frames and
 * hands their messages to the client, answers pings, and makes the client's frames, masked as a
 * client's must be.
 */
final class HybiParser {
    private static final Logger logger = LoggerFactory.getLogger(HybiParser.class);

    static final int OP_CONTINUATION = 0x0;
    static final int OP_TEXT = 0x1;
    static final int OP_BINARY = 0x2;
    static final int OP_CLOSE = 0x8;
    static final int OP_PING = 0x9;
    static final int OP_PONG = 0xA;

    private static final int CLOSE_NORMAL = 1000;

    private final WebSocketClient client;
    private final SecureRandom random = new SecureRandom();
    /** Set once a close frame is sent: the socket's end is then no failure. */
    private volatile boolean closing;

    HybiParser(WebSocketClient client) {
        this.client = client;
    }

    /**
     * Reads frames until the server closes the websocket or the socket ends. A message may come
     * in several frames; control frames may stand between them.
     */
    void start(BufferedSource source) throws IOException {
        ByteArrayOutputStream message = null;
        int messageOpcode = OP_TEXT;
        try {
            while (true) {
                int first;
                try {
                    first = source.readByte() & 0xFF;
                } catch (EOFException e) {
                    // after the client's own close the socket's end is expected
                    if (!closing) {
                        client.onReaderEof();
                    }
                    return;
                }
                int second = source.readByte() & 0xFF;
                boolean fin = (first & 0x80) != 0;
                int opcode = first & 0x0F;
                long length = second & 0x7F;
                if (length == 126) {
                    length = source.readShort() & 0xFFFF;
                } else if (length == 127) {
                    length = source.readLong();
                }
                byte[] mask = (second & 0x80) != 0 ? source.readByteArray(4) : null;
                byte[] payload = source.readByteArray(length);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                switch (opcode) {
                    case OP_TEXT:
                    case OP_BINARY:
                        messageOpcode = opcode;
                        message = new ByteArrayOutputStream();
                        // fall through: the first frame of a message
                    case OP_CONTINUATION:
                        if (message == null) {
                            throw new ProtocolException("A continuation frame without a message");
                        }
                        message.write(payload);
                        if (fin) {
                            deliver(messageOpcode, message.toByteArray());
                            message = null;
                        }
                        break;
                    case OP_PING:
                        client.sendFrame(frame(OP_PONG, payload));
                        break;
                    case OP_PONG:
                        client.handlePong(payload);
                        break;
                    case OP_CLOSE:
                        // the server's answer to the client's close ends nothing more: the client
                        // is closing the socket already
                        if (!closing) {
                            closing = true;
                            client.sendFrame(frame(OP_CLOSE, payload.length >= 2 ? new byte[]{payload[0], payload[1]} : new byte[0]));
                            client.onPeerClose();
                        }
                        return;
                    default:
                        throw new ProtocolException("Unknown websocket opcode " + opcode);
                }
            }
        } catch (IOException e) {
            // the socket ends under the reader once the client has closed it
            if (!closing) {
                throw e;
            }
        }
    }

    /** Sends the close frame that starts the client's close. */
    void close() {
        closing = true;
        client.sendFrame(frame(OP_CLOSE, new byte[]{(byte) (CLOSE_NORMAL >> 8), (byte) CLOSE_NORMAL}));
    }

    /** A text message's frame. */
    byte[] frame(String text) {
        return frame(OP_TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    private void deliver(int opcode, byte[] message) {
        if (opcode == OP_TEXT) {
            client.onTextMessage(new String(message, StandardCharsets.UTF_8));
        } else {
            logger.warn("Ignored a binary message of {} bytes", message.length);
        }
    }

    /** One final frame, masked with a new random key. */
    byte[] frame(int opcode, byte[] payload) {
        int headerLength = 2 + (payload.length < 126 ? 0 : payload.length <= 0xFFFF ? 2 : 8) + 4;
        byte[] frame = new byte[headerLength + payload.length];
        frame[0] = (byte) (0x80 | opcode);
        int offset;
        if (payload.length < 126) {
            frame[1] = (byte) (0x80 | payload.length);
            offset = 2;
        } else if (payload.length <= 0xFFFF) {
            frame[1] = (byte) (0x80 | 126);
            frame[2] = (byte) (payload.length >> 8);
            frame[3] = (byte) payload.length;
            offset = 4;
        } else {
            frame[1] = (byte) (0x80 | 127);
            for (int i = 0; i < 8; i++) {
                frame[2 + i] = (byte) ((long) payload.length >> (8 * (7 - i)));
            }
            offset = 10;
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        System.arraycopy(mask, 0, frame, offset, 4);
        offset += 4;
        for (int i = 0; i < payload.length; i++) {
            frame[offset + i] = (byte) (payload[i] ^ mask[i % 4]);
        }
        return frame;
    }
}
