/*
 * Download row view holder that reacts only to the end of a transfer. Success and error each show
 * a long toast through the xUtils application context, while the waiting, started, progress and
 * cancelled callbacks do nothing.
 */
package com.lordador.download;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norvaro.car.R;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ProgressDownloadViewHolder extends DownloadViewHolder {

    Button stopBtn;
    /**
     * Filled by xUtils view injection from the row layout; stopBtn has no injection annotation, so
     * this class never assigns it.
     */
    @ViewInject(R.id.download_pb)
    ProgressBar progressBar;

    private DownloadManager downloadManager;

    public ProgressDownloadViewHolder(View itemView, DownloadInfo downloadInfo) {
        super(itemView, downloadInfo);

        downloadManager = DownloadManager.getInstance();
    }


    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onLoading(long total, long current) {

    }

    @Override
    public void onSuccess(File result) {
        Toast.makeText(x.app(), "下载完成", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Toast.makeText(x.app(), "下载失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

}
