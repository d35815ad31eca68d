package ums;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A SOCKS5 proxy on this machine that takes every connection, to whatever host the client names,
 * to one address here: with the JVM's socksProxyHost and socksProxyPort settings it lets the
 * player SDK reach the UMS stand-in under the UMS host names it builds (which no DNS here
 * resolves). No authentication; CONNECT only.
 */
public class SocksProxy implements AutoCloseable {

    private final ServerSocket server;
    private final InetSocketAddress target;

    public SocksProxy(InetSocketAddress target) throws IOException {
        this.target = target;
        server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        Thread acceptor = new Thread(this::accept, "SocksProxy");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread connection = new Thread(() -> serve(client), "SocksProxy connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            // greeting: version 5 and the methods offered; no authentication is chosen
            if (in.readUnsignedByte() != 5) {
                return;
            }
            in.skipBytes(in.readUnsignedByte());
            out.write(new byte[]{5, 0});
            // request: version, CONNECT, reserved, then the address the client names
            int version = in.readUnsignedByte();
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            in.skipBytes(addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte());
            in.readUnsignedShort();
            if (version != 5 || command != 1) {
                out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
                return;
            }
            try (Socket upstream = new Socket(target.getAddress(), target.getPort())) {
                out.write(new byte[]{5, 0, 0, 1, 127, 0, 0, 1, 0, 0});
                out.flush();
                Thread back = new Thread(() -> pipe(upstream, c), "SocksProxy back");
                back.setDaemon(true);
                back.start();
                pipe(c, upstream);
                back.join();
            }
        } catch (IOException | InterruptedException e) {
            // the connection ends
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side has closed
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
