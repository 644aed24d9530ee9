/*
 * Runnable for the report thread. It holds a context, an optional batch of new data and an SDK
 * name, all fixed at construction, and run hands them to ReportCache.sendWithCache.
 */
package cn.jiguang.cache.store;

import android.content.Context;

import org.json.JSONArray;

/**
 * 在上报线程里把数据连同缓存一起发出
 */
public final class ReportTask implements Runnable {
    private final Context context;
    private final JSONArray data;
    private final String sdkName;

    public ReportTask(Context context, JSONArray data, String sdkName) {
        this.context = context;
        this.data = data;
        this.sdkName = sdkName;
    }

    @Override
    public void run() {
        ReportCache.sendWithCache(context, data, sdkName);
    }
}
