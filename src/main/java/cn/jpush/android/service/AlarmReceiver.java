/*
 * On every broadcast it receives, starts PushService with the heartbeat action, which
 * onStartCommand sends to heartbeat handling.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 心跳定时器到点: 让推送服务发心跳
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PushService.class).setAction(PushService.ACTION_HEARTBEAT));
    }
}
