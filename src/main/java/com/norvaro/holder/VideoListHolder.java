/*
 * Holds the child views of one video file row in a RecyclerView list and redraws its progress bar
 * and download label for three states. The constructor finds the views once. Callers set id and
 * position with update, then call the state method that matches the file. updateDownloaded hides
 * the bar, and only updateDownloading makes it visible again. updateNotDownloaded leaves
 * visibility as it is, so a row reused after a downloaded state keeps a hidden bar.
 */
package com.norvaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.norvaro.base.NorvaroDataStruct;
import com.norvaro.car.R;

public class VideoListHolder extends RecyclerView.ViewHolder {
    private static final String TAG = VideoListHolder.class.getSimpleName();

    public int id;
    public int position;
    public TextView tvVideoFlags;
    public TextView tvVideoFileName;
    public TextView tvDelete;
    public TextView tvDownload;
    public NumberProgressBar pro_download;
    /**
     * Starts null, and no code in this class sets it.
     */
    public NorvaroDataStruct.VIDEO_FILE_FLAGS fileFlags = null;

    public VideoListHolder(View itemView) {
        super(itemView);
        assignViews();
    }

    private View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void update(int id, int pos) {
        this.id = id;
        this.position = pos;
    }

    /**
     * The bar is set full before it is hidden, so it reads complete if another state shows it
     * again.
     */
    public void updateDownloaded() {
        pro_download.setMax(1);
        pro_download.setProgress(1);
        pro_download.setVisibility(View.GONE);
        tvDownload.setText(R.string.local_delete);
    }

    public void updateNotDownloaded(final int taskId, final long sofar, final long total) {
        // Needs both values positive; zero or negative input draws an empty bar and avoids a zero
        // divisor.
        if (sofar > 0 && total > 0) {
            // For example, sofar 3 and total 4 give 0.75, shown as 75 of 100.
            final float percent = sofar
                    / (float) total;
            pro_download.setMax(100);
            pro_download.setProgress((int) (percent * 100));
        } else {
            pro_download.setMax(1);
            pro_download.setProgress(0);
        }
        tvDownload.setText(R.string.download);
    }

    /**
     * The same percent math as above, with the bar made visible and the label switched to pause.
     */
    public void updateDownloading(final int status, final long sofar, final long total) {
        final float percent = sofar
                / (float) total;
        pro_download.setMax(100);
        pro_download.setProgress((int) (percent * 100));
        pro_download.setVisibility(View.VISIBLE);
        tvDownload.setText(R.string.pause);
    }

    public void assignViews() {
        tvVideoFlags = (TextView) findViewById(R.id.tv_video_flags);
        tvVideoFileName = (TextView) findViewById(R.id.tv_video_file_name);
        tvDelete = (TextView) findViewById(R.id.btn_delete);
        tvDownload = (TextView) findViewById(R.id.btn_download);
        pro_download = (NumberProgressBar) findViewById(R.id.parogress_download);
    }

}
