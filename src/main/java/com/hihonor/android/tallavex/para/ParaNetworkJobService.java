/*
 * Schedules a job that waits only for a network connection and, once one is there, starts
 * AlarmService with the polling alarm action. The job does no work of its own: onStartJob fires
 * the intent and reports the job as finished at once, and a stop never asks for a reschedule.
 */
package com.hihonor.android.tallavex.para;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Job 10010: waits for a network after a para check found none, then runs the polling check
 * through AlarmService (which also re-arms the polling alarm).
 */
public class ParaNetworkJobService extends JobService {
    /** Job id */
    public static final int JOB_ID = 10010;

    public static void scheduleParaJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        // NETWORK_TYPE_ANY holds the job until some network is connected; with the same JOB_ID a
        // new schedule replaces the pending one.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, ParaNetworkJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        int result = scheduler.schedule(jobInfo);
        OucLog.info("PARA_OUC", "scheduleParaJob result:" + result);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        OucLog.info("PARA_OUC", "ParaNetworkJobService start");
        Intent intent = new Intent(this, AlarmService.class)
                .setAction("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM");
        startService(intent);
        // false: the work has been handed to AlarmService, so the job is finished as soon as the
        // intent is sent.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
