/*
 * Shared singleton that adds common fields to a report payload; fill writes os_version from
 * Build.VERSION.RELEASE.
 */
package cn.jiguang.cache.store;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每次上报都带的公共字段
 */
public final class ReportExtras {
    private static final ReportExtras instance = new ReportExtras();

    public static ReportExtras getInstance() {
        return instance;
    }

    public void fill(JSONObject payload) throws JSONException {
        // put replaces any os_version already in the payload.
        payload.put("os_version", Build.VERSION.RELEASE);
    }
}
