package com.belnetia.alivesdk.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.belnetia.alivesdk.service.AliveJobService;

/**
 * 用 JobScheduler 定时检查应用是否还在运行，不在时拉起。
 */
public class JobSchedulerManager {
    private static final int JOB_ID = 1;
    private static JobSchedulerManager instance;
    private Context context;
    private JobScheduler scheduler;

    private JobSchedulerManager(Context context) {
        this.context = context;
        scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static JobSchedulerManager getJobSchedulerInstance(Context context) {
        if (instance == null) {
            instance = new JobSchedulerManager(context.getApplicationContext());
        }
        return instance;
    }

    public void startJobScheduler() {
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(context, AliveJobService.class));
        builder.setPeriodic(15 * 60 * 1000);
        builder.setPersisted(false);
        scheduler.schedule(builder.build());
    }

    public void stopJobScheduler() {
        scheduler.cancel(JOB_ID);
    }
}
