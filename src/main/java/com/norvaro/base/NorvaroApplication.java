package com.norvaro.base;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadLog;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.brirazo.utils.DeviceUtil;
import org.xutils.x;

public class NorvaroApplication extends Application {

    private static final String TAG = NorvaroApplication.class.getSimpleName();

    /**
     * Set in onCreate, so it is null before the application has been created.
     */
    public static Context CONTEXT;

    @Override
    public void onCreate() {
        super.onCreate();

        // The runtime reset runs before push setup and before CONTEXT is assigned, so it cannot
        // read CONTEXT.
        NorvaroRunTime.resetRuntime(this, false);

        // Push is set up only for non-internal users, and onTerminate stops it under the same
        // check.
        if (!DeviceUtil.isInternalUser()) {
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
        }

        CONTEXT = this;
        x.Ext.init(this);
        x.Ext.setDebug(false);

        // 针对文件下载的配置
        FileDownloadLog.NEED_LOG = false;
        //使用OkHttp
        FileDownloader.init(this, new FileDownloadHelper.OkHttpClientCustomMaker() {

            @Override
            public OkHttpClient customMake() {
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();

                builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);//忽略代理，使用直连
                return builder.build();
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // This check has to match the one in onCreate so push is stopped only where it was
        // started.
        if (!DeviceUtil.isInternalUser()) {
            JPushInterface.stopPush(this);
        }
    }
}
