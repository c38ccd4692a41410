package com.belnetia.alivesdk.service;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.belnetia.alivesdk.utils.Contants;

import java.util.List;

/**
 * JobSchedulerManager 的定时任务：应用没有在运行时启动它。
 */
public class AliveJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        boolean running = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
        for (int i = 0; procs != null && i < procs.size(); i++) {
            if (procs.get(i).processName.equals(Contants.PACKAGE_NAME)) {
                running = true;
            }
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(Contants.PACKAGE_NAME);
        if (!running && launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
        }
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
