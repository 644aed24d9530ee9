/*
 * Log2 subclass whose debugWithError only forwards tag, message and throwable to debug.
 */
package cn.jpush.android.storage;

import cn.jiguang.log.Log2;

/**
 * 推送模块的日志: 与核心共用 Log2
 */
public final class Logger extends Log2 {

    public static void debugWithError(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }
}
