/*
 * Starts PushService each time the job runs. Returning false from onStartJob marks the job done at
 * once, and false from onStopJob asks for no reschedule.
 */
package cn.jpush.android.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * 有网络时由系统调度: 叫醒推送服务
 */
public class PushJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, PushService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
