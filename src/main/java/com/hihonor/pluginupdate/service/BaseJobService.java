/*
 * Shared lifecycle for the plugin and character download and install jobs. Each job has a fixed id
 * and is paired with a counterpart that differs only in whether charging is required. scheduleJob
 * builds the JobInfo with vendor extras. onStartJob records the running service and parameters in
 * the subclass's JobState, cancels the counterpart and runs doWork on the thread pool, and the
 * subclass ends the run through finishJob or completeJob. onStopJob clears that state and runs
 * cancelWork; the canceled flag blocks starts after cancelJob until scheduleJob clears it.
 */
package com.hihonor.pluginupdate.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.dorreno.report.CharacterReporter;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdate.report.PluginReport;
import com.hihonor.pluginupdate.service.character.CharacterDownloadJobCharge;
import com.hihonor.pluginupdate.service.character.CharacterDownloadJobNonCharge;
import com.hihonor.pluginupdate.service.character.CharacterInstallJobCharge;
import com.hihonor.pluginupdate.service.character.CharacterInstallJobNonCharge;
import com.hihonor.pluginupdate.service.plugin.PluginDownloadJobCharge;
import com.hihonor.pluginupdate.service.plugin.PluginDownloadJobNonCharge;
import com.hihonor.pluginupdate.service.plugin.PluginInstallJobCharge;
import com.hihonor.pluginupdate.service.plugin.PluginInstallJobNonCharge;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import ouc.update.UpdateServiceHelper;

/**
 * 任务的基础类
 *
 */
public abstract class BaseJobService extends JobService {

    /**
     * Ids 20012, 20015, 30001 and 30003 are the charging variants; scheduleJob adds a charging
     * constraint for them, and cancelOtherJob maps each of them to one of the remaining four ids.
     */
    private static boolean isChargingRequired(int jobId) {
        return jobId == 20012
                || jobId == 20015
                || jobId == 30001
                || jobId == 30003;
    }

    /**
     * Minimum battery level put into the job extras: 10 for charging jobs and 30 otherwise, so
     * 20012 gets 10 and 20013 gets 30.
     */
    private static int getAboveBatteryLevel(int jobId) {
        return isChargingRequired(jobId) ? 10 : 30;
    }

    private static boolean isDownloadJob(int jobId) {
        return jobId == 20012
                || jobId == 20013
                || jobId == 30001
                || jobId == 30002;
    }

    private static boolean isInstallJob(int jobId) {
        return jobId == 20014
                || jobId == 20015
                || jobId == 30003
                || jobId == 30004;
    }

    private static boolean isPluginJob(int jobId) {
        return jobId == 20012
                || jobId == 20013
                || jobId == 20015
                || jobId == 20014;
    }

    protected abstract JobState getState();

    protected abstract int getJobId();

    protected abstract int getReportType();

    protected abstract void doWork();

