/*
 * Schedules and runs a one-shot job, id 20016, that waits for any network and then starts the
 * plugin update scheduler's auto check with code 203.
 */
package com.hihonor.pluginupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;

/**
 * 自动检查更新的任务
 *
 */
public class NetworkCheckJobService extends JobService {

    public static void scheduleAutoCheck(Context applicationContext) {
        if (applicationContext == null) {
            return;
        }
        Object service =  applicationContext.getSystemService("jobscheduler");
        if (!(service instanceof JobScheduler)) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) service;
        JobInfo.Builder builder = new JobInfo.Builder(20016,
                new ComponentName(applicationContext.getPackageName(), NetworkCheckJobService.class.getName()));
        // Network type 1 is the platform's any-network type, and a zero latency adds no delay, so
        // the job runs once a connection exists; scheduling again replaces a pending 20016 job.
        builder.setRequiredNetworkType(1);
        builder.setMinimumLatency(0L);
        LogUtil.logInfo("Plugin_OUC", "scheduleAutoCheck schedule");
        jobScheduler.schedule(builder.build());
    }

    public static void cancelAutoCheckJob(Context context) {
        Object jobSchedule = context.getSystemService("jobscheduler");
        if (jobSchedule instanceof JobScheduler) {
            LogUtil.logInfo("HnUpdateService", "cancelAutoCheckJob cancel");
            ((JobScheduler)jobSchedule).cancel(20016);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logInfo("HnUpdateService", "onStartJob");
        PluginUpdateScheduler.getInstance().startAutoCheckAsync(203);
        // Returning false ends the job at once; the job does not wait for the check started above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.logInfo("HnUpdateService", "onStopJob");
        // Returning false means a stopped run is not rescheduled.
        return false;
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("HnUpdateService", "onDestroy");
        super.onDestroy();
    }
}
