/*
 * Mutable progress record for one transfer, written by the download callback and read by the UI.
 */
package com.lordador.download;

/**
 * 一个下载 (或上传) 的进度: 开始前为 STOPPED, 进度 0
 */
public class DownloadInfo {
    private DownloadState state = DownloadState.STOPPED;
    /**
     * Whole percent as computed by the callback; the setter does not clamp it.
     */
    private int progress;
    private long fileLength;

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
