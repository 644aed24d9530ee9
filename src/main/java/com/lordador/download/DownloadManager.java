/*
 * Lazily created singleton that starts xUtils POST downloads, each saved to a given path. Every
 * start appends a new DownloadInfo and keeps the request's Cancelable; a per-request
 * DownloadCallback updates that info's state and progress and forwards each event to the given
 * view holder. stopAllDownload cancels every kept request, and the cancellation callback marks the
 * info STOPPED.
 */
package com.lordador.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用 xUtils 的 POST 下载文件 (请求体为 JSON), 进度记在 DownloadInfo 里并转给界面
 */
public class DownloadManager {
    private static DownloadManager instance;

    /**
     * Grows with every start and is never pruned, so indices passed to getDownloadInfo stay
     * stable.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<>();
    /**
     * Emptied by stopAllDownload after cancelling; the info list is kept.
     */
    private final List<Callback.Cancelable> cancelables = new ArrayList<>();

    /**
     * synchronized so concurrent first calls create a single instance.
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public int getDownloadListCount() {
        return downloadInfoList.size();
    }

    public DownloadInfo getDownloadInfo(int index) {
        return downloadInfoList.get(index);
    }

    /**
     * 新的下载排在列表最后
     */
    public synchronized void startDownload(String url, String label, String savePath, String body,
                                           boolean autoResume, boolean autoRename,
                                           final DownloadViewHolder viewHolder) throws DbException {
        final DownloadInfo info = new DownloadInfo();
        downloadInfoList.add(info);
        // The body string becomes the request content.
        RequestParams params = new RequestParams(url);
        params.setBodyContent(body);
        // Resume and rename behaviour is left to xUtils, as chosen by the caller.
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(savePath);
        params.setCancelFast(true);
        // The returned handle is kept so stopAllDownload can cancel it later.
        cancelables.add(x.http().post(params, new DownloadCallback(info, viewHolder)));
    }

    public void stopAllDownload() {
        for (Callback.Cancelable cancelable : cancelables) {
            cancelable.cancel();
        }
        cancelables.clear();
    }

    /**
     * Implementing ProgressCallback is what makes xUtils deliver onWaiting, onStarted and
     * onLoading.
     */
    private static class DownloadCallback implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {
        private final DownloadInfo info;
        private final DownloadViewHolder holder;

        DownloadCallback(DownloadInfo info, DownloadViewHolder holder) {
            this.info = info;
            this.holder = holder;
        }

        @Override
        public void onWaiting() {
            holder.onWaiting();
        }

        @Override
        public void onStarted() {
            info.setState(DownloadState.STARTED);
            holder.onStarted();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            // Skips upload progress and unknown totals, which also avoids dividing by zero; 300 of
            // 1200 bytes gives 30000 / 1200 = 25.
            if (isDownloading && total > 0) {
                info.setState(DownloadState.STARTED);
                info.setFileLength(total);
                info.setProgress((int) (current * 100 / total));
                holder.onLoading(total, current);
            }
        }

        @Override
        public void onSuccess(File result) {
            // Progress is set to 100 whatever the last onLoading reported.
            info.setState(DownloadState.FINISHED);
            info.setProgress(100);
            holder.onSuccess(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            info.setState(DownloadState.ERROR);
            holder.onError(ex, isOnCallback);
        }

        @Override
        public void onCancelled(CancelledException cex) {
            // A cancelled transfer goes back to STOPPED, the same state a new one starts in.
            info.setState(DownloadState.STOPPED);
            holder.onCancelled(cex);
        }

        /**
         * Nothing to do here; each final state is set in the callbacks above.
         */
        @Override
        public void onFinished() {
        }
    }
}
