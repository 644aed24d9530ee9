/*
 * Stand-in for the Nabto P2P client library (com.nabto.api), which no registry serves. A tunnel:
 * CONNECTING until its device answers on the remote port, then LOCAL; READY_FOR_RECONNECT when the
 * device stops answering; CLOSED after close.
 */
package com.nabto.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tunnel {
    private final ServerSocket server;
    private final String deviceAddress;
    private final int remotePort;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile NabtoTunnelState state = NabtoTunnelState.CONNECTING;

    Tunnel(int localPort, String deviceAddress, int remotePort) throws IOException {
        this.deviceAddress = deviceAddress;
        this.remotePort = remotePort;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), localPort));
        daemon(this::accept);
        daemon(this::watchDevice);
    }

    public String getStatus() {
        return state.toString();
    }

    NabtoTunnelState state() {
        return state;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "nabto-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** Probes the device twice a second while the tunnel is open. */
    private void watchDevice() {
        while (state != NabtoTunnelState.CLOSED) {
            boolean answers = false;
            if (deviceAddress != null) {
                try (Socket probe = new Socket()) {
                    probe.connect(new InetSocketAddress(deviceAddress, remotePort), 500);
                    answers = true;
                } catch (IOException e) {
                    // not there (yet)
                }
            }
            if (state != NabtoTunnelState.CLOSED) {
                // This stub reaches the device only by a direct TCP connect, so a working tunnel
                // shows LOCAL and never REMOTE_P2P, REMOTE_RELAY or REMOTE_RELAY_MICRO, which
                // Nabto reports for connections made through the internet.
                state = answers ? NabtoTunnelState.LOCAL
                        : state == NabtoTunnelState.CONNECTING ? NabtoTunnelState.CONNECTING : NabtoTunnelState.READY_FOR_RECONNECT;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket phone = server.accept();
                sockets.add(phone);
                daemon(() -> forward(phone));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void forward(Socket phone) {
        try {
            if (state != NabtoTunnelState.LOCAL) throw new IOException("device not reached");
            Socket device = new Socket(deviceAddress, remotePort);
            sockets.add(device);
            daemon(() -> pump(device, phone));
            pump(phone, device);
        } catch (IOException e) {
            closeQuietly(phone);
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    void close() {
        state = NabtoTunnelState.CLOSED;
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket s : sockets) closeQuietly(s);
    }
}
