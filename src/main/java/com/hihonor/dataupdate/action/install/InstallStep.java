/*
 * Base for one link in the install chain. Each step runs on the thread pool and, on success, hands
 * the component and callback to the next step as a new pool task. runStep records the step number
 * in the component and in the database before running it, so an interrupted install resumes there;
 * steps whose start number is below the stored one are passed over. A non-zero StepResult, or a
 * cancel flag set before the step starts, ends the chain through handleResult and then onComplete.
 * handleResult updates the version status, reports the failure and calls onResult. Progress is
 * held per step and is seeded by the previous step when control passes on.
 */
package com.hihonor.dataupdate.action.install;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.dataupdate.action.install.InstallChainFactory.InstallCallback;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import app.install.InstallFacade;
import app.update.report.DownloadReporter;
import app.update.report.StatusReporter;

/**
 * 安装步骤
 *
 */
public abstract class InstallStep {
    protected static final int PROGRESS_UNIT = 1;

    /**
     * Static, so one instance is shared by every step of every chain.
     */
    protected static InstallFacade installFacade = new InstallFacade();

    /**
     * 安装进度
     */
    protected AtomicInteger progress = new AtomicInteger();

    /**
     * null marks the last step; a successful run there ends with onComplete.
     */
    private InstallStep nextStep = null;

    /**
     * Private and read only at the start of runStep, so a cancel takes effect at the next step
     * boundary, not inside a step already executing.
     */
    private boolean canceled = false;

    /**
     * setter nextStep
     *
     * @param nextStep nextStep
     * @return nextStep
     */
    protected InstallStep setNextStep(InstallStep nextStep) {
        // Returns the argument instead of this, which lets InstallChainFactory append steps in one
        // fluent expression.
        this.nextStep = nextStep;
        return nextStep;
    }

    /**
     * 异步执行当前步骤
     *
     * @param component component
     * @param callback  callback
     */
    protected void executeAsync(NewVersionComponent component, InstallCallback callback) {
        // Each step, including every successor, runs as its own pool task, so runStep never calls
        // the next step on the same stack.
        ThreadPoolManager.getInstance().execute(() -> runStep(component, callback));
    }

    /**
     * 获取开始步骤
     *
     * @return 开始步骤
     */
    protected abstract int getStartStep();

    /**
     * 执行安装步骤
     *
     * @param component 组件信息
     * @param callback  回调
     * @return 执行结果
     */
    protected abstract StepResult executeStep(NewVersionComponent component, InstallCallback callback);

    /**
     * 当前步骤进度
     *
     * @param component 组件信息
     * @return 当前步骤进度
     */
    protected abstract int getStepProgress(NewVersionComponent component);

    private void runStep(NewVersionComponent component, InstallCallback callback) {
        // 任务已取消
        if (canceled) {
            // 结束安装，直接返回取消状态
            handleResult(component, StepResult.of(-342,
                "install canceled"), callback);
            callback.onComplete();
            return;
        }
        int currentStep = getStartStep();
        // Resume check: with a stored install step of 3, a step whose start step is 2 skips
        // executeStep and goes straight to its successor. Steps starting at 3 or later run, and
        // each first overwrites the stored value.
        if (currentStep >= component.getInstallStep()) {
            // 断点续装，保存当前安装步骤
            saveInstallStep(component, currentStep);
            StepResult result = executeStep(component, callback);
            LogUtil.logInfo("HnUpdateService", "doInstallAction, " + currentStep + ":" + result.toString());
            // Any code other than 0 stops the chain here, and later steps never run.
            if (result.code != 0) {
                // 结束安装，返回失败状态
                handleResult(component, result, callback);
                callback.onComplete();
                return;
            }
        }
        if (nextStep != null) {
            // 执行下一个步骤
            nextStep.setProgress(callback, getStepProgress(component));
            nextStep.executeAsync(component, callback);
        } else {
            // The last step completing normally only calls onComplete here; it does not call
            // onResult.
            callback.onComplete();
        }
    }

    /**
     * Updates the in-memory component and its database row by version id, so both hold the same
     * resume point.
     */
    private static void saveInstallStep(NewVersionComponent component, int currentStep) {
        component.setInstallStep(currentStep);
        // 存储
        ContentValues cv = new ContentValues();
        cv.put(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue(), currentStep);
        VersionDao.updateByVersionId(cv, component.getVersionId());
    }

