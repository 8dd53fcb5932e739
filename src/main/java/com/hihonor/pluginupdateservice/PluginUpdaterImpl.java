/*
 * Serves the external plugin update entry points install, unInstall and cancel. Each entry point
 * first checks the caller with isCallerFromPlms and validates its arguments, then stores the
 * remote callback under a new task id from UpdateServiceHelper and returns that id at once.
 * Install work runs on the thread pool through PluginUpdateController, while uninstall goes
 * straight to PluginInstallManager. Both report back through UpdateCallback adapters that feed
 * onProgress and onStatus. Those look up the stored remote callback, and on a terminal status they
 * drop it and tell the controller the task is finished.
 */
package com.hihonor.pluginupdateservice;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.android.app.pluginmanager.PluginInstallParam;
import com.hihonor.android.tallavex.plugin.PluginUpdater;
import com.hihonor.android.tallavex.plugin.PluginUpdaterCallback;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.install.PluginInstallManager;
import com.hihonor.pluginupdateservice.report.PluginUpdateReporter;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks.UpdateTask;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import app.plugin.report.PluginFaultReporter;
import callback.UpdateCallback;
import ouc.update.UpdateServiceHelper;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供升级服务
 */
public class PluginUpdaterImpl extends PluginUpdater {
    private static final String TAG = "Plugin_OUC";
    private Context context;
    /**
     * Maps task id to the remote callback. An entry is added when install or unInstall accepts a
     * request and is removed in onStatus only on a terminal status.
     */
    private ConcurrentHashMap<Integer, PluginUpdaterCallback> callbacks;

    public PluginUpdaterImpl(Context context) {
        this.context = context;
        callbacks = new ConcurrentHashMap<>();
    }

    /**
     * Only tasks found in the download cache can be cancelled. The cancel is reported before
     * delegating, even though the controller may still refuse it while plugins are installing.
     */
    private static void cancelTaskFromCache(int taskId) {
        UpdateTask updateTask = PluginUpdateTasks.getInstance()
            .getDownloadTask(taskId)
            .orElse(null);
        if (updateTask == null) {
            LogUtil.logWarn(TAG, "no download cache, taskId: " + taskId);
            return;
        }

        PluginUpdateReporter.reportDownloadCancel(updateTask.getParams());

        // 安装端根据缓存取消下载
        PluginUpdateController.getInstance().cancelDownload(updateTask.getParams());
    }

    /**
     * 后台安装
     *
     * @param params 后台安装参数
     * @param taskId 任务id
     */
    private void installInBackground(PluginUpdateParams params, int taskId) {
        // The controller may call this adapter many times per task: start, progress and final
        // status. A nonzero result from onStatus (-1 when no callback is stored, -2 on
        // RemoteException) is reported as fault "120305".
        PluginUpdateController.getInstance().dispatchUpdateTask(params, new UpdateCallback() {
            @Override
            public void onStatus(int status, int errCode, String errMsg) {
                int errorCode = PluginUpdaterImpl.this.onStatus(taskId, status, errMsg);
                if (errorCode != 0) {
                    LogUtil.logWarn(TAG, "install status callback error: " + errorCode);
                    PluginFaultReporter.reportInstallFault(params, "120305",
                        errorMessage(errorCode));
                }
            }

            @Override
            public void onProgress(int currentProgress) {
                PluginUpdaterImpl.this.onProgress(taskId, currentProgress);
            }
        });
    }

