/*
 * Sets up process-wide services once at startup: it resets the runtime state, starts JPush unless
 * DeviceUtil.isInternalUser() returns true, stores the application context in CONTEXT, initialises
 * xUtils and configures FileDownloader with direct connections. onTerminate stops push under the
 * same condition.
 */
package com.norvaro.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.net.Proxy;

import org.brirazo.utils.DeviceUtil;
import org.xutils.x;

public class NorvaroApplication extends Application {

    private static final String TAG = NorvaroApplication.class.getSimpleName();

    /**
     * Assigned in onCreate, so it is null for any code that reads it before Application.onCreate
     * runs.
     */
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();

        NorvaroRunTime.resetRuntime(this, false);

        if (!DeviceUtil.isInternalUser()) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }

        CONTEXT = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // 针对文件下载的配置
        FileDownloadLog.NEED_LOG = false;
        //直连, 15秒连接超时
        FileDownloader.setupOnApplicationOnCreate(this)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000)
                        .proxy(Proxy.NO_PROXY)))
                .commit();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (!DeviceUtil.isInternalUser()) {
            JPushInterface.stopPush(this);
        }
    }
}
