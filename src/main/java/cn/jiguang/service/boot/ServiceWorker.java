/*
 * Runs one shared connection worker that owns a background HandlerThread with a MessageHandler,
 * creates and tears down a Throttle connection, and reacts to connect, disconnect, heartbeat and
 * server-acknowledgement events. External entry points (handleBroadcast, handleHeartbeatBundle,
 * dispatchReport) lead into connectIfNeeded or startConnect, which start a new Throttle bound to
 * the handler, while the static onConnected, onDisconnected and onHeartbeatResponse helpers update
 * the shared state and queue delayed handler messages. That state is the static connected flag,
 * Throttle.connHandle (non-zero while a socket exists) and the retryCount and failCount counters,
 * which drive reconnect backoff. init must run first, because it sets context and handler, which
 * almost every other method dereferences.
 */
package cn.jiguang.service.boot;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.deviceinfo.DeviceInfoReporter;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.device.StringChecker;
import cn.jiguang.log.Log2;
import cn.jiguang.service.Protocol;
import cn.jiguang.executor.ThreadPoolManager;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.service.packet.message.AckResponse;
import cn.jiguang.cache.proto.packet.codec.PacketEncoder;
import cn.jiguang.stat.model.CacheStore;
import cn.jiguang.cache.store.ConnectionHelper;
import cn.jiguang.cache.store.SdkStateManager;
import cn.jiguang.cache.store.SdkUtil;

import java.lang.ref.WeakReference;

public final class ServiceWorker {

	/**
	 * Lazily created under lock in getInstance and never cleared, so every caller after the first
	 * gets the same worker.
	 */
	private static ServiceWorker instance;
	private static Object lock = new Object();

	/** 
	* @Fields connected 记录是否已成功建立连接
	*/ 
	static boolean connected = false;

	/** 
	* @Fields strings 加密存储的字符串，类加载时解码
	*/ 
	static final String[] strings;

