/*
 * Opens a WebSocket client connection over a plain or TLS socket on its own reader thread, sends
 * the HTTP upgrade request and checks the server's 101 reply and Sec-WebSocket-Accept value. It
 * then hands the same input source to HybiParser, which calls back into onTextMessage, handlePong,
 * onPeerClose and onReaderEof. Outgoing frames and disconnects run as tasks on one single-thread
 * executor, so they happen in the order they were submitted. The socket, sink and connected flag
 * are shared between the reader thread, the executor and callers, and lock guards their changes.
 * Results reach the caller only through WebSocketListener callbacks, so connect must succeed
 * before send has any effect.
 */
package tv.velbedex.geisha;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tv.velbedex.shadow.okio.ByteString;
import tv.velbedex.shadow.okio.BufferedSink;
import tv.velbedex.shadow.okio.BufferedSource;
import tv.velbedex.shadow.okio.Okio;

public class WebSocketClient {
    private static final Logger logger = LoggerFactory.getLogger(WebSocketClient.class.getName());
    /**
     * Guards handshake completion, frame writes, socket closing and disconnect, so a frame is
     * never written while the socket is being closed.
     */
    private final Object lock = new Object();
    private final URI uri;
    private final WebSocketListener listener;
    private final Map<String, String> extraHeaders;
    /**
     * Volatile because isConnected and close read it from any thread without taking the lock.
     */
    private volatile boolean connected;
    /**
     * The parser gets this client so it can call the package-private callbacks below.
     */
    private final HybiParser parser;
    /**
     * Assigned on the reader thread, then closed and set to null on the executor thread by
     * disconnect.
     */
    private Socket socket;
    private BufferedSink sink;
    private final URI origin;
    private final String userAgent;
    private Thread readerThread;
    private final TrustManager[] trustManagers;
    /**
     * A single worker, so frames leave in submission order and a queued disconnect runs only after
     * the frames queued before it.
     */
    private final ExecutorService executor;

    private WebSocketClient(URI uri, URI origin, String userAgent, WebSocketListener listener, Map<String, String> extraHeaders, TrustManager[] trustManagers) {
        this.uri = uri;
        this.listener = listener;
        this.extraHeaders = extraHeaders;
        connected = false;
        parser = new HybiParser(this);
        this.origin = origin;
        this.userAgent = userAgent;
        // The given trust managers are not used, so the default SSL socket factory applies
        this.trustManagers = null;
        executor = Executors.newSingleThreadExecutor();
    }

    public WebSocketClient(URI uri, URI origin, String userAgent, WebSocketListener listener) {
        // Sends no extra handshake headers.
        this(uri, origin, userAgent, listener, new HashMap(), null);
    }

    public interface WebSocketListener {
        void onOpen();

        void onClose(int code, String reason);

        void onFailure(Exception e);

        void onMessage(String text);

        void onPong();
    }

