/*
 * Static entry points for the app. init and resumePush start PushService. stopPush and resumePush
 * write the stopped flag before stopping or starting the service, so the flag is already saved
 * when the service acts.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.stat.model.SdkState;
import cn.jpush.android.service.PushService;

/**
 * 应用使用的推送接口. 停止标志与注册 ID 是核心存在 SdkState 里的值, 不调用 init 也能停止和恢复推送
 */
public class JPushInterface {
    /**
     * MessageProcessor puts this action and these extra names on the broadcast sent when a
     * notification is opened.
     */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
        JCoreInterface.setDebugMode(debug);
    }

    public static void init(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    public static void stopPush(Context context) {
        SdkState.setStopped(context, true);
        context.stopService(new Intent(context, PushService.class));
    }

    public static void resumePush(Context context) {
        SdkState.setStopped(context, false);
        context.startService(new Intent(context, PushService.class));
    }

    public static boolean isPushStopped(Context context) {
        return SdkState.isStopped(context);
    }

    /**
     * 推送服务分配的注册 ID, 还没有时为 ""
     */
    public static String getRegistrationID(Context context) {
        return SdkState.getRegistrationId(context);
    }
}
