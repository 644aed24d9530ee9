/*
 * Holds the child views of one task row in a RecyclerView list and redraws its progress bar and
 * action label for three download states. The constructor looks up the views once, so the fields
 * are ready before any update call. Callers set id and position with update, then call the one
 * state method that matches the task: downloaded, not downloaded, or downloading.
 */
package com.norvaro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvaro.car.R;

public class TaskItemViewHolder extends RecyclerView.ViewHolder {
    public int id;
    public int position;
    public TextView taskNameTv;
    public TextView taskStatusTv;
    public ProgressBar taskPb;
    public TextView taskActionBtn;

    public TaskItemViewHolder(View itemView) {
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

    public void updateDownloaded() {
        // A max and progress of 1 draw a full bar, whatever the file size.
        taskPb.setMax(1);
        taskPb.setProgress(1);
        taskActionBtn.setText(R.string.local_delete);
    }

    public void updateNotDownloaded(final int taskId, final long sofar, final long total) {
        // Only a positive amount done and a positive total give a percentage. Otherwise the bar is
        // drawn empty, which also keeps zero totals out of the division.
        if (sofar > 0 && total > 0) {
            // The float cast keeps the fraction: sofar 250 and total 1000 give 0.25, so progress
            // is 25 of 100.
            final float percent = sofar
                    / (float) total;
            taskPb.setMax(100);
            taskPb.setProgress((int) (percent * 100));
        } else {
            taskPb.setMax(1);
            taskPb.setProgress(0);
        }
        taskActionBtn.setText("Start");

    }

    public void updateDownloading(final int status, final long sofar, final long total) {
        final float percent = sofar
                / (float) total;
        taskPb.setMax(100);
        taskPb.setProgress((int) (percent * 100));
        taskPb.setVisibility(View.VISIBLE);
        taskActionBtn.setText("暂停");
    }

    /**
     * Runs from the constructor; the ids must exist in the row layout, or the fields stay null.
     */
    public void assignViews() {
        taskNameTv = (TextView) findViewById(R.id.tv_video_file_name);
        taskStatusTv = (TextView) findViewById(R.id.btn_delete);
        taskPb = (ProgressBar) findViewById(R.id.parogress_download);
        taskActionBtn = (TextView) findViewById(R.id.btn_download);
    }

}
