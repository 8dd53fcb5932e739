/*
 * Holds one link of a chain of install steps run for a single component. runStep runs on the
 * shared thread pool. It skips this step's action when the component's saved install step is
 * greater than this step's code; otherwise it saves this step and calls doAction, and any non-zero
 * result ends the chain through handleResult. On success it sets the next link's progress to this
 * step's target value and schedules that link, so each link runs as a new pool task and onFinish
 * is called once per chain.
 */
package com.hihonor.dataupdate.multi.install;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import app.install.InstallFacade;
import app.update.report.DownloadReporter;
import app.update.report.StatusReporter;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class InstallStep {
    private static final String TAG = "MULTI_RES_OUC";

    protected static final int DEFAULT_STEP = 1;

    /**
     * Static, so a single facade is shared by every step of every chain.
     */
    protected static InstallFacade installFacade = new InstallFacade();

    /**
     * Per link: setProgress on the next link overwrites it, and reportProgress then adds to that
     * value.
     */
    protected AtomicInteger progress = new AtomicInteger();

    private InstallStep nextStep = null;

    /**
     * Read only when runStep begins, so cancelling never interrupts a doAction that is already
     * running.
     */
    private boolean canceled = false;

    /**
     * Returns the argument rather than this, so chained calls append each new link after the
     * previous one.
     */
    protected InstallStep setNextStep(InstallStep next) {
        nextStep = next;
        return next;
    }

    /**
     * 实际执行安装动作
     *
     * @param component 资源包信息
     * @param list 提到的Multi包信息
     * @param callback 安装回调
     * @return 安装结果
     */
    protected abstract StepResult doAction(NewVersionComponent component,
        List<MultiVersionComponent> list, InstallStepFactory.InstallCallback callback);

    protected abstract int getCurrentStep();

    protected abstract int getTargetStep(NewVersionComponent component);

    /**
     * Download-error codes set status 303 and send an abort report; all other codes set 302 and
     * send a failed report plus a resource status report. Code -341 is still delivered as a
     * success, with progress 100 and the preset dir, after that status update; every other code is
     * a failure with the current install dir.
     */
    private void handleResult(

        NewVersionComponent component, StepResult result,
        InstallStepFactory.InstallCallback callback) {
        int newState = ResourceUpdateUtils.isDownloadErrorCode(result.code)
            ? 303
            : 302;
        ResourceUpdateUtils.updateVersionStatus(component, newState);
        if (ResourceUpdateUtils.isDownloadErrorCode(result.code)) {
            StatusReporter.reportInstallAbort(component,
                "1005:" + result.code + '|' + result.message);
        } else {
            StatusReporter.reportInstallFailed(component,
                "1004:" + result.code + '|' + result.message);
            DownloadReporter.reportResourceStatus(
                component.getVersionPackageType(),
                7010,
                component.getVersionId(), result.toString());
        }

        if (result.code == -341) {
            setProgress(callback, 100);
            callback.onResult(true, component.getPresetDir(), result.code, result.message);
        } else {
            callback.onResult(false, ResourceUpdateUtils.getCurrentInstallDir(component),
                result.code,
                result.message);
        }
    }

    public InstallStep() {
    }

    /**
     * 报告安装过程进度
     *
     * @param callback 回调
     * @param step 当前进度
     */
    protected void reportProgress(InstallStepFactory.InstallCallback callback, int step) {
        // Adds to the base value that the previous link wrote with setProgress; e.g. a base of 40
        // plus a step of 5 reports 45.
        int pr = progress.addAndGet(step);
        callback.onProgress(pr);
    }

    /**
     * 调度安装
     */
    protected void scheduleInstall(NewVersionComponent component,
        List<MultiVersionComponent> list,
        InstallStepFactory.InstallCallback callback) {
        // Each call queues a new pool task, so the chain does not recurse on one thread.
        ThreadPoolManager.getInstance().execute(
            () -> runStep(component, callback, list));
    }

    protected int getProgress() {
        return progress.get();
    }

    /**
     * The flag goes down the chain through nextStep only, so links before this one keep their
     * value.
     */
    protected void setCanceled(boolean canceled) {
        this.canceled = canceled;
        if (nextStep != null) {
            nextStep.setCanceled(canceled);
        }
    }

    /**
     * Overwrites rather than adds, so the next link starts from the target value of the previous
     * one.
     */
    protected void setProgress(InstallStepFactory.InstallCallback callback, int step) {
        progress.set(step);
        callback.onProgress(progress.get());
    }

    /**
     * Saved both on the object and in the database, so a later run of the chain skips steps whose
     * code is lower than this value.
     */
    private static void saveInstallStep(NewVersionComponent component, int step) {
        component.setInstallStep(step);
        ContentValues contentValues = new ContentValues();
        //写入安装步骤
        contentValues.put(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue(), step);
        VersionDao.updateByVersionId(contentValues, component.getVersionId());
    }

    /**
     * 执行安装
     */
    private void runStep(NewVersionComponent component,
        InstallStepFactory.InstallCallback callback,
        List<MultiVersionComponent> list) {
        // Cancellation is reported as a failed result with code -342 and ends the chain.
        if (canceled) {
            handleResult(component, StepResult.of(-342, "install canceled"), callback);
            callback.onFinish();
            return;
        }
        int stepCode = getCurrentStep();
        // Example: with a saved step of 3, a link whose code is 2 is skipped and the chain moves
        // on, while a link with code 3 or more saves its code and runs.
        if (stepCode >= component.getInstallStep()) {
            saveInstallStep(component, stepCode);
            StepResult code = doAction(component, list, callback);
            LogUtil.logInfo(TAG, "doInstallAction, " + stepCode + ":" + code.toString());
            // Any non-zero code stops the chain here, so later links are never scheduled.
            if (code.code != 0) {
                handleResult(component, code, callback);
                callback.onFinish();
                return;
            }
        }
        if (nextStep != null) {
            int step = getTargetStep(component);
            nextStep.setProgress(callback, step);
            nextStep.scheduleInstall(component, list, callback);
        } else {
            // On the last link this method sends no result of its own; only failures and cancels
            // go through handleResult.
            callback.onFinish();
        }
    }

    /**
     * Code 0 means success; runStep treats every other code as a failure.
     */
    public static class StepResult {
        protected int code;
        protected String message;

        private StepResult() {
        }

        public static StepResult success() {
            return of(0, null);
        }

        public static StepResult of(int code, String msg) {
            StepResult result = new StepResult();
            result.code = code;
            result.message = msg;
            return result;
        }

        @NonNull
        @Override
        public String toString() {
            return code + "|" + message;
        }
    }
}
