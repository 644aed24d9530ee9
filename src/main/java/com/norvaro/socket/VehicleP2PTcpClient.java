/*
 * Keeps one Netty TCP connection to the loopback address at a given port and writes strings to it
 * as raw bytes. The constructor makes one event loop group and connects through createBootstrap.
 * When the channel goes inactive, the inbound handler calls createBootstrap again on that loop,
 * and each call replaces mFuture. Sends write only while that channel is active.
 */
package com.norvaro.socket;

import com.norvaro.socket.netty.NettyClientConnectionListener;
import com.norvaro.socket.netty.NettyClientInboundHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.AttributeKey;
import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.JdkLoggerFactory;

public class VehicleP2PTcpClient {
	private static final String TAG=VehicleP2PTcpClient.class.getSimpleName();
	private int port=0;

	/**
	 * Future of the latest connect; its channel is the one that every send and stop uses. It stays
	 * null when the port is 0.
	 */
	private ChannelFuture mFuture = null;
	private Bootstrap mBootstrap = null;
	private EventLoopGroup mGroup;

	public VehicleP2PTcpClient(int mPort){
		this.port=mPort;

		InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE);

		mGroup = new NioEventLoopGroup();
		createBootstrap(mGroup);
	}

	private static VehicleP2PTcpClient mInstance;
	/**
	 * The port counts only on the first call; later calls return the same client whatever port
	 * they pass.
	 */
	public static VehicleP2PTcpClient getInstance(int port){
		if(mInstance == null){
			mInstance = new VehicleP2PTcpClient(port);
		}
		return mInstance;
	}

	public void createBootstrap(EventLoopGroup group) {
		if (port==0) {
			return ;
		}
		Bootstrap bootstrap = new Bootstrap();
		final EventLoopGroup eventLoop = group;
		final NettyClientInboundHandler handler = new NettyClientInboundHandler(this);

		bootstrap.group(eventLoop)
				.channel(NioSocketChannel.class)
				.option(ChannelOption.SO_KEEPALIVE, true )
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						ch.pipeline().addLast(handler);
					}
				});
		bootstrap.remoteAddress("127.0.0.1", port);
		mFuture = bootstrap.connect();
		mFuture.addListener(new NettyClientConnectionListener(this));
	}

	public void sendMessageToServer(String content) {
		if(mFuture.channel().isActive()) {
			mFuture.channel().writeAndFlush(Unpooled.copiedBuffer(content.getBytes()));
		}
	}

	public void sendMessageWithParamToServer(String content,Object object) {
		if(mFuture.channel().isActive()) {
			// The object is set before the write so that the handler already sees it when the
			// reply comes back.
			AttributeKey<Object> key = AttributeKey.valueOf("operation_object");
			mFuture.channel().attr(key).set(object);
			mFuture.channel().writeAndFlush(Unpooled.copiedBuffer(content.getBytes()));
		}
	}

	public void stop() {
		// Closing fires the handler's channelInactive, which schedules a reconnect one second
		// later.
		mFuture.channel().close();
	}

	public int getPort(){
		return port;
	}
}