    private void handleResult(NewVersionComponent component,
        StepResult result, InstallCallback callback) {
        // Status 303 is set when the code counts as a download error, and 302 otherwise;
        // ResInstallTask cleans the package and database only for 302.
        ResourceUpdateUtils.updateVersionStatus(component, ResourceUpdateUtils.isDownloadErrorCode(result.code)
            ? 303 : 302);
        if (ResourceUpdateUtils.isDownloadErrorCode(result.code)) {
            StatusReporter.reportInstallAbort(component,
                "1005:" + result.code + "|" + result.message);
        } else {
            StatusReporter.reportInstallFailed(component,
                "1004:" + result.code + "|" + result.message);
            DownloadReporter.reportResourceStatus(component.getVersionPackageType(),
                7010, component.getVersionId(), result.toString());
        }
        // Code -341 is reported as success: progress jumps to 100 and the preset directory is
        // returned as the path. Every other code, including the cancel code -342, is reported as
        // failure with the current install directory.
        if (result.code == -341) {
            setProgress(callback, 100);
            callback.onResult(true, component.getPresetDir(), result.code, result.message);
        } else {
            callback.onResult(false, ResourceUpdateUtils.getCurrentInstallDir(component),
                result.code, result.message);
        }
    }

    /**
     * add progress
     *
     * @param callback callback
     * @param progress progress
     */
    protected void addProgress(InstallCallback callback, int progress) {
        // Adds the delta and reports the new total; for example, at 40, adding 5 reports 45.
        callback.onProgress(this.progress.addAndGet(progress));
    }

    /**
     * get progress
     *
     * @return progress
     */
    protected int getProgress() {
        return this.progress.get();
    }

    /**
     * setter canceled
     *
     * @param canceled canceled
     */
    protected void setCanceled(boolean canceled) {
        // Sets the flag on this step and, recursively, on every step after it, so canceling the
        // head reaches the whole chain.
        this.canceled = canceled;
        if (this.nextStep != null) {
            // 通知下一个安装步骤取消状态
            this.nextStep.setCanceled(canceled);
        }
    }

    /**
     * setter progress
     *
     * @param progress progress
     * @param callback callback
     */
    protected void setProgress(InstallCallback callback, int progress) {
        // Unlike addProgress, this replaces the value, so it can also lower it.
        this.progress.set(progress);
        callback.onProgress(this.progress.get());
    }

    /**
     * schedule progress
     *
     * @param callback callback
     * @param time     time
     * @param progress progress
     */
    protected void scheduleProgress(InstallCallback callback, long time, int progress) {
        // Nothing is scheduled when the target is not above the current value, which also keeps
        // the divisor below positive.
        if (progress <= getProgress()) {
            return;
        }
        // The time is split evenly over the missing units. For example, time 3000 with progress at
        // 40 and a target of 70 gives a period of 100, one unit per tick.
        long period = time / (progress - getProgress());
        // Each call makes a new Timer, and so a new background thread, which is stopped only from
        // inside its own task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getProgress() >= progress) {
                    timer.cancel();
                }
                addProgress(callback, 1);
            }
        }, period, period);
    }

    /**
     * 安装步骤安装结果
     */
    public static class StepResult {
        /**
         * 成功码 0
         */
        protected int code;

        /**
         * 提示信息
         */
        protected String message;

        private StepResult() {}

        /**
         * 获取成功结果
         *
         * @return 成功结果
         */
        public static StepResult success() {
            // Code 0 is the only value runStep treats as success.
            return StepResult.of(0, null);
        }

        /**
         * code 和 message 的结果
         *
         * @param code    结果码
         * @param message 消息提示
         * @return 当前对象
         */
        public static StepResult of(int code, String message) {
            // Results are always built through of because the constructor is private, so code and
            // message are set together.
            StepResult result = new StepResult();
            result.code = code;
            result.message = message;
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            // Produces "code|message", for example "0|null" for success; this form goes to the log
            // in runStep and to DownloadReporter in handleResult.
            return code + "|" + message;
        }
    }
}
