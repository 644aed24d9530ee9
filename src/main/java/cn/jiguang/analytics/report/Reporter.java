/*
 * Queues a ReportTask on the shared thread pool with no new data and an empty SDK name, so the
 * caller returns at once.
 */
package cn.jiguang.analytics.report;

import android.content.Context;

import cn.jiguang.cache.store.ReportTask;
import cn.jiguang.executor.ThreadPoolManager;

/**
 * 把缓存里还没发出的统计数据发出去
 */
public final class Reporter {

    public static void report(Context context) {
        ThreadPoolManager.getInstance().execute(new ReportTask(context, null, ""));
    }
}
