/*
 * Starts PushService through a handler bound to the given looper. handleReceivedMessage posts
 * message 2 there, and executeComponentWake sends the explicit start intent.
 */
package cn.jiguang.cache.store;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.service.PushService;

/**
 * 唤醒推送服务: 收到请求 (1) 后执行唤醒 (2)
 */
public final class ComponentWakeManager {
    private final Context context;
    private final MessageHandler handler;

    public ComponentWakeManager(Context context, Looper looper) {
        // Holding the application context means the manager never keeps the caller's own context
        // alive.
        this.context = context.getApplicationContext();
        this.handler = new MessageHandler(this, looper);
    }

    void handleReceivedMessage(Message message) {
        // The incoming message is not read; each call queues a fresh empty message with what 2.
        handler.sendEmptyMessage(2);
    }

    void executeComponentWake() {
        context.startService(new Intent(context, PushService.class));
    }
}
