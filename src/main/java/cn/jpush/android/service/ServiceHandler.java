/*
 * Lazily created singleton holding the application context. It runs alias and tag requests inside
 * the push service: runAction passes a non-null bundle to TagAliasHelper with a new
 * TagAliasSender. handleEvent delegates the stopped-state check to ConnectionManager.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import cn.jpush.android.action.TagAliasHelper;
import cn.jpush.android.action.TagAliasSender;
import cn.jpush.android.helper.ConnectionManager;

/**
 * 在推送服务里执行推送模块的动作 (设置别名与标签)
 */
public final class ServiceHandler {
    private static ServiceHandler instance;
    public static IBinder binder;
    private final Context context;

    private ServiceHandler(Context context) {
        // Keeps only the application context, so the singleton holds no service or activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ServiceHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceHandler(context);
        }
        return instance;
    }

    /** 心跳成功时检查推送是否已被停止 */
    public void handleEvent() {
        ConnectionManager.getInstance().checkState(context);
    }

    public static void handleBundle(Bundle bundle) {
        // Uses the existing instance, so getInstance must have run first.
        instance.runAction(bundle, null);
    }

    public void runAction(Bundle bundle, Handler handler) {
        if (bundle != null) {
            TagAliasHelper.handleTagAliasRequest(context, bundle, new TagAliasSender());
        }
    }
}
