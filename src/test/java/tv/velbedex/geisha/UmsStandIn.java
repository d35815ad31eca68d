/*
 * Starts a UmsServer on a free loopback port with the keystore named by the ums.keystore property,
 * and a SOCKS proxy that forwards to it. It sets the JVM-wide socksProxyHost and socksProxyPort
 * properties so socket connections go through that proxy; close clears them, then stops the proxy
 * and the server.
 */
package tv.velbedex.geisha;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import ums.SocksProxy;
import ums.UmsServer;

/** The UMS stand-in on loopback for a test, and the setting that takes the SDK's UMS hosts to it. */
public final class UmsStandIn implements AutoCloseable {

    public final UmsServer server;
    private final SocksProxy proxy;

    public UmsStandIn() throws Exception {
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed at once so the
        // server can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new UmsServer(System.getProperty("ums.keystore"), "changeit", port);
        server.start();
        proxy = new SocksProxy(new InetSocketAddress("127.0.0.1", port));
        System.setProperty("socksProxyHost", "127.0.0.1");
        System.setProperty("socksProxyPort", String.valueOf(proxy.port()));
    }

    public String url() {
        // The secure websocket URL of the server itself on loopback, for a client pointed at it
        // directly.
        return "wss://127.0.0.1:" + server.getPort() + UmsServer.PATH;
    }

    @Override
    public void close() throws Exception {
        System.clearProperty("socksProxyHost");
        System.clearProperty("socksProxyPort");
        proxy.close();
        server.stop(1000);
    }
}
