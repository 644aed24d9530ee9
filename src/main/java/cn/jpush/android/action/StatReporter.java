/*
 * Builds one JSON record {msg_id, result, data} and hands it to ReportCache. data is added only
 * when extra is non-null, and a JSONException drops the record without any report.
 */
package cn.jpush.android.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jiguang.cache.store.ReportCache;

/**
 * 推送结果的统计: 消息 (或包) 与结果码
 */
final class StatReporter {

    static void report(String id, int code, String extra, Context context) {
        try {
            JSONObject record = new JSONObject();
            record.put("msg_id", id);
            record.put("result", code);
            if (extra != null) {
                record.put("data", extra);
            }
            ReportCache.reportObject(context, record);
        } catch (JSONException e) {
        }
    }
}
