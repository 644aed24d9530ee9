/*
 * Static accessors for the push core's saved state. Most values go through SharedPrefs against
 * AppConstants.appContext, so that context must be set first. The stopped flag and the
 * registration ID live instead in the "push_state" SharedPreferences, opened from whatever context
 * the caller passes. The request counter, the server time offset and the crash report switch are
 * kept only in memory and start over with the process.
 */
package cn.jiguang.stat.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jiguang.core.AppConstants;
import cn.jiguang.service.boot.ActionType;

/**
 * 推送核心的持久状态: 注册结果, 连接地址, 停止标志与设备标识, 存在 SharedPrefs 里.
 * 应用接口 (JPushInterface) 要读的停止标志与注册 ID 另存一个普通的 SharedPreferences, 不经过核心也能读写
 */
public final class SdkState {
    /**
     * getHeartbeatInterval and getAlarmInterval both return this one value.
     */
    private static final int HEARTBEAT_INTERVAL = 290;
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long SERVER_INFO_TTL = 24 * 3600 * 1000L;
    /**
     * Seeded from the wall clock modulo 100000, so after a process start the counter begins below
     * 100000.
     */
    private static long requestId = System.currentTimeMillis() % 100000;
    /**
     * Server time minus local time in milliseconds; it is 0 until setServerTime runs.
     */
    private static long serverTimeOffset;
    private static boolean crashReportEnabled = true;

    private static SharedPreferences publicState(Context context) {
        // Goes through the application context, so every caller's context opens the same file.
        return context.getApplicationContext().getSharedPreferences("push_state", Context.MODE_PRIVATE);
    }

    private static Context ctx() {
        return AppConstants.appContext;
    }

    private static String getString(String key) {
        return SharedPrefs.getString(ctx(), key, null);
    }

    private static void putString(String key, String value) {
        SharedPrefs.putString(ctx(), key, value);
    }

    private static long getLong(String key) {
        return SharedPrefs.getLong(ctx(), key, 0L);
    }

    private static void putLong(String key, long value) {
        SharedPrefs.putLong(ctx(), key, value);
    }

    public static String getAppKey() {
        return AppConstants.appKey;
    }

    public static String getSdkVersion() {
        return AppConstants.sdkVersionCode;
    }

    public static String getClientVersion() {
        // Gives "" instead of null when no version name is set.
        return AppConstants.versionName == null ? "" : AppConstants.versionName;
    }

    public static boolean isStopped(Context context) {
        return publicState(context).getBoolean("stopped", false);
    }

    public static void setStopped(Context context, boolean stopped) {
        publicState(context).edit().putBoolean("stopped", stopped).apply();
    }

    public static boolean isActive() {
        return !isStopped(ctx());
    }

    public static ActionType getActionType(Context context) {
        String name = SharedPrefs.getString(context, "action_type", null);
        // A stored name that matches no ActionType constant makes valueOf throw
        // IllegalArgumentException.
        return name == null ? null : ActionType.valueOf(name);
    }

    public static void setActionType(Context context, ActionType type) {
        SharedPrefs.putString(context, "action_type", type.name());
    }

    /** 每次取一个新的请求号 */
    public static synchronized long getRequestId() {
        // Pre-increment under the class lock gives each caller a distinct value; for example, a
        // counter at 41 returns 42.
        return ++requestId;
    }

    public static void saveRegistration(long juid, String token, String registrationId, String deviceId, String appKey) {
        putLong("uid", juid);
        putString("token", token);
        // Only the registration ID goes to the public file, where JPushInterface can read it.
        publicState(ctx()).edit().putString("registration_id", registrationId).apply();
        putString("device_id", deviceId);
        putString("app_key", appKey);
    }

    public static boolean isRegistered() {
        // Compares the stored app key with the current AppConstants.appKey, so a changed key
        // counts as unregistered without anything being cleared.
        return getUid() != 0 && getToken() != null && getAppKey() != null && getAppKey().equals(getString("app_key"));
    }

    public static void clearRegistration() {
        // Device ID and app key are kept; uid 0 alone is enough to make isRegistered false.
        putLong("uid", 0);
        putString("token", null);
        publicState(ctx()).edit().remove("registration_id").apply();
    }

    public static long getUid() {
        return getLong("uid");
    }

    public static String getToken() {
        return getString("token");
    }

    public static String getRegistrationId(Context context) {
        // Defaults to "" rather than null.
        return publicState(context).getString("registration_id", "");
    }

    public static void setRegisterCode(Context context, int code) {
        SharedPrefs.putInt(context, "register_code", code);
    }

    public static int getStatusCode() {
        // -1 means no code has been stored yet, and shouldRetryRegister then returns true.
        return SharedPrefs.getInt(ctx(), "register_code", -1);
    }

