/*
 * Shows a long Toast with a fixed message. It must run on a thread with a Looper, such as the main
 * thread, because Toast needs one.
 */
package cn.jiguang.device;

import android.content.Context;
import android.widget.Toast;

/**
 * 没有声明 PushReceiver 时, 在主线程用 Toast 提示
 */
final class NotificationTask implements Runnable {
    private final Context context;
    private final String msg;

    NotificationTask(Context context, String msg) {
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void run() {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
