/*
 * Holds the application context that PushService.onCreate sets; initialized means only that this
 * field is non-null, whatever context is passed.
 */
package cn.jpush.android;

import android.content.Context;

/**
 * 推送模块的全局状态, PushService 启动时填写
 */
public final class Global {
    public static Context appContext;

    public static boolean isInitialized(Context context) {
        return appContext != null;
    }
}
