/*
 * Handles replies on the client's channel and chooses what to do by the object stored under the
 * operation_object channel attribute. With a query command, or with no command, the bytes are
 * joined to any unfinished text kept under received_text and parsed as JSON; a whole object is
 * posted on the EventBus as a DeviceInfoMessage. With a download command, the bytes are appended
 * to a file until the command's size is reached; an OK avm_result is then posted and the attribute
 * is cleared. When the channel goes inactive, a reconnect is scheduled one second later on the
 * same event loop.
 */
package com.norvaro.socket.netty;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvaro.entity.AvmCmdWithParam;
import com.norvaro.entity.AvmResult;
import com.norvaro.entity.CommonJsonEntity;
import com.norvaro.message.eventbus.DeviceInfoMessage;
import com.norvaro.socket.VehicleP2PTcpClient;
import com.norvaro.thread.DeviceInfoThread;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoop;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.AttributeKey;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class NettyClientInboundHandler extends SimpleChannelInboundHandler {
	private static final String TAG=NettyClientInboundHandler.class.getSimpleName();
	private VehicleP2PTcpClient client;

	public NettyClientInboundHandler(VehicleP2PTcpClient client) {
		this.client=client;
	}

	@Override
	public void channelInactive(final ChannelHandlerContext ctx) throws Exception {
		// Captured so that the reconnect runs on the loop that served this channel, and
		// createBootstrap uses that loop as the group for the new connection.
		final EventLoop eventLoop = ctx.channel().eventLoop();
		Log.d(TAG,"netty client inactive, Reconnect now! port:"+client.getPort());
		AttributeKey<Object> operationKey = AttributeKey.valueOf("operation_object");
		Object mAttro = ctx.channel().attr(operationKey).get();
		if(mAttro instanceof AvmCmdWithParam){
			AvmCmdWithParam mincmd = (AvmCmdWithParam)mAttro;
			if(mincmd.getOperation() == DeviceInfoThread.AvmCmdEnum.AVM_CMD_DLFILE.ordinal()){
				// A download cut off before its size is reached is only logged.
				if(mincmd.getWriteSize() != mincmd.getSize()){
					Log.d(TAG,"dl file error!");
				}
			}
		}
		eventLoop.schedule(new Runnable() {
			@Override
			public void run() {
				client.createBootstrap(eventLoop);
			}
		}, 1, TimeUnit.SECONDS);
		super.channelInactive(ctx);
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object byteBuf) throws Exception {
		Log.d(TAG,"msg class: "+byteBuf.getClass().getName());
		if(byteBuf instanceof ByteBuf) {
			// SimpleChannelInboundHandler releases the buffer after this method returns, so its
			// bytes are copied out first.
			ByteBuf msg = (ByteBuf) byteBuf;
			// The whole readable buffer is copied out; TCP may split or merge replies, so a query
			// reply is put together from its pieces.
			int size = msg.readableBytes();
			byte[] array_buf = new byte[size];
			msg.readBytes(array_buf);

			AttributeKey<Object> operationKey = AttributeKey.valueOf("operation_object");
			Object mAttro = ctx.channel().attr(operationKey).get();
			if(mAttro instanceof AvmCmdWithParam){
				final AvmCmdWithParam mincmd = (AvmCmdWithParam)mAttro;
				if(mincmd.getOperation() == DeviceInfoThread.AvmCmdEnum.AVM_CMD_QUERY.ordinal()){
					String recvDataStr = received(ctx, array_buf);
					Log.d(TAG,"read msg bytes and to string:"+recvDataStr);

					// Example: a reply split into {"topic":"av and m_info"} fails to parse on the
					// first read and is kept; the second read joins both parts and parses the
					// whole text.
					JSONObject recvData = parseWhole(ctx, recvDataStr);
					if (recvData == null) {
						return;
					}
					if(recvData.containsKey("topic")) {
						// Only replies whose topic is avm_info are posted; replies with other
						// topics are dropped.
						if(recvData.get("topic").equals("avm_info")) {
							final String MYTOPIC = recvData.getString("topic");
							if(MYTOPIC!=null && MYTOPIC.equals("avm_info")){
								EventBus.getDefault().post(new DeviceInfoMessage(recvData));
							}
						}
					}
				}else if(mincmd.getOperation() == DeviceInfoThread.AvmCmdEnum.AVM_CMD_DLFILE.ordinal()){
					Log.d(TAG,"dl file:"+mincmd.getPath()+mincmd.getFile()+" file size:"+size);
					if((mincmd.getSize() - mincmd.getWriteSize())!=0){
						Log.d(TAG,"dl remaining size:"+mincmd.getSize());
						FileOutputStream out;
						// A write size of 0 marks the first chunk: the file is opened without
						// append, replacing any old content, and the stream is kept on the command
						// for later chunks.
						if(mincmd.getWriteSize() == 0){
							out = new FileOutputStream(mincmd.getPath() + mincmd.getFile(),false);
							mincmd.setOut(out);
						}else{
							out = mincmd.getOut();
						}
						// Bytes past the file's size are not part of it.
						int count = Math.min(size, mincmd.getSize() - mincmd.getWriteSize());
						// Example: with size 1000 and 900 bytes already written, a 300-byte read
						// writes 100 bytes, reaching 1000, so the file is closed.
						out.write(array_buf, 0, count);
						mincmd.setWriteSize(mincmd.getWriteSize()+count);
						Log.d(TAG,"dl write size:"+count+" total write size:"+mincmd.getWriteSize()+" file size:"+mincmd.getSize());
						if((mincmd.getSize() - mincmd.getWriteSize())==0){
							Log.d(TAG,"dl file completed");
							out.close();
							// Clearing the command sends later reads to the plain JSON branch
							// below.
							ctx.channel().attr(operationKey).set(null);

							CommonJsonEntity jsonRet = new CommonJsonEntity();
							AvmResult mret = new AvmResult();
							mret.setResult("OK");
							mret.setFile(mincmd.getFile());
							jsonRet.setTopic("avm_result");
							jsonRet.setData(mret);

							String retDataStr = JSON.toJSONString(jsonRet);
							JSONObject recvData = JSON.parseObject(retDataStr);
							EventBus.getDefault().post(new DeviceInfoMessage(recvData));
						}
					}else{
						Log.d(TAG,"dl file completed");
						mincmd.getOut().close();
					}
				}
			}else{
				String recvDataStr = received(ctx, array_buf);
				Log.d(TAG,"read msg bytes and to string:"+recvDataStr);

				JSONObject recvData = parseWhole(ctx, recvDataStr);
				if (recvData != null) {
					EventBus.getDefault().post(new DeviceInfoMessage(recvData));
				}
			}
		}
	}

	/**
	 * Holds the text of a reply that is not yet complete, kept per channel, so a new connection
	 * starts with none.
	 */
	private static final AttributeKey<String> RECEIVED = AttributeKey.valueOf("received_text");

	/** The text of this read after what an earlier read left unfinished. */
	private static String received(ChannelHandlerContext ctx, byte[] bytes) {
		String earlier = ctx.channel().attr(RECEIVED).getAndSet(null);
		return (earlier == null ? "" : earlier) + new String(bytes);
	}

	/** The reply, or null while it is still unfinished; the text is then kept for the next read. */
	private static JSONObject parseWhole(ChannelHandlerContext ctx, String text) {
		try {
			return JSON.parseObject(text);
		} catch (com.alibaba.fastjson.JSONException e) {
			// A whole object that still doesn't parse is a bad reply, handled as before.
			if (text.trim().endsWith("}")) {
				throw e;
			}
			ctx.channel().attr(RECEIVED).set(text);
			return null;
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		Log.d(TAG,"exceptionCaught: "+cause.getMessage());
		cause.printStackTrace();
		ctx.close();
	}
}
