/*
 * Logs the result of a TCP connect attempt. On failure it schedules a new bootstrap on the failed
 * channel's event loop one second later.
 */
package com.norvaro.socket.netty;

import android.util.Log;

import com.norvaro.socket.VehicleP2PTcpClient;

import java.util.concurrent.TimeUnit;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoop;

/**
 * 连接失败时 1 秒后重连, 与连接断开后 NettyClientInboundHandler 的做法相同
 */
public class NettyClientConnectionListener implements ChannelFutureListener {
    private static final String TAG = NettyClientConnectionListener.class.getSimpleName();
    /**
     * The client supplies the port for the log lines and builds the new bootstrap.
     */
    private VehicleP2PTcpClient client;

    public NettyClientConnectionListener(VehicleP2PTcpClient client) {
        this.client = client;
    }

    @Override
    public void operationComplete(ChannelFuture channelFuture) throws Exception {
        if (channelFuture.isSuccess()) {
            Log.d(TAG, "netty client connected, port:" + client.getPort());
            // A successful connect is only logged; nothing else happens here.
            return;
        }
        Log.d(TAG, "netty client connect failed, reconnect in 1s, port:" + client.getPort());
        // The retry runs on the same event loop as the failed channel, so it is scheduled with no
        // extra thread.
        final EventLoop loop = channelFuture.channel().eventLoop();
        loop.schedule(new Runnable() {
            @Override
            public void run() {
                // Each retry builds a fresh bootstrap on the same loop rather than reusing the
                // failed channel.
                client.createBootstrap(loop);
            }
        }, 1, TimeUnit.SECONDS);
    }
}
