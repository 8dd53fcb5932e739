/*
 * Schedules, cancels and runs one JobScheduler job under JOB_ID. When the job fires, it hands the
 * check to CotaManager.startAutoCheckService and reports the work finished at once. Cancelling
 * drops a pending job so the check does not run when the network comes.
 */
package com.hihonor.android.tallavex.newBiz.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Runs the COTA check once a network is there, when a SIM change could not start it at once.
 */
public class CotaCheckJobService extends JobService {
    /** Id of the scheduled COTA check job. */
    public static final int JOB_ID = 20201;

    private static final String TAG = "COTA_OUC";

    /**
     * Schedules the check for the next time any network is connected (replacing an earlier one).
     */
    public static void scheduleAutoCheck(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, CotaCheckJobService.class))
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build();
        // Scheduling again with the same JOB_ID replaces the pending job instead of adding a
        // second; the result code is only logged.
        int result = scheduler.schedule(job);
        OucLog.info(TAG, "scheduleAutoCheck result " + result);
    }

    public static void cancelAutoCheckJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        CotaManager.startAutoCheckService(this, "Reason to start service: REASON_SIM_LOADED_JOB");
        // Returning false tells JobScheduler the job is done on return, because the check has been
        // handed to CotaManager.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule the job when it is stopped early.
        return false;
    }
}
