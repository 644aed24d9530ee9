/*
 * Gates device info reports to one per 24 hours using a timestamp kept in SharedPrefs under one
 * key. Callers check isReportDue, send, then call markReported.
 */
package cn.jiguang.analytics.schedule;

import cn.jiguang.core.AppConstants;
import cn.jiguang.stat.model.SharedPrefs;

/**
 * 设备信息每天至少上报一次
 */
public final class ReportSchedule {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms.
     */
    private static final long PERIOD = 24 * 3600 * 1000L;
    private static final String KEY = "device_info_reported";

    public static boolean isReportDue() {
        // With no stored time the default 0 makes the gap huge, so the first check is due. The
        // comparison is strict, so exactly one period later is not yet due.
        return System.currentTimeMillis() - SharedPrefs.getLong(AppConstants.appContext, KEY, 0L) > PERIOD;
    }

    public static void markReported() {
        SharedPrefs.putLong(AppConstants.appContext, KEY, System.currentTimeMillis());
    }
}
