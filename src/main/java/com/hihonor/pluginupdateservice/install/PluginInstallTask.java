/*
 * Runs one install batch or one uninstall and delivers its status reports to an UpdateCallback
 * that can be replaced while work is in progress. An install registers itself in installingTasks,
 * takes a wake lock, marks its components with state 300 and starts the step chain; every progress
 * or final report from the chain passes through finishInstall to the current callback. An
 * uninstall registers in uninstallingTasks and runs one installApk call on the thread pool, then
 * removes its entry and reports. PluginInstallManager checks the two static maps to attach a
 * repeat request to a running task.
 */
package com.hihonor.pluginupdateservice.install;

import android.os.PowerManager;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.WakeLockUtils;
import com.hihonor.installmodule.install.InstallErrorCode;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.report.PluginUpdateReporter;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;

import app.install.InstallFacade;
import app.settings.ConfigHolder;
import callback.UpdateCallback;
import merge.MergeResult;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PluginInstallTask {

    private static final String WAKE_LOCK_TAG = "PluginInstallWakeLockTag";

    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes, passed to the wake lock as its timeout.
     */
    private static final long WAKE_LOCK_TIMEOUT = 10 * 60 * 1000L;

    public static final ConcurrentHashMap<String, PluginInstallTask> installingTasks =
            new ConcurrentHashMap<>();

    public static final ConcurrentHashMap<String, PluginInstallTask> uninstallingTasks =
            new ConcurrentHashMap<>();

    /**
     * One lock shared by all tasks, guarding reads and writes of callback.
     */
    private static final Object callbackLock = new Object();

    private volatile UpdateCallback callback; // 安装回调

    public PluginInstallTask(UpdateCallback callback) {
        setCallback(callback);
    }

    /**
     * Read at each report, so a callback swapped in by setCallback receives all later reports.
     */
    private UpdateCallback getCallback() {
        synchronized (callbackLock) {
            return callback;
        }
    }

    private void finishInstall(PowerManager.WakeLock wakeLock, List<NewVersionPlugin> components,
            int status, int errorCode,
            String message) {
        // The wake lock is released only for a status that isInvalidCode accepts; for other
        // statuses it stays held until such a status arrives or its timeout ends.
        if (PluginUpdateUtils2.isInvalidCode(status)) {
            WakeLockUtils.releaseWakeLock(wakeLock);
        }

        // Every progress report, not only the final one, goes to the callback; only a final code
        // removes the batch from installingTasks.
        notifyCallback(components, status, errorCode, message);
    }

    private void finishUninstall(ConfigHolder cfg, String newKey) {
        InstallFacade install = new InstallFacade();
        MergeResult mergeResult = install.installApk(cfg);
        // Any installApk code other than success is reported as status -11; the raw code and info
        // are passed along as errorCode and message.
        int code = mergeResult.getCode() == InstallErrorCode.SUCCESS.getCode() ? 0 : -11;
        // Removed before the callback runs, so a new request that arrives during the callback
        // starts a fresh task.
        uninstallingTasks.remove(newKey);
        getCallback().onStatus(code, mergeResult.getCode(), mergeResult.getInfo());
    }

    private void notifyCallback(List<NewVersionPlugin> components, int status, int errorCode,
            String message) {
        // Uses the same key as the put in install. An empty list removes nothing.
        if (SystemInfoUtils.isListNotEmpty(components) && PluginUpdateUtils2.isInvalidCode(status)) {
            installingTasks.remove(PluginUpdateUtils2.joinVersionIds(components));
        }
        getCallback().onStatus(status, errorCode, message);
    }

    /**
     * 安装操作，涉及压缩包解压、差分合成，安装动作
     *
     * @param installParameters 安装相关参数
     */
    public void install(PluginUpdateParams installParameters) {
        PluginUpdateReporter.reportStatus(-1002, 0, "start app plugins install", installParameters);
        List<NewVersionPlugin> components = installParameters.getPlugins();
        LogUtil.logInfo("HnUpdateService",
                "install start, mComponentList size: " + components.size());

        // 判断所有组件状态
        if (!PluginUpdateUtils2.canInstall(components)) {
            // This failure happens before the task is put in installingTasks and before the wake
            // lock is taken, so nothing has been acquired yet.
            notifyCallback(components, -11, -302, "can not install");
            return;
        }

        final PowerManager.WakeLock wakeLock = WakeLockUtils.acquireWakeLock(UpdateServiceHelper.getApplication(),
                WAKE_LOCK_TAG, WAKE_LOCK_TIMEOUT);
        // Registered before the chain starts, so repeat requests from PluginInstallManager during
        // the asynchronous run find this task.
        installingTasks.put(PluginUpdateUtils2.joinVersionIds(components), this);
        PluginUpdateUtils2.updateVersionState(components, 300);
        // Returns at once; the chain runs on the thread pool and reports through the lambda.
        PluginInstallPipeline.buildChain()
                .executeAsync(installParameters,
                        (status, errorCode, message) -> finishInstall(wakeLock, components, status,
                                errorCode, message));
    }

    /**
     * 卸载操作
     */
    public void uninstall(String packageName, String pluginName, int versionCode,
            boolean isHighPriority) {
        String newKey = PluginUpdateUtils2.buildKey(packageName, pluginName);
        LogUtil.logInfo("HnUpdateService", "uninstall start, itemId: " + newKey);
        // Registered synchronously, before the pool task starts, so a repeat request that arrives
        // meanwhile reuses this task.
        uninstallingTasks.put(newKey, this);

        ConfigHolder cfg = new ConfigHolder();
        cfg.setTitle(packageName);
        cfg.setVersion(versionCode);
        // Priority is 3 for high priority and 2 otherwise; InstallRequestStep uses 1 for installs.
        int priority = isHighPriority ? 3 : 2;
        cfg.setPriority(priority);

        List<String> tags = new ArrayList<>();
        tags.add(pluginName);
        cfg.setTags(tags);
        ThreadPoolManager.getInstance().execute(() -> finishUninstall(cfg, newKey));
    }

    public void setCallback(UpdateCallback callback) {
        // A null callback is ignored, and the previous callback stays in place.
        if (callback == null) {
            return;
        }
        LogUtil.logInfo("HnUpdateService", "updateInstallCallback");
        synchronized (callbackLock) {
            this.callback = callback;
        }
    }
}