    /**
     * Progress after the callback was removed by a terminal status is dropped. A RemoteException
     * is only logged.
     */
    private void onProgress(int taskId, int percent) {
        LogUtil.logInfo(TAG, "onProgress taskId : " + taskId + " percent : " + percent);
        PluginUpdaterCallback pluginUpdaterCallback = callbacks.get(taskId);
        if (pluginUpdaterCallback == null) {
            LogUtil.logInfo(TAG, "onProgress callback is null");
            return;
        }
        try {
            pluginUpdaterCallback.onProgress(taskId, percent);
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "onProgress RemoteException ");
        }
    }

    /**
     * Returns 0 when the status was delivered, -1 when no callback is stored and -2 on
     * RemoteException. The callback is removed and the controller cleans up before delivery, so
     * the task is closed even if the remote call fails.
     */
    private int onStatus(int taskId, int status, String message) {
        LogUtil.logInfo(TAG, "onStatus taskId : " + taskId
            + " status : " + status + " message : " + message);
        PluginUpdaterCallback pluginUpdaterCallback = callbacks.get(taskId);
        if (pluginUpdaterCallback == null) {
            LogUtil.logInfo(TAG, "onStatus callback is null");
            return -1;
        }
        if (PluginUpdateUtils2.isInvalidCode(status)) {
            callbacks.remove(taskId);
            PluginUpdateController.getInstance().onTaskFinished(taskId);
        }
        try {
            pluginUpdaterCallback.onStatus(taskId, status, message);
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "onStatus RemoteException ");
            return -2;
        }
        return 0;
    }

    /**
     * The permission check runs on the caller's thread, but the cancellation itself runs on the
     * pool. The method returns, and the log says success, before the cancel has actually happened.
     */
    @Override
    public void cancel(int taskId) {
        // 校验调用包名
        if (!PluginUpdateUtils2.isCallerFromPlms(context)) {
            PluginFaultReporter.reportCancelFault(taskId, "120501",
                "not permission");
            return;
        }
        LogUtil.logInfo(TAG, "cancel install success, taskId :" + taskId);
        // 异步取消任务
        ThreadPoolManager.getInstance().execute(() -> cancelTaskFromCache(taskId));
    }

    /**
     * updateParams may be null after conversion. It is still passed to the fault reports, and
     * isUpdateParamsValid is what rejects it. Returns -1 when rejected, otherwise the new task id.
     */
    @Override
    public int install(PluginInstallParam params, PluginUpdaterCallback callback) {
        LogUtil.logInfo(TAG, "plugin install");
        PluginUpdateParams updateParams = PluginUpdateUtils.fromInstallParam(params).orElse(null);

        // 校验调用包名
        if (!PluginUpdateUtils2.isCallerFromPlms(context)) {
            PluginFaultReporter.reportInstallFault(updateParams, "120301",
                "not permission");
            return -1;
        }
        if (null == callback || !PluginUpdateUtils.isUpdateParamsValid(updateParams)) {
            PluginFaultReporter.reportInstallFault(updateParams, "120301",
                "parameter exception");
            return -1;
        }

        int taskId = UpdateServiceHelper.nextTaskId();
        // The callback is stored before background work starts, so the first status from
        // installInBackground finds it.
        this.callbacks.put(taskId, callback);

        LogUtil.logInfo(TAG, "install taskId: " + taskId
            + " package: " + params.packageName
            + " triggerMode: " + params.triggerMode
            + " installFlags: " + params.installFlags
            + " , size =" + params.installedPlugins.size());

        updateParams.setTaskId(taskId);
        // 设置为手动安装
        updateParams.setTriggerMode(101);
        ThreadPoolManager.getInstance().execute(() -> installInBackground(updateParams, taskId));
        return taskId;
    }

    @Override
    public int unInstall(String packageName, String itemId, int versionCode, PluginUpdaterCallback callback) {
        LogUtil.logInfo(TAG, "plugin uninstall");

        // Unlike install, the uninstall call is made on the caller's thread. Rejections report
        // task id 0 because no id has been allocated yet.
        if (!PluginUpdateUtils2.isCallerFromPlms(context)) {
            PluginFaultReporter.reportUninstallFault(0, packageName, itemId,
                "120401", "not permission");
            return -1;
        }

        if (null == callback || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(itemId)) {
            LogUtil.logError(TAG, "uninstall parameter error");
            PluginFaultReporter.reportUninstallFault(0, packageName, itemId,
                "120401", "parameter exception");
            return -1;
        }

        int taskId = UpdateServiceHelper.nextTaskId();
        this.callbacks.put(taskId, callback);
        LogUtil.logInfo(TAG, "uninstall taskId : " + taskId
            + " package: " + packageName + ", pluginName: " + itemId);
        PluginInstallManager.getInstance().uninstall(packageName, itemId, versionCode, true, new UpdateCallback() {
            @Override
            public void onStatus(int status, int errCode, String errMsg) {
                // Status -11 is also reported as fault "120402", with the status prefixed to the
                // message. Every status, including -11, is then forwarded and recorded through
                // reportPluginResult.
                if (status == -11) {
                    String message = "-11|" + errMsg;
                    PluginFaultReporter.reportUninstallFault(taskId, packageName, itemId,
                        "120402", message);
                }
                int errorCode = PluginUpdaterImpl.this.onStatus(taskId, status, errMsg);
                if (errorCode != 0) {
                    LogUtil.logWarn(TAG, "uninstall status callback error: " + errorCode);
                    PluginFaultReporter.reportUninstallFault(taskId, packageName, itemId,
                        "120403", errorMessage(errorCode));
                }
                // 卸载状态上报
                PluginUpdateReporter.reportPluginResult("pluginUninstall", String.valueOf(status),
                    errCode + "_" + errMsg);
            }

            // Uninstall progress is not forwarded to the remote callback.
            @Override
            public void onProgress(int currentProgress) {
            }
        });
        return taskId;
    }

    /**
     * -2 is the RemoteException result of onStatus. Any other code, in practice -1 for a missing
     * callback, is reported as a callback failure.
     */
    private String errorMessage(int errorCode) {
        return errorCode == -2
            ? "remote exception"
            : "callback fail";
    }
}