    /** 注册失败码表示配置错误 (appKey, 包名) 时不再重试 */
    public static boolean shouldRetryRegister() {
        int code = getStatusCode();
        // Any code not listed here, including -1, allows a retry.
        return code != 1005 && code != 1006 && code != 1008 && code != 1009 && code != 10001;
    }

    public static void setSid(int sid) {
        // Stored as a long; getSid narrows it back with an int cast.
        putLong("sid", sid);
    }

    public static int getSid() {
        return (int) getLong("sid");
    }

    public static void clearConnection() {
        setSid(0);
        putString("last_host", null);
        putLong("last_port", 0);
    }

    public static void setServerTime(long serverTime) {
        // Example: if the server reports 1,000,500 while the local clock reads 1,000,000, the
        // offset is 500 and getCurrentTime adds 500 from then on.
        serverTimeOffset = serverTime - System.currentTimeMillis();
    }

    /** 按服务器时间校正后的当前时间 */
    public static long getCurrentTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    public static int getHeartbeatInterval() {
        return HEARTBEAT_INTERVAL;
    }

    public static long getAlarmInterval() {
        return HEARTBEAT_INTERVAL;
    }

    public static String getLastHost() {
        return getString("last_host");
    }

    public static void setLastHost(String host) {
        putString("last_host", host);
    }

    public static int getLastPort() {
        return (int) getLong("last_port");
    }

    public static void setLastPort(int port) {
        putLong("last_port", port);
    }

    /** 设置项: 其他地址都连不上时使用的推送服务器 */
    public static String getFallbackHost() {
        return getString("fallback_host");
    }

    public static int getFallbackPort() {
        return (int) getLong("fallback_port");
    }

    /** 记下当前网络类型, 与上次不同时返回 true */
    public static boolean hasNetworkChanged(String netType) {
        String last = getString("net_type");
        putString("net_type", netType);
        // With nothing stored yet, the first call counts as a change.
        return last == null || !last.equals(netType);
    }

    public static boolean isServerInfoExpired() {
        // The default of 0 passed by getLong makes a never-set time count as expired.
        return System.currentTimeMillis() - getLong("server_info_time") > SERVER_INFO_TTL;
    }

    public static String getCachedServerInfo() {
        return getString("server_info");
    }

    public static void markServerInfoUpdated() {
        putLong("server_info_time", System.currentTimeMillis());
    }

    public static void setSessionKey(String sessionKey) {
        putString("session_key", sessionKey);
    }

    public static void setAlias(String alias) {
        putString("alias", alias);
    }

    public static void setServerHost(String host) {
        putString("server_host", host);
    }

    public static void setServerPath(String path) {
        putString("server_path", path);
    }

    public static String getReportUrl() {
        return getString("report_url");
    }

    public static void setReportUrl(String url) {
        putString("report_url", url);
    }

    public static boolean canReport() {
        // Needs a valid registration and push not stopped by the app.
        return isRegistered() && !isStopped(ctx());
    }

    public static boolean isCrashReportEnabled() {
        return crashReportEnabled;
    }

    public static void setCrashReportEnabled(boolean enabled) {
        crashReportEnabled = enabled;
    }

    public static String getStorageId(Context context) {
        return SharedPrefs.getString(context, "storage_id", null);
    }

    public static void setStorageId(Context context, String id) {
        SharedPrefs.putString(context, "storage_id", id);
    }

    public static String getUdid(Context context) {
        return SharedPrefs.getString(context, "udid", null);
    }

    public static void setUdid(Context context, String udid) {
        SharedPrefs.putString(context, "udid", udid);
    }

    public static String getDeviceId() {
        return getString("device_id");
    }

    public static void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public static void clearDeviceId() {
        putString("device_id", null);
    }

    /** 设置项: 跳过组件与设备变化检查 */
    public static boolean isComponentCheckSkipped(Context context) {
        return SharedPrefs.getBoolean(context, "skip_component_check", false);
    }

    public static boolean isDeviceCheckSkipped() {
        return SharedPrefs.getBoolean(ctx(), "skip_device_check", false);
    }

    public static String getCachedImei() {
        return getString("imei");
    }

    public static String getMacHash() {
        return getString("mac_hash");
    }

    public static boolean matchesImeiAndAndroidId(String imei, String androidId) {
        // Concatenation turns a stored null into the text "null", so a null on both sides still
        // matches.
        return (imei + androidId).equals(getString("imei") + getString("android_id"));
    }

    public static boolean matchesAndroidIdAndMac(String androidId, String mac) {
        return (androidId + mac).equals(getString("android_id") + getString("mac"));
    }
}
