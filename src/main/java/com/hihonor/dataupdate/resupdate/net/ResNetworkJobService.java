/*
 * Runs deferred resource-update work through the platform job scheduler. scheduleParaJob registers
 * a one-shot job under a caller-chosen ID whose only condition is that some network is connected.
 * When the system starts the job, onStartJob hands the work to the shared thread pool, which
 * cancels that same ID and then, going by the ID, starts automatic download, automatic install or
 * a network-gated search. cancelResJob is the shared way to drop a job by its ID.
 */
package com.hihonor.dataupdate.resupdate.net;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.TempStatusReporter;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;

import ouc.update.UpdateServiceHelper;

/**
 * 资源升级相关JOB调度
 */
public class ResNetworkJobService extends JobService {

    /***
     * 取消升级相关调度
     *
     * @param context 上下文
     * @param jobId 对应调度的ID
     */
    public static void cancelResJob(Context context, int jobId) {
        // Unlike scheduleParaJob, this does not null-check context, so callers must pass a live
        // one; a missing scheduler service just makes the call a no-op.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            LogUtil.logInfo("RES_OUC", "cancelResJob cancel：" + jobId);
            jobScheduler.cancel(jobId);
        }
    }

    /***
     * 调度任务执行
     *
     * @param context 上下文
     * @param jobId   任务ID
     */
    public static void scheduleParaJob(Context context, int jobId) {
        if (context == null) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        LogUtil.logInfo("RES_OUC", "scheduleParaJob：" + jobId);
        // Scheduling an ID that is already registered replaces the earlier job, so repeated calls
        // for one ID leave a single pending job; zero latency makes it eligible as soon as any
        // network is up.
        JobInfo jobInfo =
                new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), ResNetworkJobService.class.getName()))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setMinimumLatency(0)
                        .build();

        jobScheduler.schedule(jobInfo);
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("RES_OUC", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // The work runs on a pool thread and onStartJob returns false at once, so the scheduler
        // treats the job as finished and neither waits on nor reschedules the pooled work.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int jobId = params.getJobId();
                LogUtil.logInfo("RES_OUC", "onStartJob:" + jobId);
                // 10005: 自动下载；10006: 自动安装；10007: 有网络时搜索
                if (jobId == 10005) {
                    // Each branch first cancels its own ID, removing any job still registered
                    // under it, then starts its work; IDs other than these three are only logged.
                    cancelResJob(UpdateServiceHelper.getApplication(), 10005);
                    TempStatusReporter.setPendingStatus(105);
                    ResUpdateUtils.startAutoDownload(ResSearchManager.getAllowDownloadStatusList(true));
                } else if (jobId == 10006) {
                    cancelResJob(UpdateServiceHelper.getApplication(), 10006);
                    ResDownloadManager.autoInstall(ResDownloadManager.getAllowInstallStatusList());
                } else if (jobId == 10007) {
                    cancelResJob(UpdateServiceHelper.getApplication(), 10007);
                    ResSearchManager.searchIfNetworkAvailable(false);
                }
            }
        });

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.logInfo("RES_OUC", "onStopJob");
        return false;
    }
}