    /**
     * Returns at once; the outcome arrives through the listener. A second call is ignored while
     * the reader thread is alive, but starts a new attempt once that thread has ended.
     */
    public final void connect() {
        if (readerThread != null && readerThread.isAlive()) {
            return;
        }
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SSLContext context;
                try {
                    int port = uri.getPort() != -1 ? uri.getPort() :
                            (uri.getScheme().equals("wss") || uri.getScheme().equals("https")) ? 443 : 80;
                    SocketFactory factory;
                    if (uri.getScheme().equals("wss") || uri.getScheme().equals("https")) {
                        if (trustManagers != null && trustManagers.length != 0) {
                            context = SSLContext.getInstance("TLS");
                            context.init(null, trustManagers, null);
                            factory = context.getSocketFactory();
                        } else {
                            factory = SSLSocketFactory.getDefault();
                        }
                    } else {
                        factory = SocketFactory.getDefault();
                    }

                    socket = factory.createSocket(uri.getHost(), port);
                    sink = Okio.buffer(Okio.sink(socket));
                    // Writes time out after 5 seconds; later frames go through the same sink with
                    // this timeout.
                    sink.timeout().timeout(5L, TimeUnit.SECONDS);
                    String path = requestPath(uri);
                    sink.writeUtf8("GET " + path + " HTTP/1.1\r\n");
                    // A 16-byte key encodes to 24 Base64 characters; the server must return it
                    // hashed in Sec-WebSocket-Accept.
                    byte[] nonce = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        nonce[i] = (byte) (Math.random() * 256);
                    }
                    String nonceString = ByteString.of(nonce).base64();

                    sink.writeUtf8(String.format("%s: %s\r\n", "Upgrade", "websocket"));
                    sink.writeUtf8(String.format("%s: %s\r\n", "Connection", "Upgrade"));
                    // The port is added only when the URI names one, so default-port URIs send the
                    // bare host.
                    sink.writeUtf8(String.format("%s: %s\r\n", "Host",
                            uri.getHost() + ((uri.getPort() != -1) ? ":" + uri.getPort() : "")));
                    sink.writeUtf8(String.format("%s: %s\r\n", "Origin", origin.toString()));
                    sink.writeUtf8(String.format("%s: %s\r\n", "Sec-WebSocket-Key", nonceString));
                    sink.writeUtf8(String.format("%s: %s\r\n", "Sec-WebSocket-Version", "13"));
                    sink.writeUtf8(String.format("%s: %s\r\n", "User-Agent", userAgent));
                    // Extra headers follow the standard ones; a name that repeats a standard
                    // header is sent twice.
                    for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                        sink.writeUtf8(String.format("%s: %s\r\n", entry.getKey(), entry.getValue()));
                    }
                    if (logger.isTraceEnabled()) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            sink.buffer().copyTo(baos);
                            baos.toString("UTF-8");
                        } catch (IOException ignored) {
                        }
                    }
                    // The blank line ends the header block, and flush sends the whole request at
                    // once.
                    sink.writeUtf8("\r\n");
                    sink.flush();
                    BufferedSource reader = Okio.buffer(Okio.source(socket.getInputStream()));
                    // The parser later reads from this same source, with this same 5-second
                    // timeout.
                    reader.timeout().timeout(5L, TimeUnit.SECONDS);
                    // A null line means the stream ended before any reply; the exception it
                    // triggers reaches the generic catch and onFailure.
                    String firstLine = reader.readUtf8Line();
                    if (firstLine == null) {
                        throw new NullPointerException();
                    }
                    String line = firstLine.trim();
                    // For "HTTP/1.1 101 Switching Protocols": space is 9, nameEnd 12, the code is
                    // "101" and valueStart 13 gives the reason "Switching Protocols". A
                    // non-numeric code throws NumberFormatException, which also ends in onFailure.
                    int space = line.indexOf(' ') + 1;
                    if (space == 0) {
                        throw new IllegalArgumentException(line);
                    }
                    int nameEnd, valueStart;
                    nameEnd = space + 3;
                    if (nameEnd > line.length()) {
                        nameEnd = line.length();
                    }
                    HandshakeParts.StatusLine statusLine = new HandshakeParts.StatusLine();
                    statusLine.statusCode = Integer.parseInt(line.substring(space, nameEnd));
                    valueStart = nameEnd + 1;
                    if (valueStart <= line.length()) {
                        statusLine.reason = line.substring(valueStart);
                    }
                    if (statusLine == null) {
                        throw new IOException("Received no reply from server.");
                    }
                    // Any status other than 101, such as a 403 or a 404, fails the connection with
                    // the code and reason.
                    if (statusLine.statusCode != 101) {
                        throw new IOException(String.format("bad http status: %d (%s)", statusLine.statusCode, statusLine.reason));
                    }

                    String header;
                    // Headers are read up to the blank line; a line without a colon fails the
                    // handshake, and only Sec-WebSocket-Accept is checked, against the hash of the
                    // key that was sent.
                    for (; ; ) {
                        header = reader.readUtf8Line();
                        if (TextUtil.isEmpty(header)) {
                            break;
                        }
                        if (!header.contains(":")) {
                            throw new IllegalArgumentException();
                        }
                        HandshakeParts.HttpHeader keyValue = new HandshakeParts.HttpHeader();
                        int colon = header.indexOf(":");
                        keyValue.name = header.substring(0, colon).trim();
                        keyValue.value = header.substring(colon + 1).trim();

                        if (keyValue.name.equals("Sec-WebSocket-Accept")) {
                            String expectedSecret = computeAcceptKey(nonceString);
                            if (expectedSecret == null) {
                                throw new Exception("SHA-1 algorithm not found");
                            }
                            if (!expectedSecret.equals(keyValue.value)) {
                                throw new Exception("Invalid Sec-WebSocket-Accept, expected: " + expectedSecret
                                        + ", got: " + keyValue.value);
                            }
                        }
                    }

                    // The server accepted the upgrade
                    synchronized (lock) {
                        // onOpen runs while the lock is held, so a send made inside it is queued
                        // and written only after connected is already true.
                        connected = true;
                        listener.onOpen();
                    }

                    // The parser continues on this thread, and its exceptions reach the catch
                    // blocks below.
                    parser.start(reader);
                } catch (EOFException ex) {
                    connected = false;
                    closeSocket();
                    listener.onClose(0, "EOF");
                } catch (SSLException ex) {
                    logger.error("Websocket SSL error!", ex);
                    connected = false;
                    closeSocket();
                    listener.onClose(0, "SSL");
                } catch (Exception ex) {
                    connected = false;
                    closeSocket();
                    listener.onFailure(ex);
                }
            }
        }, "Geisha Reader");
        readerThread.start();
    }

    /** Closes the socket of a connection that failed under the reader. */
    private void closeSocket() {
        synchronized (lock) {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    logger.error("Error while closing a failed connection", ex);
                }
            }
        }
    }

    static String requestPath(URI uri) {
        String path = TextUtil.isEmpty(uri.getRawPath()) ? "/" : uri.getRawPath();
        String query = uri.getRawQuery();
        if (!TextUtil.isEmpty(query)) {
            path += "?" + query;
        }
        return path;
    }

    /**
     * Does nothing unless connected with a socket; onClose arrives later from the executor thread.
     */
    public final void close() {
        if (connected && socket != null) {
            parser.close();

            disconnect("Client requested close");
        }
    }

    /**
     * Queued behind any pending frames. If the socket is already null, nothing happens and no
     * onClose is sent. Because onClose sits in finally, it still follows onFailure when close
     * throws, and shutting down the executor ends this instance's outgoing-task thread.
     */
    private void disconnect(final String reason) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    connected = false;
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ex) {
                            logger.error("Error while disconnecting", ex);
                            listener.onFailure(ex);
                        } finally {
                            connected = false;
                            socket = null;
                            listener.onClose(0, reason);
                            executor.shutdown();
                        }
                    }
                }
            }
        });
    }

    /**
     * The parser builds the frame bytes, and the write happens later on the executor.
     */
    public final void send(String data) {
        sendFrame(parser.frame(data));
    }

    public final boolean isConnected() {
        return connected;
    }

    // Base64 of the SHA-1 of the key followed by the WebSocket GUID
    private static String computeAcceptKey(String nonce) {
        String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        String acceptSeed = nonce + GUID;
        byte[] sha1;
        String ACCEPT;
        try {
            // The Base64 key is ASCII, so the platform charset used by getBytes does not change
            // the bytes hashed.
            sha1 = MessageDigest.getInstance("SHA-1").digest(acceptSeed.getBytes());
            ACCEPT = ByteString.of(sha1).base64();
        } catch (NoSuchAlgorithmException e) {
            // A null result makes the handshake fail with "SHA-1 algorithm not found".
            return null;
        }
        return ACCEPT;
    }

    /**
     * Holders for the parsed reply status line and for each header line.
     */
    static final class HandshakeParts {
        static final class HttpHeader {
            String name;
            String value;
        }

        static final class StatusLine {
            int statusCode;
            String reason;
        }
    }

    /**
     * A frame is dropped without notice if the connection is gone when the task runs. A write
     * error is reported to onFailure but leaves connected unchanged.
     */
    final void sendFrame(final byte[] frame) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (!isConnected() || socket == null || socket.isOutputShutdown() || !socket.isConnected()) {
                            return;
                        }
                        if (frame == null) {
                            throw new NullPointerException("The frame to be sent is null");
                        }
                        sink.write(frame);
                        sink.flush();
                    }
                } catch (IOException e) {
                    logger.warn("error while sending");
                    listener.onFailure(e);
                }
            }
        });
    }

    final void onTextMessage(String payload) {
        listener.onMessage(payload);
    }

    /**
     * The pong payload is not passed on to the listener.
     */
    final void handlePong(byte[] payload) {
        listener.onPong();
    }

    final void onPeerClose() {
        logger.warn("Websocket disconnected by peer, closing TCP");
        disconnect("Peer disconnected [websocket close]");
    }

    /**
     * Clears connected at once, so sends queued from now on are dropped, before the asynchronous
     * disconnect closes the socket.
     */
    final void onReaderEof() {
        synchronized (lock) {
            logger.warn("Socket (reader part) closed by peer, calling onDisconnect");
            connected = false;
            disconnect("Peer disconnected [reader part sent EOF]");
        }
    }
}