    protected abstract void cancelWork();

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName() + ":onStartJob");
        // A job whose flag was set by cancelJob, for example because its counterpart started,
        // returns false so that the system treats this run as finished without work.
        if (getState().canceled.get()) {
            LogUtil.logWarn("Plugin_OUC", getClass().getSimpleName() + ":onStartJob canceled");
            return false;
        }
        // The service and parameters are stored before doWork is queued, so that doWork can call
        // finishJob and isStopRequested on a live run.
        getState().jobService = this;
        getState().params = params;
        getState().canceled.set(false);
        getState().stopRequested.set(false);
        cancelOtherJob(params.getJobId());
        ThreadPoolManager.getInstance().execute(this::doWork);
        LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName() + ":onStartJob end");
        // Returning true keeps the job running until finishJob calls jobFinished or the system
        // stops it.
        return true;
    }

    // A job that starts cancels its counterpart with the other charging requirement
    private void cancelOtherJob(int jobId) {
        switch (jobId) {
            case 20012:
                PluginDownloadJobNonCharge.INSTANCE.cancelJob();
                break;
            case 20013:
                PluginDownloadJobCharge.INSTANCE.cancelJob();
                break;
            case 20014:
                PluginInstallJobCharge.INSTANCE.cancelJob();
                break;
            case 20015:
                PluginInstallJobNonCharge.INSTANCE.cancelJob();
                break;
            case 30001:
                CharacterDownloadJobNonCharge.INSTANCE.cancelJob();
                break;
            case 30002:
                CharacterDownloadJobCharge.INSTANCE.cancelJob();
                break;
            case 30003:
                CharacterInstallJobNonCharge.INSTANCE.cancelJob();
                break;
            case 30004:
                CharacterInstallJobCharge.INSTANCE.cancelJob();
                break;
            default:
                LogUtil.logWarn("Plugin_OUC", "cancelOtherJob:unknown job id");
                break;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A null params is treated as reason 0. Only reason 1, the platform code for a cancel by
        // the app itself, leaves stopRequested false; any other reason makes isStopRequested
        // return true.
        int reason = params != null ? params.getStopReason() : 0;
        LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName() + ":onStopJob:" + reason);
        // Clearing these makes a later finishJob do nothing for this run, and returning false
        // below asks the system not to reschedule it.
        getState().jobService = null;
        getState().params = null;
        getState().stopRequested.set(reason != 1);
        ThreadPoolManager.getInstance().execute(this::cancelWork);
        LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName() + ":onStopJob end");
        return false;
    }

    public void finishJob(boolean wantsReschedule) {
        LogUtil.logInfo("Plugin_OUC", "finishJob: " + getJobId()
                + ", wantsReschedule: " + wantsReschedule);
        // Without a recorded run, for example after onStopJob or before any start, nothing is
        // reported to the system.
        if (getState().jobService != null && getState().params != null) {
            getState().jobService.jobFinished(getState().params, wantsReschedule);
        }
    }

    public boolean isStopRequested() {
        return getState().stopRequested.get();
    }

    /**
     * Ends the current run, then removes the scheduled job and sets the canceled flag, so the job
     * does not start again until scheduleJob is called.
     */
    public void completeJob(boolean wantsReschedule) {
        finishJob(wantsReschedule);
        cancelJob();
    }

    public void cancelJob() {
        // The flag is set before the scheduler call, so an onStartJob that still arrives returns
        // false.
        getState().canceled.set(true);
        Object schedulerService = UpdateServiceHelper.getApplication().getSystemService("jobscheduler");
        if (schedulerService instanceof JobScheduler) {
            JobScheduler mJobScheduler = ((JobScheduler) schedulerService);
            int jobId = getJobId();
            LogUtil.logInfo("Plugin_OUC", "cancelJob jobId:" + jobId);
            mJobScheduler.cancel(jobId);
        }
    }

    public void scheduleJob(long minimumLatency, int networkType, boolean needScreenOff) {
        Context context = UpdateServiceHelper.getApplication();
        int jobId = getJobId();
        // With no delay, a pending job with the same id and network type is left alone instead of
        // being replaced. A positive delay always reschedules, and scheduling an existing id
        // replaces that job.
        if (minimumLatency <= 0 && SystemInfoUtils.hasPendingJobWithNetwork(context, jobId,
                networkType)) {
            LogUtil.logWarn("Plugin_OUC", "scheduleJob:scheduled:" + jobId);
            return;
        }
        Object service = context.getSystemService("jobscheduler");
        if (!(service instanceof JobScheduler)) {
            LogUtil.logWarn("Plugin_OUC", "scheduleJob:other");
            return;
        }
        LogUtil.logInfo("Plugin_OUC", "jobId "
                + jobId
                + " next delayMillis:"
                + new Date(System.currentTimeMillis() + minimumLatency)
                + ", networkType: "
                + networkType
                + ", isNeedScreenOff: "
                + needScreenOff);

        PersistableBundle bundle = new PersistableBundle();
        bundle.putBoolean("hn_business", true);
        bundle.putInt("hn_above_battery_level", getAboveBatteryLevel(jobId));
        bundle.putInt("hn_below_thermal_level", 3);
        bundle.putInt("hn_above_thermal_level", 4);
        if (needScreenOff) {
            // 仅锁屏运行的标签
            bundle.putBoolean("hn_only_screen_off_run", true);
        }
        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(context.getPackageName(), getClass().getName()))
                .setExtras(bundle);
        builder.setRequiredNetworkType(networkType);
        if (isChargingRequired(jobId)) {
            builder.setRequiresCharging(true);
        }
        if (minimumLatency > 0) {
            builder.setMinimumLatency(minimumLatency);
        }
        // Clearing the flag before schedule lets the new run pass the check in onStartJob.
        getState().canceled.set(false);
        ((JobScheduler) service).schedule(builder.build());

        if (isPluginJob(jobId)) {
            PluginReport.reportJobSchedule(getReportType());
        } else {
            CharacterReporter.postScheduleJobReport(301, getReportType());
        }
    }

    /**
     * Per-job run state. The flags are atomics because they are written by the main-thread job
     * callbacks and by pool threads; jobService and params hold the current run for finishJob.
     */
    public static class JobState {
        private AtomicBoolean canceled = new AtomicBoolean();
        private AtomicBoolean stopRequested = new AtomicBoolean();
        private JobService jobService;
        private JobParameters params;
    }
}
