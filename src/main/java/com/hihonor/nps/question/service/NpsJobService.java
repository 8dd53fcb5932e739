/*
 * Runs the periodic survey check as a persisted JobScheduler job that reschedules itself after
 * each run. checkAndSchedule queues the first run only when no job with the shared id is pending.
 * onStartJob then checks consent settings, commits cached survey answers in the background and
 * starts NpsChecker. The checker's callback shows the survey notification and, through doAction,
 * decides whether to reschedule, finish or also clear. Because onStartJob returns true on that
 * path, jobFinished is called only from doAction.
 */
package com.hihonor.nps.question.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.business.NpsDataSyncer;
import com.hihonor.nps.question.NpsCallback;
import com.hihonor.nps.question.NpsChecker;
import com.hihonor.nps.question.PrivacyNotifier;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.util.DisplayUtils;
import com.hihonor.nps.util.LanguageUtils;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.nps.util.WaitDataDb;
import app.notification.NpsNotifier;
import ouc.update.UpdateServiceHelper;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.List;

/**
 * Nps job service
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NpsJobService extends android.app.job.JobService {
    private static final int ONE_MINUTE_MILLIS = 60 * 1000;

    // 4小时
    private static final int FOUR_HOURS_MILLIS = 4 * 60 * ONE_MINUTE_MILLIS;

    private static final int ACTION_SCHEDULE = 1;

    private static final int ACTION_CLEAR = 2;

    private static final int ACTION_FINISH = 3;

    /**
     * Created in onCreate and set to null in onDestroy; callbacks treat null as meaning the
     * service is gone.
     */
    private SafeHandler handler;

    /**
     * Kept from onStartJob so that doAction can call jobFinished for the same run.
     */
    private JobParameters jobParams;

    private final NpsCallback checkCallback = new NpsCallback() {
        @Override
        public void onResult(boolean isSuccess, boolean isNeedRepeatNotify, String surveyUrl, NpsInfo npsInfo,
            String batch) {
            if (isSuccess) {
                LogUtil.logInfo("NPS_OUC", "onCheckResult success");
                showNpsMsg(surveyUrl, npsInfo, batch);
                // Card bookkeeping happens only for a batch other than "0" and only when there is
                // something to show, either a URL or survey info.
                if (NpsHelper.isSupportNpsCard() && (!TextUtils.equals(batch, "0"))) {
                    if (!TextUtils.isEmpty(surveyUrl) || npsInfo != null) {
                        // 设置下一次删卡检查任务
                        NpsHelper.scheduleDeleteSuggestion();

                        // 保存nps通知已经出现的标志
                        NpsHelper.saveNpsCardShown(NpsJobService.this, true);
                    }
                }
                // Once the service is destroyed the handler is null, so from here neither the next
                // run is scheduled nor is jobFinished called.
                if (handler == null) {
                    return;
                }
                // The reschedule and finish run 61,000 ms later (one minute plus one second) on
                // the main thread. They are skipped if the service has been collected by then.
                handler.postTask(this::performRetry, ONE_MINUTE_MILLIS + 1000);
            } else if (isNeedRepeatNotify) {
                LogUtil.logInfo("NPS_OUC", "onCheckResult isNeedRepeatNotify");
                showNpsMsg(surveyUrl, npsInfo, batch);
                doAction(ACTION_SCHEDULE);
                doAction(ACTION_FINISH);
            } else {
                LogUtil.logInfo("NPS_OUC", "onCheckResult failure");
                doAction(ACTION_SCHEDULE);
                doAction(ACTION_CLEAR);
            }
        }

        private void performRetry() {
            doAction(ACTION_SCHEDULE);
            doAction(ACTION_FINISH);
        }
    };

    /**
     * 检查并调度 NPS 定时任务
     *
     * @param context 应用上下文
     */
    public static void checkAndSchedule(Context context, String activity) {
        // Schedules only when no job with id 10000 is pending, so repeated calls do not push back
        // a run that is already queued.
        boolean isNpsJobPending = isJobPending(context);
        LogUtil.logInfo("NPS_OUC", "applicationNpsCheck:" + isNpsJobPending);
        if (!isNpsJobPending) {
            long delayMillis = computeFirstDelay();
            scheduleJob(context, delayMillis);
        }
    }

    /**
     * ACTION_SCHEDULE queues the next run with a fresh delay. ACTION_FINISH disables the helper
     * and ends this run, and ACTION_CLEAR also invokes the helper callback before ending. Passing
     * false to jobFinished asks for no retry, so a next run exists only if ACTION_SCHEDULE was
     * done; callers pair it with FINISH or CLEAR.
     */
    private void doAction(int action) {
        LogUtil.logInfo("NPS_OUC", "doAction:%s", action);
        switch (action) {
            case ACTION_SCHEDULE:
                scheduleNps();
                break;
            case ACTION_CLEAR:
                NpsHelper.setEnabled(false);
                NpsHelper.invokeCallback();
                jobFinished(jobParams, false);
                break;
            case ACTION_FINISH:
                NpsHelper.setEnabled(false);
                jobFinished(jobParams, false);
                break;
            default:
                break;
        }
    }

    /**
     * 计算定时任务延迟时间
     */
    private static long computeFirstDelay() {
        // 默认12小时+/-4小时
        boolean isNpsTest = UpdateServiceHelper.getGrsManager().isNpsTest();
        // In test mode the interval comes from configuration unchanged. Otherwise it is 12 hours
        // (43,200,000 ms) plus an offset in [-14,400,000, 14,399,999] ms, which gives 28,800,000
        // ms (8 h) up to just under 57,600,000 ms (16 h).
        long firstDelayMillis =
            isNpsTest ? UpdateServiceHelper.getGrsManager().getNpsNotifyInterval()
                : 12 * 60 * ONE_MINUTE_MILLIS + randomOffset();
        LogUtil.logInfo("NPS_OUC", "isNpsTest:" + isNpsTest + " firstDelayMillis:" + firstDelayMillis);
        return firstDelayMillis;
    }

    private static int randomOffset() {
        SecureRandom random = new SecureRandom();
        // nextInt(28,800,000) yields 0 to 28,799,999, and subtracting 14,400,000 centres the range
        // on zero; for example, 3,000,000 becomes -11,400,000.
        int offset = random.nextInt(2 * FOUR_HOURS_MILLIS);
        return offset - FOUR_HOURS_MILLIS;
    }

    private boolean shouldUseOucNps() {
        boolean isUseOucNps = NpsHelper.isMyHonorMigrated(UpdateServiceHelper.getApplication());
        LogUtil.logInfo("NPS_OUC", "isUseOucNps:%s", isUseOucNps);
        if (!isUseOucNps) {
            return false;
        }
        // 国内只适用用户体验计划, 海外版只适用问卷调查
        return LanguageUtils.isChinaRegion() ? isUserExperienceAllowed() : isNpsSurveyInvolved();
    }

    private boolean isUserExperienceAllowed() {
        // The secure setting defaults to 0 when absent, so an unset value counts as not joined.
        if (Settings.Secure.getInt(UpdateServiceHelper
            .getApplication().getContentResolver(), "user_experience_involved", 0) == 0) {
            LogUtil.logInfo("NPS_OUC", "user experience close");
            return false;
        } else if (Settings.Secure.getInt(UpdateServiceHelper
            .getApplication().getContentResolver(), "childmode_status", 0) == 1
            && DisplayUtils.isTabletDevice()) {
            LogUtil.logInfo("NPS_OUC", "pad child mode open");
            return false;
        }
        return true;
    }

    private boolean isNpsSurveyInvolved() {
        if (!SystemPropertiesEx.getBoolean("msc.hiview.ue.enable", true)) {
            LogUtil.logInfo("NPS_OUC", "don't support User Experience Improvement Survey");
            return false;
        }
        // 判断是否参与问卷调查
        int npsSurveyValue = Settings.Secure.getInt(
                UpdateServiceHelper.getApplication().getContentResolver(),
                "nps_survey_involved",
                0);
        LogUtil.logInfo("NPS_OUC", "NPS_SURVEY_INVOLVED value:" + npsSurveyValue);
        // An unset value reads as 0 and triggers the privacy prompt. After that, only 1 enables
        // surveys, and any other value returns false without a prompt.
        if (npsSurveyValue == 0) {
            // 未设置时弹窗提示
            new PrivacyNotifier(this).checkAndShow();
            return false;
        }

        return npsSurveyValue == 1;
    }

    private static boolean isJobPending(Context context) {
        // Matches by the same job id 10000 that scheduleJob uses; a missing scheduler service
        // counts as no pending job.
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobList;
        if (jobScheduler != null) {
            jobList = jobScheduler.getAllPendingJobs();
            for (JobInfo jobInfo : jobList) {
                if (jobInfo != null && (jobInfo.getId() == 10000)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Integer loadCacheCount() throws Exception {
        return WaitDataDb.getInstance(this).countByTypes(1);
    }

    private static void onCommitFinished() {
        LogUtil.logDebug("NPS_OUC", "CacheSurveyPresenter,onFinishTask... ");
    }

    private void commitCache(Integer cacheDataCount) {
        // The count query runs on the thread pool and its result is passed here; a null or zero
        // count means nothing is committed.
        if ((cacheDataCount == null) || (cacheDataCount < 1)) {
            LogUtil.logInfo("NPS_OUC", "no cache data to commit");
            return;
        }

        LogUtil.logInfo("NPS_OUC", "cacheDataCount = %s ,to commit ...");
        NpsDataSyncer dataSyncer = new NpsDataSyncer(this);
        dataSyncer.setCallback(NpsJobService::onCommitFinished);
        dataSyncer.start();
    }

    private void scheduleNps() {
        LogUtil.logInfo("NPS_OUC", "scheduleNps");
        long delayMillis = computeFirstDelay();
        scheduleJob(this, delayMillis);
    }

    private static void scheduleJob(Context context, long delayMillis) {
        LogUtil.logDebug("NPS_OUC", "NpsUtil scheduleNps really start nps, delayMillis:" + delayMillis);
        // The job survives reboots, needs any network, and must run between delayMillis and twice
        // that, for example 8 h to 16 h for an 8-hour delay. Scheduling with id 10000 replaces any
        // job already queued under that id.
        JobInfo jobInfo = new JobInfo.Builder(10000,
            new ComponentName(context.getPackageName(), NpsJobService.class.getName()))
            .setMinimumLatency(delayMillis)
            .setPersisted(true)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setOverrideDeadline(2 * delayMillis)
            .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            try {
                // An IllegalArgumentException from schedule is logged and swallowed, so this call
                // then schedules nothing.
                scheduler.schedule(jobInfo);
            } catch (IllegalArgumentException e) {
                LogUtil.logError("NPS_OUC", e.getMessage());
            }
        }
    }

    private void showNpsMsg(String surveyUrl, NpsInfo npsInfo, String batch) {
        LogUtil.logInfo("NPS_OUC", "showNpsMsg: surveyUrl:" + surveyUrl + ",npsInfo:" + npsInfo);
        // With neither a URL nor survey info there is nothing to show, so the run is rescheduled
        // and cleared instead.
        if (TextUtils.isEmpty(surveyUrl) && (npsInfo == null)) {
            doAction(ACTION_SCHEDULE);
            doAction(ACTION_CLEAR);
        } else {
            NpsNotifier.getInstance().showNpsSurvey(this, surveyUrl, npsInfo, batch, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NpsHelper.setEnabled(true);
        handler = new SafeHandler(this);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Passing null drops every pending task, including the delayed finish posted after a
            // successful check.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
        NpsHelper.setEnabled(false);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logInfo("NPS_OUC", "onStartJob");
        this.jobParams = params;
        // Returning true tells JobScheduler the work continues asynchronously; the run completes
        // only when doAction later calls jobFinished.
        if (shouldUseOucNps()) {
            ThreadPoolManager.getInstance().submitWithCallback(this::loadCacheCount, this::commitCache);
            LogUtil.logInfo("NPS_OUC", "send nps report");
            ReportHelper.reportBaseEvent(992730800, "");
            NpsChecker checker = new NpsChecker(this, checkCallback);
            checker.check();
            return true;
        } else {
            doAction(ACTION_SCHEDULE);
            doAction(ACTION_CLEAR);
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogUtil.logInfo("NPS_OUC", "onStopJob");
        // Returning true asks JobScheduler to reschedule the job when the system stops it early.
        return true;
    }

    private static class SafeHandler extends Handler {
        /**
         * Held weakly so that queued tasks do not keep a destroyed service alive; dispatchTask
         * drops a task once the service is gone.
         */
        private final WeakReference<NpsJobService> serviceRef;

        public SafeHandler(NpsJobService service) {
            super(Looper.getMainLooper());
            this.serviceRef = new WeakReference<>(service);
        }

        private void dispatchTask(TaskRunnable task) {
            NpsJobService service = serviceRef.get();
            if ((service == null) || (task == null)) {
                return;
            }
            task.run();
        }

        public void postTask(TaskRunnable task, int delayMillis) {
            final SafeHandler self = this;
            postDelayed(() -> self.dispatchTask(task), delayMillis);
        }

        /**
         * Generic runnable
         */
        public interface TaskRunnable {
            void run();
        }
    }
}
