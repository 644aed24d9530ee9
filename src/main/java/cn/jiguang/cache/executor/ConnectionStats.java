/*
 * Builds one JSON record of type login with result code, elapsed milliseconds and retry count,
 * then passes it to ReportCache.reportObject.
 */
package cn.jiguang.cache.executor;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jiguang.cache.store.ReportCache;

/**
 * 登录耗时与结果, 交给统计上报
 */
public final class ConnectionStats {

    public static void record(Context context, int code, long elapsedMs, int retry) {
        // A JSONException drops the record silently; nothing is reported and nothing is thrown.
        try {
            JSONObject record = new JSONObject();
            record.put("type", "login");
            record.put("code", code);
            record.put("elapsed", elapsedMs);
            record.put("retry", retry);
            ReportCache.reportObject(context, record);
        } catch (JSONException e) {
        }
    }
}
