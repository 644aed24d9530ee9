/*
 * Static logging facade over android.util.Log with five base methods: verbose, debug, info, warn
 * and error. Short and named aliases forward to them. v and trace go to verbose. d, dump,
 * debugAlways and debugThrowable go to debug. i, notice, important and infoAlways go to info. w
 * and warnAlways go to warn. e and errorAlways go to error. No method checks a level or the core
 * debug flag, so each call goes straight to android.util.Log.
 */
package cn.jiguang.log;

import android.util.Log;

/**
 * 推送核心的日志, 写到 android.util.Log. 缩写与 *Always 形式按级别归并
 */
public class Log2 {

    public static void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text null, so Log never receives a null
        // message.
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg, Throwable t) {
        Log.v(tag, String.valueOf(msg), t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg, Throwable t) {
        Log.i(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void trace(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void dump(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * The Always forms behave exactly like the plain forms they forward to.
     */
    public static void debugAlways(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debugThrowable(String tag, String msg, Throwable t) {
        debug(tag, msg, t);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void notice(String tag, String msg) {
        info(tag, msg);
    }

    /**
     * important logs at info level, no higher.
     */
    public static void important(String tag, String msg) {
        info(tag, msg);
    }

    public static void important(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    public static void infoAlways(String tag, String msg) {
        info(tag, msg);
    }

    public static void infoAlways(String tag, String msg, Throwable t) {
        info(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void warnAlways(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void errorAlways(String tag, String msg) {
        error(tag, msg);
    }
}
