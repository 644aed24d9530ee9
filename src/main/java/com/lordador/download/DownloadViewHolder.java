/*
 * Base for a download row's view: subclasses implement the transfer events that DownloadManager's
 * callback forwards, and keep the DownloadInfo they currently show.
 */
package com.lordador.download;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 显示一个下载的界面, 其 @ViewInject 字段由 xUtils 注入
 */
public abstract class DownloadViewHolder {
    protected DownloadInfo downloadInfo;

    public DownloadViewHolder(View view, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Injection runs in the base constructor, before subclass field initializers, so a
        // subclass must not assign its injected view fields in initializers.
        x.view().inject(this, view);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Rebinds a recycled holder to another download without injecting again.
     */
    public void update(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onWaiting();

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);
}
