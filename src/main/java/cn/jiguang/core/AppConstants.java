package cn.jiguang.core;

import android.content.Context;

/**
 * 推送核心的全局状态, 由 PushService 启动时填写
 */
public final class AppConstants {
    /**
     * Null until PushService start fills it; static readers before then get null.
     */
    public static Context appContext;
    public static String appKey;
    public static String appLabel;
    public static String versionName;
    public static String sdkVersionCode;
    /**
     * Empty, not null, by default; the other strings start as null.
     */
    public static String tagPrefix = "";
    /** 不为空时处理这个发送者的消息, 其余交给 ActionDispatcher */
    public static String ignoredSender;
    /** 由第三方服务托管时的标记, 为 null 时 SharedPrefs 自己打开文件 */
    public static Object thirdService;
    /**
     * Stays 0 until it is set.
     */
    public static long juid;
    public static String token;
    public static boolean jobScheduled;
    public static boolean serviceInAppProcess;
}
