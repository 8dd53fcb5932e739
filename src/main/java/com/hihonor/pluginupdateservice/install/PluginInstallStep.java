/*
 * Base of the install chain. Each step runs on the thread pool and calls process; on success it
 * schedules the next step as a new pool task, so the steps of one batch run in order but not on
 * one thread. The first component's stored install step lets a resumed batch skip steps whose
 * priority is lower, and each step that runs records its own priority first. A failing step ends
 * the chain at once and reports state 302 with its error; reaching the end reports state 301 and a
 * zero result.
 */
package com.hihonor.pluginupdateservice.install;

import androidx.annotation.NonNull;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import com.hihonor.pluginupdateservice.install.PluginInstallPipeline.InstallCallback;

import app.install.InstallFacade;

import java.util.List;

/**
 * 责任链节点基类
 *
 */
public abstract class PluginInstallStep {

    /**
     * Shared by all steps of all chains; steps use it for unzip, merge and install calls.
     */
    protected static InstallFacade installer = new InstallFacade();

    private PluginInstallStep nextStep = null;

    /**
     * 执行步骤
     *
     * @param params      插件安装参数
     * @param cb 流程回调
     * @return 结果
     */
    protected abstract StepResult process(PluginUpdateParams params,
            InstallCallback cb);

    /**
     * 定义当前步骤的优先级
     *
     * @return 优先级
     */
    protected abstract int getPriority();

    /**
     * Only the first component's value is read, and it stands for the whole batch. An empty or
     * null list yields 0, which lets every step run.
     */
    private int getFirstInstallStep(List<NewVersionPlugin> components) {
        if (SystemInfoUtils.isListNotEmpty(components)) {
            return components.get(0).getInstallStep();
        }
        return 0;
    }

    private void notifyResult(List<NewVersionPlugin> components, StepResult result,
            InstallCallback callback) {
        // A null result, which comes from a skipped last step, counts as success.
        if ((result != null) && (result.errorCode != 0)) {
            PluginUpdateUtils2.updateVersionState(components, 302);
            callback.onProgress(result.status, result.errorCode, result.message);
        } else {
            PluginUpdateUtils2.updateVersionState(components, 301);
            callback.onProgress(0, 0, "");
        }
    }

    private void runStep(PluginUpdateParams params, InstallCallback cb) {
        List<NewVersionPlugin> components = params.getPlugins();

        StepResult result = null;
        int priority = getPriority();
        // Example: if the first component's stored step is 60, DownloadCheckStep (10) and
        // UnzipStep (50) are skipped and DiffMergeStep (60) runs. A step whose priority equals the
        // stored value runs again.
        if (priority >= getFirstInstallStep(components)) {
            // 只执行未执行步骤
            PluginUpdateUtils2.updateInstallStep(components, priority);
            result = process(params, cb);
        }

        // A skipped step leaves result null and simply passes on to the next step.
        if (result != null) {
            LogUtil.logInfo("HnUpdateService",
                    "doInstallAction, " + priority + ":" + result);
            if (result.errorCode != 0) {
                notifyResult(components, result, cb);
                return;
            }
        }

        if (nextStep != null) {
            // Hands off to the pool instead of calling the next step directly, so each step runs
            // as its own task.
            nextStep.executeAsync(params, cb);
        } else {
            notifyResult(components, result, cb);
        }
    }

    protected void executeAsync(final PluginUpdateParams params, InstallCallback cb) {
        ThreadPoolManager.getInstance().execute(() -> runStep(params, cb));
    }

    /**
     * 设置后置节点
     *
     * @param nextStep 后置节点
     * @return 后置节点(链式调用)
     */
    protected PluginInstallStep setNextStep(PluginInstallStep nextStep) {
        this.nextStep = nextStep;
        return nextStep;
    }

    /**
     * 结果
     */
    public static class StepResult {

        /**
         * Stage code passed to the callback. Together with errorCode, it is what the final report
         * carries on failure.
         */
        protected int status;

        /**
         * 0 means success; any other value stops the chain in runStep.
         */
        protected int errorCode;

        protected String message;

        private StepResult() {
        }

        /**
         * The only way to build a result, since the constructor is private.
         */
        public static StepResult of(int status, int errorCode, String message) {
            StepResult result = new StepResult();
            result.status = status;
            result.errorCode = errorCode;
            result.message = message;
            return result;
        }

        public static StepResult success() {
            // The message is null here. On success notifyResult ignores this object and reports an
            // empty string instead.
            return of(0, 0, null);
        }

        @NonNull
        @Override
        public String toString() {
            return status + "|" + errorCode + "|" + message;
        }
    }
}