	static {
		// Each table entry is passed through decode when the class loads. strings[0] is the first
		// argument of every Log2 call here.
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	/** 
	* @Fields retryCount 连接重试次数
	*/ 
	int retryCount = 0;

	/**
	 * 1010 消息到时调用的回调, 没有设置时不做事
	 */
	interface Callback {
		void trigger();
	}

	Callback callback;
	
	/** 
	* @Fields failCount 连接失败的次数，用于判断是否重新建立连接
	*/ 
	int failCount = 0;

	/** 
	* @Fields mode 连接模式，为 102 时不启动连接
	*/ 
	private int mode;

	private HandlerThread handlerThread;
	
	/** 
	* @Fields handler 连接工作线程的 Handler
	*/ 
	MessageHandler handler;

	Context context;

	/** 
	* @Fields initialized 模块是否已初始化
	*/ 
	private boolean initialized = false;

	private WeakReference<Service> serviceRef;

	private int flags;
	
	/** 
	* @Fields throttle 连接线程
	*/ 
	Throttle throttle;

	/** 
	* @Fields lastHeartbeatTime 最近一次收到心跳响应的时间
	*/ 
	long lastHeartbeatTime;
	

	private ServiceWorker() {
	}

	/**
	 * 按位置循环异或解码字符串
	 */
	private static String decode(String text) {
		// XORs each char with a key chosen by its position modulo 5: positions 0 and 1 use 14, 2
		// uses 118, 3 uses 80 and 4 uses 72, then the cycle repeats, so position 7 (7 % 5 = 2)
		// uses 118. The result is interned.
		char[] chars = text.toCharArray();
		int position = 0;
		do {
			int key;
			switch (position % 5) {
			case 0:
			case 1:
				key = 14;
				break;
			case 2:
				key = 118;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 72;
				break;
			}
			chars[position] = (char) (chars[position] ^ key);
			position++;
		} while (position < chars.length);
		return new String(chars).intern();
	}

	public static ServiceWorker getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new ServiceWorker();
			}
		}
		return instance;
	}

	/**
	 * 连接成功
	 */
	static void onConnected(ServiceWorker worker, long connection) {
		// Zeroing both counters makes the next scheduleReconnect start again from the 3-second
		// base delay. Message 1005 is queued after 15 s and 1032 after 2 s, and state code 1 is
		// reported for this connection.
		Log2.debug(strings[0], strings[30] + connection);
		connected = true;
		worker.retryCount = 0;
		worker.failCount = 0;
		ConnectionHelper.changeSdkState(worker.context.getApplicationContext(), ActionType.a);
		worker.handler.sendEmptyMessageDelayed(1005, 15000L);
		PendingStore.getInstance().onConnected();
		worker.handler.sendEmptyMessageDelayed(1032, 2000L);
		DeviceInfoReporter.report(worker.context);
		SdkUtil.getInstance();
		SdkUtil.reportState(worker.context, connection, 1);
	}

	/**
	 * 连接失败，只记录日志
	 */
	static void onConnectionFailed(ServiceWorker worker, long connection, int code) {
		Log2.debug(strings[0], strings[47] + connection + strings[46] + code);
	}

	/**
	 * 发送心跳包，非强制发送时 30 秒内不重复发送
	 */
	static void sendHeartbeat(ServiceWorker worker, boolean force) {
		// lastHeartbeatTime is only set in onHeartbeatResponse, so a non-forced call 20 s after
		// the last response returns here, while one 31 s after it goes on.
		if (!force && System.currentTimeMillis() - worker.lastHeartbeatTime < 30000L) {
			Log2.v(strings[0], strings[42]);
			return;
		}
		Log2.debug(strings[0], strings[40]);
		// The pending 1005 is cancelled before the connection check, so it is dropped even when no
		// heartbeat goes out.
		worker.handler.removeMessages(1005);
		if (Throttle.closing.get() || !connected) {
			Log2.v(strings[0], strings[43]);
			return;
		}
		long uid = SdkState.getUid();
		int sid = SdkState.getSid();
		long timestamp = SdkState.getCurrentTime();
		short status = SdkStateManager.getInstance().buildFlagsBasic();
		Log2.d(strings[0], strings[39] + timestamp + strings[38] + status);
		// Layout: a 2-byte length placeholder, bytes 4 and 2, an 8-byte uid, a 4-byte sid, an
		// 8-byte timestamp and a 1-byte status, 25 bytes in all. The length is then written into
		// offset 0 once the position is known.
		OutputDataUtil util = new OutputDataUtil(20480);
		util.writeU16(0);
		util.writeU8(4);
		util.writeU8(2);
		util.writeU64(uid);
		util.writeU32(sid);
		util.writeU64(timestamp);
		util.writeU8(status);
		// 回填包长度
		util.writeU16At(util.current(), 0);
		byte[] packet = PacketEncoder.encode(util.toByteArray(), 1);
		if (packet != null) {
			Protocol.SendData(Throttle.connHandle.get(), packet, 3);
		} else {
			Log2.warn(strings[0], strings[41]);
		}
		// onHeartbeatResponse removes 1022 for the current connection, so 1022 fires only if no
		// matching response arrives within 10 s. The hasMessages check keeps repeated sends from
		// stacking timers.
		if (!worker.handler.hasMessages(1022)) {
			worker.handler.sendEmptyMessageDelayed(1022, 10000L);
		}
	}

	/**
	 * 汇报数据
	 */
	public static void forwardData(String cmd, Object data) {
		PendingStore.getInstance().report(cmd, data);
	}

	/**
	 * 直接转发数据
	 */
	public static void forwardBytes(byte[] in, String cmd, int sessionId) {
		PendingStore.getInstance().forward(in, cmd, sessionId);
	}

	/**
	 * 连接断开
	 */
	static void onDisconnected(ServiceWorker worker, long connection) {
		Log2.debug(strings[0], strings[45] + connection);
		connected = false;
		PendingStore.getInstance().onDisconnected();
		// A disconnect with no socket handle while the SDK is stopped is expected shutdown, so
		// nothing is reported and no reconnect is scheduled.
		if (Throttle.connHandle.get() == 0L && SdkState.isStopped(worker.context)) {
			Log2.d(strings[0], strings[44]);
			return;
		}
		SdkUtil.getInstance();
		SdkUtil.reportState(worker.context, connection, -1);
		worker.failCount = 0;
		ConnectionHelper.changeSdkState(worker.context.getApplicationContext(), ActionType.b);
		if (worker.throttle != null) {
			worker.throttle.destroy();
		}
		if (DeviceUtils.isNetworkConnected(worker.context.getApplicationContext())) {
			// retryCount is incremented only after scheduling, so the first disconnect after a
			// connect uses retryCount 0 (3000 ms) and leaves it at 1.
			worker.scheduleReconnect();
		}
		worker.retryCount++;
	}

	/**
	 * 执行重连
	 */
	static void reconnect(ServiceWorker worker) {
		if (!SdkStateManager.getInstance().hasActiveSdk()) {
			Log2.v(strings[0], strings[32]);
			return;
		}
		// Incremented before the checks, so a second reconnect with no heartbeat response in
		// between makes hasRepeatedFailures true (2 > 1) and falls through to stopping the
		// throttle.
		worker.failCount++;
		Log2.debug(strings[0], strings[33] + worker.failCount);
		Log2.verbose(strings[0], strings[35]);
		// A socket exists but the connection is not yet up, so the check is simply repeated in 10
		// s instead of interrupting the attempt.
		if (isSessionActive()) {
			Log2.debug(strings[0], strings[31]);
			worker.handler.sendEmptyMessageDelayed(1005, 10000L);
			return;
		}
		if (connected && !worker.hasRepeatedFailures()) {
			Log2.debug(strings[0], strings[34]);
			worker.handler.sendEmptyMessageDelayed(1005, 5000L);
			return;
		}
		if (worker.throttle != null) {
			worker.throttle.stop();
		}
		worker.scheduleReconnect();
	}

	/**
	 * 收到心跳响应
	 */
	static void onHeartbeatResponse(ServiceWorker worker, long connection) {
		Log2.debug(strings[0], strings[37] + connection);
		// Responses that belong to an older connection handle are ignored, so they cannot clear
		// the 1022 timer or reset failCount for the live connection.
		if (connection != Throttle.connHandle.get()) {
			Log2.d(strings[0], strings[36]);
			return;
		}
		if (worker.handler.hasMessages(1022)) {
			worker.handler.removeMessages(1022);
		}
		worker.lastHeartbeatTime = System.currentTimeMillis();
		worker.failCount = 0;
		SdkUtil.getInstance();
		SdkUtil.reportState(worker.context, connection, 19);
	}


	public static boolean isConnected() {
		return connected;
	}

	public static long getSessionId() {
		return Throttle.connHandle.get();
	}


	/* 是否连续多次连接失败，根据 failCount 是否大于1判断
	 * @return boolean
	 */
	final boolean hasRepeatedFailures() {
		// Reset to 0 by onConnected, onDisconnected, onHeartbeatResponse and reset, so it counts
		// reconnect calls since the last of those.
		return failCount > 1;
	}

	/* 套接字存在且未连接成功
	 * @return boolean 
	 */
	static boolean isSessionActive() {
		// True while a connection attempt is in progress: the handle has been assigned but
		// onConnected has not run yet.
		return Throttle.connHandle.get() != 0 && !connected;
	}

	final void scheduleReconnect() {
		Log2.debug(strings[0], strings[7] + retryCount);
		// Nothing is scheduled without network or an active SDK, and retryCount is left unchanged.
		if (!DeviceUtils.isNetworkConnected(context.getApplicationContext()) || !ConnectionHelper.isSdkActive()) {
			Log2.debug(strings[0], strings[6]);
			return;
		}
		int batteryLevel = DeviceUtils.getBatteryLevel(context.getApplicationContext());
		// 根据重试次数成倍增加，最长不超过心跳间隔的一半
		int reconnectIntervalTemp = (int) (Math.pow(2, retryCount) * 3 * 1000);
		int maxReconnectInterval = SdkState.getHeartbeatInterval() * 1000 / 2;
		int reconnectInterval = reconnectIntervalTemp > maxReconnectInterval ? maxReconnectInterval
				: reconnectIntervalTemp;

		// From the fifth retry on, scheduling stops unless getBatteryLevel returns exactly 1. The
		// counter then only resets through a connect, a heartbeat response or reset.
		if (retryCount >= 5 && batteryLevel != 1) {
			Log2.d(strings[0], strings[4]);
			return;
		}
		// Only one 1011 is kept pending, so overlapping disconnect and reconnect paths do not
		// queue duplicate reconnects.
		if (!handler.hasMessages(1011)) {
			Log2.debug(strings[0], strings[5] + reconnectInterval);
			handler.sendEmptyMessageDelayed(1011, reconnectInterval);
		} else {
			Log2.d(strings[0], strings[8]);
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void attachService(Service service) {
		if (service != null) {
			// Held weakly, so this singleton does not keep a destroyed Service alive. A null
			// service leaves any earlier reference in place.
			serviceRef = new WeakReference<Service>(service);
			ServiceController.setComponentsEnabled(service.getApplicationContext(), true);
		}
	}

	/**
	 * 初始化业务
	 * @param context
	 */
	public final void init(Context context) {
		// A null context returns before initialized is set, so a later call with a valid context
		// can still complete initialization.
		if (initialized) {
			return;
		}
		if (context == null) {
			Log2.d(strings[0], strings[21]);
			return;
		}

		Log2.d(strings[0], strings[23]);
		this.context = context.getApplicationContext();
		// SDK 未停止时设置定时器
		if (!SdkState.isStopped(context)) {
			DeviceUtils.scheduleAlarm(this.context);
		}
		try {
			// An existing live thread is reused. Without a looper, or on any exception, the
			// handler falls back to the main looper, so handler is non-null after this block.
			if (handlerThread == null || !handlerThread.isAlive()) {
				handlerThread = new HandlerThread(strings[22]);
				handlerThread.start();
			}
			handler = new MessageHandler(this, handlerThread.getLooper() == null ? Looper.getMainLooper()
					: handlerThread.getLooper());
		} catch (Exception e) {
			handler = new MessageHandler(this, Looper.getMainLooper());
		}

		// 初始化 cache
		CacheStore.getInstance(this.context);

		// PendingStore receives the same handler, and initialized is set only after every step has
		// run.
		PendingStore.getInstance().init(this.context, handler);
		this.initialized = true;
	}

	/**
	 * 处理广播中的动作
	 * @param data
	 */
	public final void handleBroadcast(Bundle data) {
		
		// 当前sdk处于关闭状态，不需要重连
		if (SdkState.isStopped(context)) {
			Log2.w(strings[0], strings[18]);
			return;
		} else {
			// The wake lock is acquired only on the non-stopped path, which always ends with the
			// release below.
			DeviceUtils.acquireWakeLock(context);
		}
		String action = data.getString(strings[16]);
		if (StringChecker.isEmpty(action)) {
			Log2.d(strings[0], strings[15]);
		} else if (action.equals(ActionType.a.name())) {
			Log2.d(strings[0], strings[17]);
			// With no socket handle a connection is started; otherwise the existing connection is
			// handed message 1006.
			if (Throttle.connHandle.get() == 0) {
				connectIfNeeded();
			} else {
				handler.sendEmptyMessage(1006);
			}
		} else {
			if (action.equals(ActionType.b.name())) {
				Log2.d(strings[0], strings[13]);
			} else {
				Log2.d(strings[0], strings[14]);
			}
		}
		DeviceUtils.releaseWakeLock();
	}

	/**
	 * 处理服务端的响应
	 * @param response
	 * @param seq
	 */
	public final void handleResponse(JResponse response, long seq) {
		// The cast assumes an AckResponse. Code 2 posts message 7303 carrying seq, code 10 sets
		// the response head's rid to -1, and any other code is only logged.
		int code = ((AckResponse) response).getCode();
		if (code == 2) {
			Log2.d(strings[0], strings[49]);
			ConnectionHelper.sendMessageWithValue(Message.obtain(handler, 7303), seq);
		} else if (code == 10) {
			Log2.d(strings[0], strings[48]);
			response.getHead().setRid(Long.valueOf(-1));
		} else {
			Log2.w(strings[0], strings[50] + code);
		}
	}

	/**
	 * 分发上报数据
	 * @param type
	 * @param data
	 */
	public final void dispatchReport(String type, Bundle data) {
		
		// The stopped flag is cleared first so that startConnect's isStopped check passes. The
		// data is dispatched before connecting, so with no connection it goes out with handle 0.
		SdkState.setStopped(context, false);
		SdkUtil.getInstance();
		SdkUtil.dispatch(context, type, Throttle.connHandle.get(), data, handler);
		// 尚未连接时建立连接
		if (Throttle.connHandle.get() == 0) {
			startConnect();
		} else {
			Log2.d(strings[0], strings[24]);
		}
	}

	public final void stopServiceWithMessage(String type, Bundle data, String message) {
		
		SdkUtil.getInstance();
		// The data is dispatched even when the switch is off and the method returns without
		// stopping anything.
		SdkUtil.dispatch(context, type, Throttle.connHandle.get(), data, handler);

		SdkStateManager.getInstance();
		boolean isSwitchOn = SdkStateManager.isEnabled();
		if (!isSwitchOn) {
			Log2.d(strings[0], strings[11]);
			return;
		}
		ServiceController.setComponentsEnabled(context, false);
		try {
			SdkState.setStopped(context, true);
			Log2.d(strings[0], strings[10] + message);
			if (!StringChecker.isEmpty(message)) {
				Log2.e(strings[0], String.format(strings[9], message));
			}
		} catch (Exception e) {
		} finally {
			// In finally, so the service is stopped and state reset even if marking the SDK
			// stopped throws.
			if (serviceRef != null && serviceRef.get() != null) {
				Log2.d(strings[0], strings[12]);
				serviceRef.get().stopSelf();
			}
			reset();
		}
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * 处理心跳请求
	 * @param data
	 */
	public final void handleHeartbeatBundle(Bundle data) {
		
		// Unlike handleBroadcast, a stopped SDK here only logs at debug level.
		if (SdkState.isStopped(context)) {
	         Log2.debug(strings[0], strings[18]);
	         return;
	     } else {
	    	 DeviceUtils.acquireWakeLock(context);
	     }

	     if (Throttle.connHandle.get() == 0) {
	         connectIfNeeded();
	     } else {
	         int interval = data.getInt(strings[20], 0);
	         String action = data.getString(strings[19]);

	         if (!StringChecker.isEmpty(action)) {
	             // A non-zero interval replaces any pending 1004 with one delayed by interval
	             // milliseconds and cancels 1005. With interval 0, 1005 is sent immediately unless
	             // a 1004 is still pending.
	             if (interval != 0) {
	                 handler.removeMessages(1005);
	                 handler.removeMessages(1004);
	                 handler.sendEmptyMessageDelayed(1004, interval);
	             } else {
	                 handler.removeMessages(1005);
	                 if (!handler.hasMessages(1004)) {
	                     handler.sendEmptyMessage(1005);
	                 }
	             }
	         } else {
	             // Without an action, 1005 is sent immediately and any delayed 1005 is left in the
	             // queue.
	             handler.sendEmptyMessage(1005);
	         }

	     }
	     DeviceUtils.releaseWakeLock();		
	}

	public final void reset() {
		Log2.d(strings[0], strings[25]);
		if (handler != null) {
			// 清除 messages 队列
			handler.removeCallbacksAndMessages(null);
		}
		connected = false;
		retryCount = 0;
		failCount = 0;
		// Uses context, so reset requires a completed init. The throttle is destroyed but not
		// nulled; startConnect later destroys and replaces it.
		ConnectionHelper.changeSdkState(context, ActionType.b);
		if (throttle != null)
			throttle.destroy();
		ThreadPoolManager.getInstance().shutdownAll();
	}

	/**
	 * 客户端主动重连
	 */
	public final void connectIfNeeded() {
		Log2.verbose(strings[0], strings[2]);
		// The same guards as reconnect, but failCount is not incremented, so repeated client calls
		// cannot escalate to a forced restart on their own.
		if (isSessionActive()) {
			Log2.debug(strings[0], strings[1]);
			return;
		}
		if (connected && !hasRepeatedFailures()) {
			Log2.debug(strings[0], strings[3]);
			return;
		}
		// Cancels the pending backoff reconnect and the 1005 recheck so they do not fire on top of
		// this attempt.
		handler.removeMessages(1011);
		handler.removeMessages(1005);
		startConnect();
	}

	/**
	 * 建立连接
	 */
	public final synchronized void startConnect() {
		// synchronized so that concurrent callers cannot both pass the isRunning check and start
		// two Throttles.
		Log2.debug(strings[0], strings[27] + Process.myPid());
		if (!DeviceUtils.isNetworkConnected(context.getApplicationContext())) {
			Log2.info(strings[0], strings[26]);
			return;
		}
		if (SdkState.isStopped(context)) {
			Log2.debug(strings[0], strings[18]);
			return;
		}
		// 模式为 102 时不启动连接
		if (mode == 102) {
			Log2.warn(strings[0], strings[29]);
			return;
		}
		if (throttle != null) {
			Log2.debug(strings[0], strings[28] + throttle.isRunning());
			// A running throttle is kept as is. A stopped one is destroyed and replaced with a new
			// one that posts its events to handler.
			if (throttle.isRunning()) {
				return;
			}
		}

		if (throttle != null) {
			throttle.destroy();
			throttle = null;
		}

		throttle = new Throttle(context.getApplicationContext(), handler);
		throttle.start();
	}

	/**
	 * 登录返回 102 清掉注册后重新连接
	 */
	final void restart() {
		// Clearing mode lets the 102 check in startConnect pass. Discarding the throttle keeps
		// startConnect from returning early on isRunning.
		mode = 0;
		if (throttle != null) {
			throttle.destroy();
			throttle = null;
		}
		startConnect();
	}

	public final void shutdown() {
		// 服务不为空时停止服务
		if (serviceRef != null && serviceRef.get() != null) {
			Log2.d(strings[0], strings[12]);
			serviceRef.get().stopSelf();
		}
		// The alarm is cancelled and the cache cleared before reset, which needs context, so
		// shutdown also depends on init having run.
		DeviceUtils.cancelAlarm(context);
		CacheStore.getInstance(context).clearAll();
		reset();
	}

}
