/*
 * Relays xUtils request callbacks for one transfer into a DownloadInfo record and, when it can, to
 * the row view holder showing that record. The constructor binds a holder and adopts its
 * DownloadInfo, and setCancelable supplies the request handle that cancel passes on to. Each
 * callback first writes state (STARTED, FINISHED, ERROR) into the DownloadInfo, then forwards to
 * the holder only if it is still alive and still shows an equal DownloadInfo. Holder switching,
 * success and error lock the class object, so all instances share one lock.
 */
package com.lordador.download;

import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import org.xutils.common.Callback;

public class UploadCallback implements
        Callback.CommonCallback<File>,
        Callback.ProgressCallback<File>,
        Callback.Cancelable {

    private static final String TAG = "UploadCallback";

    /**
     * Held weakly, so this callback does not keep the holder reachable; get() may return null once
     * the holder is collected.
     */
    private WeakReference<DownloadViewHolder> viewHolderRef;
    private DownloadManager downloadManager;
    private Callback.Cancelable cancelable;
    private DownloadInfo downloadInfo;
    private boolean cancelled = false;

    public UploadCallback(DownloadViewHolder viewHolder) {
        switchViewHolder(viewHolder);
    }

    /**
     * Returns false for a null holder and keeps the old binding. Because isStopped returns false,
     * every non-null holder replaces the binding, and the call returns true.
     */
    public boolean switchViewHolder(DownloadViewHolder viewHolder) {
        if (viewHolder == null) return false;

        synchronized (UploadCallback.class) {
            if (downloadInfo != null && isStopped()) {
                return false;
            }
            downloadInfo = viewHolder.getDownloadInfo();
            viewHolderRef = new WeakReference<DownloadViewHolder>(viewHolder);
            return true;
        }
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Returns the bound holder only if it is still reachable and its DownloadInfo equals the one
     * this callback updates. A holder that now shows another item yields null, so this transfer's
     * progress is not drawn on it.
     */
    private DownloadViewHolder getViewHolder() {
        if (viewHolderRef == null) return null;
        DownloadViewHolder holder = viewHolderRef.get();
        if (holder == null) return null;
        DownloadInfo holderInfo = holder.getDownloadInfo();
        if (downloadInfo == null || !downloadInfo.equals(holderInfo)) return null;
        return holder;
    }

    @Override
    public void onWaiting() {
        Log.e(TAG, "onWaiting");
    }

    @Override
    public void onStarted() {
        Log.e(TAG, "onStarted");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        Log.e(TAG, "onLoading total:"+total+" current:"+current+" isDownloading:"+isDownloading);
        // Only the upload direction (isDownloading false) updates state. A total of 0 gives a
        // progress of 0; e.g. current 50 of total 200 gives 25.
        if (!isDownloading) {
            int progress = total > 0 ? (int) (current * 100 / total) : 0;
            // Every upload progress tick sets STARTED, so the state stays STARTED until a terminal
            // callback changes it.
            downloadInfo.setState(DownloadState.STARTED);
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(progress);
            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onLoading(total, current);
            }
            Log.e(TAG, "total:"+total+" current:"+current+" isDownloading:"+isDownloading+" progress:"+progress);
        }
    }

    @Override
    public void onSuccess(File result) {
        Log.e(TAG, "onSuccess");
        synchronized (UploadCallback.class) {
            // Relies on the constructor having received a non-null holder; otherwise downloadInfo
            // is null here.
            downloadInfo.setState(DownloadState.FINISHED);
            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onSuccess(result);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e(TAG, "onError");
        synchronized (UploadCallback.class) {
            downloadInfo.setState(DownloadState.ERROR);
            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                viewHolder.onError(ex, isOnCallback);
            }
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
        synchronized (UploadCallback.class) {
        }
    }

    @Override
    public void onFinished() {
        Log.e(TAG, "onFinished");
        // Marks FINISHED after a cancel, and refreshes the holder only if onSuccess or onError has
        // not already done so.
        if (downloadInfo.getState() != DownloadState.FINISHED && downloadInfo.getState() != DownloadState.ERROR) {
            downloadInfo.setState(DownloadState.FINISHED);
            DownloadViewHolder viewHolder = getViewHolder();
            if (viewHolder != null) {
                // The holder gets the updated DownloadInfo to redraw from, because no result File
                // is available on this path.
                viewHolder.update(downloadInfo);
            }
        }
    }

    private boolean isStopped() {
        Log.e(TAG, "isStopped");
        return false;
    }

    @Override
    public void cancel() {
        // The cancel is passed on only if setCancelable has supplied a handle; otherwise only the
        // flag is set.
        cancelled = true;
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
