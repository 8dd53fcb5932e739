/*
 * Runs a one-off job that installs the components ParaInfoManager lists under related id 5, and
 * lets the install code end it later. onStartJob stores the service and its parameters in two
 * static fields, hands the install to the shared thread pool and keeps the job open. finishJob
 * reads and clears those fields, then calls jobFinished. onStopJob clears the same fields, so a
 * finishJob that arrives after the system stopped the job finds nothing and does nothing.
 */
package com.hihonor.android.tallavex.para;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * Job 10009: installs the downloaded parameter packages (state 5) in the background. The job
 * ends when the install batch has dispatched its result (finishJob).
 */
public class ParaInstallJobService extends JobService {
    /** Job id, also checked by VeldaRoPolicy */
    public static final int JOB_ID = 10009;

    /**
     * Set by onStartJob and cleared by finishJob or onStopJob; volatile so that whichever thread
     * calls finishJob sees the latest value.
     */
    private static volatile ParaInstallJobService running;

    private static volatile JobParameters runningParams;

    public static void scheduleInstallJob(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        if (scheduler == null) {
            return;
        }
        // An override deadline of 0 with no other constraint lets the job run as soon as the
        // scheduler can; scheduling again with the same JOB_ID replaces a pending one.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, ParaInstallJobService.class))
                .setOverrideDeadline(0)
                .build();
        int result = scheduler.schedule(jobInfo);
        OucLog.info("PARA_OUC", "scheduleInstallJob result:" + result);
    }

    /**
     * Ends the running install job, if any.
     */
    public static void finishJob() {
        // Both fields are copied to locals and cleared before jobFinished, so a second call finds
        // null and returns.
        ParaInstallJobService service = running;
        JobParameters params = runningParams;
        running = null;
        runningParams = null;
        if (service != null) {
            OucLog.info("PARA_OUC", "ParaInstallJobService finish");
            // false: a finished install is not rescheduled.
            service.jobFinished(params, false);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        OucLog.info("PARA_OUC", "ParaInstallJobService start");
        running = this;
        runningParams = params;
        ThreadPoolManager.getInstance().execute(() -> PackageInstaller2.getInstance()
                .install(ParaInfoManager.getInstance().getComponentsByRelatedId(5), null));
        // Returning true keeps the job running after onStartJob returns; it ends only through
        // finishJob or a stop by the system.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        running = null;
        runningParams = null;
        // false: a stopped job is not rescheduled, and the install already handed to the pool
        // keeps running.
        return false;
    }
}
