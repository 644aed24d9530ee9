/*
 * Singleton whose start asks ServiceController to prepare the app files directory and then to
 * schedule the readiness check.
 */
package cn.jiguang.service.action;

import android.content.Context;

import cn.jiguang.service.boot.ServiceController;

/**
 * 连上后启动的后台检查: 建好文件目录, 再确认服务已就绪
 */
public final class ActionManager {
    private static final ActionManager instance = new ActionManager();

    public static ActionManager getInstance() {
        return instance;
    }

    public void start(Context context) {
        ServiceController.ensureFilesDir(context);
        ServiceController.scheduleCheck();
    }
}
