/*
 * Tracks whether the core link is up in a volatile flag, set by onConnected or copied from
 * ServiceWorker.isConnected. checkState stops the service only when that flag is true and SdkState
 * reports push stopped.
 */
package cn.jpush.android.helper;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.SdkType;
import cn.jiguang.service.boot.ServiceWorker;
import cn.jpush.android.service.ServiceInterface;

/**
 * 推送模块看到的连接状态; 连上或心跳时, 用户已停止推送就关掉连接
 */
public final class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();
    private volatile boolean connected;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void onConnected(Context context) {
        connected = true;
    }

    public void handleAction(Context context) {
        connected = ServiceWorker.isConnected();
    }

    public void checkState(Context context) {
        if (connected && ServiceInterface.isStopped(context)) {
            ServiceWorker.getInstance().stopServiceWithMessage(SdkType.JPUSH.name(), new Bundle(), null);
        }
    }
}
