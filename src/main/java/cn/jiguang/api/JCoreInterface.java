/*
 * Static entry points that SDK modules call on the core. The debug flag lives here, while the app
 * key and request ids come from SdkState.
 */
package cn.jiguang.api;

import cn.jiguang.stat.model.SdkState;

/**
 * 核心对各 SDK 的入口: appKey, 调试开关, 请求号
 */
public class JCoreInterface {
    /**
     * Plain static field with no synchronization; it starts false.
     */
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }

    public static String getAppKey() {
        return SdkState.getAppKey();
    }

    public static long getNextRid() {
        return SdkState.getRequestId();
    }
}
