/*
 * Re-broadcasts a copy of an incoming intent inside this app, but only after init has run.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

/**
 * 把推送服务收到的应用动作转给应用自己的接收器
 */
public final class IntentRouter {
    private static boolean ready;

    public static void init() {
        ready = true;
    }

    public static void route(Context context, Intent intent) {
        if (ready) {
            Intent forward = new Intent(intent);
            // Clearing the component and pinning the package make the copy an implicit broadcast
            // limited to this app.
            forward.setComponent(null);
            forward.setPackage(context.getPackageName());
            context.sendBroadcast(forward);
        }
    }
}
