/*
 * Runs ServiceWorker.connectIfNeeded on the shared thread pool, guarded by a caller-owned flag so
 * overlapping calls are skipped.
 */
package cn.jiguang.service.action;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import cn.jiguang.executor.ThreadPoolManager;
import cn.jiguang.service.boot.ServiceWorker;

/**
 * 注册失败后重试连接, busy 保证同时只有一次
 */
public final class ActionRunner {

    public static void run(Context context, final AtomicBoolean busy) {
        // If the flag is already true, another attempt is queued or running, so this call returns
        // without queueing.
        if (!busy.compareAndSet(false, true)) {
            return;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceWorker.getInstance().connectIfNeeded();
                } finally {
                    // Reset in finally, so an exception from connectIfNeeded cannot leave the flag
                    // stuck and block later attempts.
                    busy.set(false);
                }
            }
        });
    }
}
