/*
 * Keeps a singleton table of outgoing request packets, keyed by the rid read from each packet
 * header. forward hands a PendingTask to the handler. addTask stores it, sends it at once when
 * connected, and schedules a delayed timeout message for it. onConnected sends every stored task
 * again, so tasks queued while offline go out once the link is up. A task leaves the table through
 * handleResponse or removeTask, and only JCORE tasks report success, failure or timeout to
 * SdkStateManager.
 */
package cn.jiguang.service.boot;

import android.content.Context;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.SdkType;
import cn.jiguang.cache.proto.packet.codec.PacketEncoder;
import cn.jiguang.cache.store.SdkStateManager;
import cn.jiguang.service.Protocol;

/**
 * 发往服务端的请求队列: 连上时发出, 按 rid 配对回应, 10 秒没有回应算超时
 */
public final class PendingStore {
    private static final PendingStore instance = new PendingStore();
    private static final long TIMEOUT = 10000L;
    /**
     * Insertion order sets the resend order in onConnected; a second task with the same rid
     * replaces the first but keeps its original position.
     */
    private final Map<Long, PendingTask> tasks = new LinkedHashMap<>();
    private Context context;
    /**
     * Set by init; forward, addTask and handleResponse use handler, so init must run first.
     */
    private Handler handler;
    private boolean connected;

    public static PendingStore getInstance() {
        return instance;
    }

    void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    synchronized void onConnected() {
        connected = true;
        for (PendingTask task : tasks.values()) {
            // Sending does not remove a task, so a reconnect before its reply or timeout sends it
            // again.
            sendData(task.packet, task.sdkName, task.flag);
        }
    }

    synchronized void onDisconnected() {
        connected = false;
    }

    void report(String sdkName, Object data) {
        // Anything that is not a byte array is ignored; packets from here always carry flag 0.
        if (data instanceof byte[]) {
            forward((byte[]) data, sdkName, 0);
        }
    }

    /** 包头第 4 字节起是 rid; 交给处理线程入队 */
    void forward(byte[] packet, String sdkName, int flag) {
        // Reads bytes 4 to 11 as a big-endian long; a packet shorter than 12 bytes throws
        // IndexOutOfBoundsException here.
        long rid = ByteBuffer.wrap(packet, 4, 8).getLong();
        handler.obtainMessage(7404, new PendingTask(rid, sdkName, packet, flag)).sendToTarget();
    }

    void sendData(byte[] packet, String sdkName, int flag) {
        byte[] encoded = PacketEncoder.encode(packet, 1);
        if (encoded != null) {
            Protocol.SendData(Throttle.connHandle.get(), encoded, flag);
        }
    }

    synchronized void addTask(PendingTask task) {
        tasks.put(task.rid, task);
        if (connected) {
            sendData(task.packet, task.sdkName, task.flag);
        }
        // The message uses code 7403 with the task as obj, which is the exact message
        // handleResponse cancels when a reply comes.
        handler.sendMessageDelayed(handler.obtainMessage(7403, task), TIMEOUT);
    }

    /** 超时 */
    void removeTask(PendingTask task) {
        synchronized (this) {
            // A null result means a reply already took the task, so a late timeout reports
            // nothing.
            if (tasks.remove(task.rid) == null) {
                return;
            }
        }
        if (SdkType.JCORE.name().equals(task.sdkName)) {
            SdkStateManager.getInstance().onReportTimeout(context, task.rid);
        }
    }

    public void handleResponse(long rid, String sdkName, Object response) {
        PendingTask task;
        synchronized (this) {
            task = tasks.remove(rid);
        }
        if (task == null) {
            return;
        }
        // Cancels the pending timeout message so this task cannot also time out.
        handler.removeMessages(7403, task);
        int code = ((JResponse) response).code;
        // Checks the sdkName passed in, not the one stored on the task.
        if (SdkType.JCORE.name().equals(sdkName)) {
            if (code == 0) {
                SdkStateManager.getInstance().onReportSuccess(context, rid);
            } else {
                SdkStateManager.getInstance().onReportFailed(context, rid, code);
            }
        }
    }
}
