/*
 * Runs one background connection session for a push service. start() hands this Runnable to a
 * fresh single-thread executor. run() opens a native connection handle, applies discovered server
 * details to SdkState, connects, and logs in through tryConnect. It then blocks in
 * Protocol.RecvPush and dispatches each received packet until an error or a stop. The handle is
 * kept in the static connHandle, and closing is raised while Protocol.Close runs. Progress and
 * failures are posted to the Handler as message codes such as 1001, 1003, 1031, 7301, 7304 and
 * 7306.
 */
package cn.jiguang.service.boot;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.core.AppConstants;
import cn.jiguang.stat.model.SdkState;
import cn.jiguang.executor.ServiceManager;
import cn.jiguang.executor.ThreadPoolManager;
import cn.jiguang.cache.proto.packet.codec.MessageDispatcher;
import cn.jiguang.cache.store.ConnectionHelper;
import cn.jiguang.cache.store.ReportCache;
import cn.jiguang.cache.store.SdkStateManager;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.log.Log2;
import cn.jiguang.service.Protocol;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class Throttle implements Runnable {
  /**
   * Filled once by the static initializer; entry 11 is the log tag used by nearly every log call
   * in this class.
   */
  private static final String[] strings;
  private Handler handler;
  private Context context;
  private ExecutorService executor;
  /**
   * True from construction until stop() or a close of a nonzero handle; start() only launches work
   * while it is true.
   */
  private boolean active;
  /**
   * Volatile because stop() runs on a caller thread while run() and tryConnect poll it on the
   * executor thread.
   */
  private volatile boolean stopped = false;
  /**
   * Zero means no native connection; run() stores InitConn's result and closeConnection() stores
   * whatever Close returns.
   */
  public static AtomicLong connHandle;
  public static AtomicBoolean closing;
  /** 注册重试正在进行 */
  static final AtomicBoolean busy = new AtomicBoolean(false);

  public Throttle(Context context, Handler handler) {
    this.context = context;
    this.handler = handler;
    this.active = true;
  }

  /**
   * Returns true only when upload status is 0, the handle is nonzero and onLogin succeeds. The
   * loop repeats only for status 108, spending one unit of reconnectCount each time, so
   * tryConnect(2) with 108 twice ends at count 0 and returns false.
   */
  private boolean tryConnect(int reconnectCount) {
    while (!stopped) {
      if (reconnectCount <= 0) {
        Log2.debug(strings[11], strings[27]);
        return false;
      }
      Log2.verbose(strings[11], strings[25] + reconnectCount);
      boolean proxySet = true;
      // Registration failure closes the connection and schedules message 1001 after 100 ms only if
      // SdkState allows another attempt.
      if (!SdkState.isRegistered()) {
        if (!ConnectionHelper.registerWithServer(context, connHandle.get())) {
          if (SdkState.shouldRetryRegister()) {
            Log2.warn(strings[11], strings[24]);
            handler.sendEmptyMessageDelayed(1001, 100L);
          } else {
            Log2.warn(strings[11], strings[22]);
          }
          closeConnection();
          proxySet = false;
        } else if (ConnectionHelper.hasPendingUpdate()) {
          ConnectionHelper.clearPendingUpdate();
          handler.sendEmptyMessageDelayed(1031, 100L);
        }
      }
      if (!proxySet) {
        return false;
      }
      // A negative status fails silently, a positive one is a server error code, and zero means
      // success.
      int statusCode = ConnectionHelper.uploadLogs(context, connHandle.get());
      if (statusCode < 0) {
        return false;
      }
      if (statusCode > 0) {
        long handle = connHandle.get();
        Log2.warn(strings[11], strings[26] + statusCode);
        ConnectionHelper.sendMessageWithValue(Message.obtain(handler, 7306), handle);
        // Status 108 resets the device id and retries; 102 clears registration and schedules 1003;
        // any other positive code just fails.
        if (statusCode == 108) {
          DeviceUtils.resetDeviceId(context);
          reconnectCount--;
          continue;
        }
        if (statusCode == 102) {
          SdkState.clearRegistration();
          handler.sendEmptyMessageDelayed(1003, 100L);
        }
        return false;
      }
      // Status 0 with a zero handle means the connection vanished during upload.
      if (0L != connHandle.get()) {
        long handle = connHandle.get();
        Log2.info(strings[11], strings[23] + handle);
        ConnectionHelper.sendMessageWithValue(Message.obtain(handler, 7304), handle);
        if (!SdkStateManager.getInstance().onLogin(context)) {
          Log2.debug(strings[11], strings[21]);
          return false;
        }
        return true;
      }
      Log2.notice(strings[11], strings[28]);
      return false;
    }
    return false;
  }

  /**
   * When the handle is already zero, only a log line is written and active and the Handler are
   * left untouched.
   */
  private void closeConnection() {
    Log2.debug(strings[11], strings[20] + connHandle.get());
    if (0L != connHandle.get()) {
      try {
        closing.set(true);
        connHandle.set(Protocol.Close(connHandle.get()));
        Log2.debug(strings[11], strings[17] + connHandle.get());
        closing.set(false);
      } catch (Exception e) {
        Log2.verbose(strings[11], strings[19], e);
      }
      active = false;
      if (SdkStateManager.getInstance().hasActiveSdk()) {
        ConnectionHelper.sendMessageWithValue(Message.obtain(handler, 7301), connHandle.get());
      }
    } else {
      Log2.verbose(strings[11], strings[18]);
    }
  }

  /**
   * Only flags the loop and calls Protocol.Stop; the actual close happens when run() exits its
   * receive loop.
   */
  public final void stop() {
    Log2.debug(strings[11], strings[30] + connHandle.get());
    stopped = true;
    active = false;
    if (connHandle.get() != 0L) Protocol.Stop(connHandle.get());
  }

  /**
   * Synchronized, and each call while active builds a new single-thread executor; a rejected
   * submit falls back to stop().
   */
  public final synchronized void start() {
    if (active) {
      executor = Executors.newSingleThreadExecutor();
      try {
        executor.execute(this);
      } catch (RejectedExecutionException e) {
        Log2.error(strings[11], strings[29] + e);
        stop();
      }
    }
  }

  /**
   * Stops first so the loop can exit, then shuts down the shared pools and this instance's
   * executor.
   */
  public final synchronized void destroy() {
    stop();
    ThreadPoolManager.getInstance().shutdownAll();
    ThreadPoolManager.shutdownExecutor(executor);
  }

  public final boolean isStopped() {
    return stopped;
  }

  public final boolean isRunning() {
    return active;
  }

  @Override
  public final void run() {
    Log2.important(strings[11], strings[10] + Thread.currentThread().getId());
    ServiceManager.getInstance().init(context);
    try {
      connHandle.set(Protocol.InitConn());
      Log2.verbose(strings[11], strings[6] + connHandle.get());
    } catch (UnsatisfiedLinkError e) {
      Log2.important(strings[11], strings[8], e);
      return;
    }

    // resp may be null. Server entry 1 supplies host and path, and entry 2 the report URL. With
    // two servers, host and path are set and the missing report URL is logged as an error.
    final ConnectionInfo resp = ConnectionHelper.discoverConnectionInfo(context);
    if (resp != null) {
      int servers = resp.servers.size();
      if (servers != 0) {
        SdkState.setSessionKey(resp.sessionKey);
        if (servers > 1) {
          try {
            ServerEndpoint pushServer = new ServerEndpoint(resp.servers.get(1));
            SdkState.setServerHost(pushServer.host);
            SdkState.setServerPath(pushServer.path);
          } catch (Exception e) {
            Log2.debug(strings[9], strings[14], e);
          }
        } else {
          Log2.error(strings[9], strings[16]);
        }
        if (servers > 2) {
          ReportCache.normalizeUrl(resp.servers.get(2));
          SdkState.setReportUrl(resp.servers.get(2));
        } else {
          Log2.error(strings[9], strings[5]);
        }
        if (null != resp.alias) {
          SdkState.setAlias(resp.alias);
        }
      }
    }
    // A stop requested during discovery is honoured before any connect attempt.
    if (this.stopped) {
      Log2.notice(strings[11], strings[7]);
      closeConnection();
      return;
    }

    if (!ConnectionHelper.connectWithInfo(this, connHandle.get(), resp)) {
      closeConnection();
      return;
    }
    if (!tryConnect(2)) {
      closeConnection();
      return;
    }

    // One 8192-byte buffer is reused. Each packet is copied to its exact length, so a 300-byte
    // read dispatches a 300-byte array without stale tail bytes.
    byte[] read = new byte[8192];
    while (!stopped) {
      Log2.debug(strings[11], strings[0]);
      final int index = Protocol.RecvPush(connHandle.get(), read, 86400);
      Log2.debug(strings[11], strings[15] + index + strings[4] + connHandle.get() + strings[12] + AppConstants.versionName);
      // A handle zeroed by other code while blocked means the connection is already gone, so this
      // path returns without closing.
      if (0L == connHandle.get()) {
        Log2.error(strings[11], strings[3]);
        return;
      }

      if (index > 0) {
        byte[] ctm = new byte[index];
        System.arraycopy(read, 0, ctm, 0, index);
        MessageDispatcher.dispatch(context, ctm);
      } else if (index == -994) {
        // this result keeps the receive loop going
        Log2.verbose(strings[11], strings[2]);
      } else {
        // Zero or any negative result other than -994 ends the loop.
        Log2.debug(strings[11], strings[1] + index);
        break;
      }
    }
    if (stopped) {
      Log2.debug(strings[11], strings[13] + connHandle.get());
    }

    // Reached after a break or a stop, so both paths release the native handle.
    closeConnection();
  }

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", ""
    };
    String[] decoded = new String[31];
    for (int index = 0; index < encoded.length; index++) {
      char[] chars = encoded[index].toCharArray();
      int length = chars.length;
      int pos = 0;
      // each character is XOR-ed with a repeating five-value key; the first one is always processed
      do {
        int slot = pos % 5;
        chars[pos] = (char) (chars[pos] ^ (slot == 0 ? 34 : slot == 1 ? 107 : slot == 2 ? 45 : slot == 3 ? 116 : 95));
        pos++;
      } while (pos < length);
      decoded[index] = new String(chars).intern();
    }
    strings = decoded;
    // connHandle starts at zero so stop() and closeConnection() skip native calls until run()
    // opens a connection.
    connHandle = new AtomicLong(0L);
    closing = new AtomicBoolean(false);
  }
}
