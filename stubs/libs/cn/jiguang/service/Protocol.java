package cn.jiguang.service;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the push SDK's native socket layer (no library ships): plain Java TCP sockets.
 * A packet is framed by its first two bytes (length with the top bit masked), so each RecvPush
 * returns exactly one packet. Return codes are the ones the callers test: 0 ok, -991 send failed,
 * -994 receive timed out, -1 closed or failed.
 */
public final class Protocol {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Socket> sockets = new ConcurrentHashMap<>();

    public static long InitConn() {
        long handle = nextHandle.getAndIncrement();
        sockets.put(handle, new Socket());
        return handle;
    }

    public static int InitPush(long handle, String host, int port) {
        Socket socket = sockets.get(handle);
        if (socket == null) {
            return -1;
        }
        try {
            if (socket.isConnected()) {
                socket.close();
                socket = new Socket();
                sockets.put(handle, socket);
            }
            socket.connect(new InetSocketAddress(host, port), 10000);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int SendData(long handle, byte[] packet, int flag) {
        Socket socket = sockets.get(handle);
        try {
            socket.getOutputStream().write(packet);
            socket.getOutputStream().flush();
            return 0;
        } catch (IOException | NullPointerException e) {
            return -991;
        }
    }

    public static int RecvPush(long handle, byte[] buffer, int timeoutSeconds) {
        Socket socket = sockets.get(handle);
        if (socket == null) {
            return -1;
        }
        try {
            socket.setSoTimeout(timeoutSeconds * 1000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            int length = in.readUnsignedShort() & 0x7fff;
            byte[] packet = new byte[length];
            packet[0] = (byte) (length >> 8);
            packet[1] = (byte) length;
            in.readFully(packet, 2, length - 2);
            int n = Math.min(length, buffer.length);
            System.arraycopy(packet, 0, buffer, 0, n);
            return n;
        } catch (SocketTimeoutException e) {
            return -994;
        } catch (IOException e) {
            return -1;
        }
    }

    public static int LogPush(long handle, byte[] reply, byte[] packet, int flag) {
        int sent = SendData(handle, packet, flag);
        if (sent != 0) {
            return sent;
        }
        int received = RecvPush(handle, reply, 30);
        return received > 0 ? 0 : received;
    }

    public static int Stop(long handle) {
        Socket socket = sockets.get(handle);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        return 0;
    }

    public static long Close(long handle) {
        Stop(handle);
        sockets.remove(handle);
        return 0;
    }
}
