/*
 * Android service that hosts the core. onCreate fills the shared globals before initializing and
 * attaching ServiceWorker. onStartCommand routes by action: heartbeat, a run request whose extras
 * go to the JPUSH report path, or anything else, which triggers a connect check. onDestroy shuts
 * the core down.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.SdkType;
import cn.jiguang.core.AppConstants;
import cn.jiguang.device.DeviceUtils;
import cn.jiguang.service.boot.ServiceWorker;
import cn.jpush.android.Global;

/**
 * 推送服务: 在 :pushcore 进程里运行核心 (ServiceWorker). JPushInterface.init 启动它
 */
public class PushService extends Service {
    static final String ACTION_HEARTBEAT = "cn.jpush.android.intent.HEARTBEAT";
    static final String ACTION_RUN = "cn.jpush.android.intent.RUN";

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ServiceWorker starts, so code that reads AppConstants.appContext, such as
        // SdkState, has it.
        AppConstants.appContext = getApplicationContext();
        Global.appContext = getApplicationContext();
        AppConstants.appKey = DeviceUtils.getAppKey(this);
        AppConstants.appLabel = getApplicationInfo().loadLabel(getPackageManager()).toString();
        DeviceUtils.initPush(this);
        ServiceWorker.getInstance().init(this);
        ServiceWorker.getInstance().attachService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // A null intent, or one without extras, gets an empty Bundle, so every branch below
        // receives a non-null bundle.
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (ACTION_HEARTBEAT.equals(action)) {
            ServiceWorker.getInstance().handleHeartbeatBundle(extras);
        } else if (ACTION_RUN.equals(action)) {
            ServiceWorker.getInstance().dispatchReport(SdkType.JPUSH.name(), extras);
        } else {
            ServiceWorker.getInstance().connectIfNeeded();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which can
        // deliver a null intent; the checks above cover that case.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        ServiceWorker.getInstance().shutdown();
        super.onDestroy();
    }
}
