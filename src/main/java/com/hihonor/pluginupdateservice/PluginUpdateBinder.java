/*
 * Binder service for automatic plugin checks and updates. Each public entry first checks
 * hasAutoUpdatePermission for the application and returns quietly, with no callback, if it fails.
 * Most entries then move the work onto a ThreadPoolManager worker; cancelAutoInstall runs on the
 * calling thread. A version search builds preferred and fallback rules per package and reports
 * only the status back. Update requests load records, build one PluginUpdateParams per entry and
 * dispatch each one to PluginUpdateController, relaying status and progress to the client
 * callback.
 */
package com.hihonor.pluginupdateservice;

import android.os.RemoteException;

import com.hihonor.basedata.bl.request.plugin.PluginRule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdate.IPluginUpdateService;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils;
import app.plugin.rule.PluginRules2;
import ixvetro.IxveTro;
import ouc.update.UpdateServiceHelper;
import callback.UpdateCallback;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class PluginUpdateBinder extends IPluginUpdateService.Stub {
    /**
     * A null callback is skipped. A RemoteException is logged and swallowed, so a dead client does
     * not abort the worker thread.
     */
    private void notifyAutoCheckResult(com.hihonor.pluginupdate.callback.IAutoCheckCallback callback, int status, String desc) {
        if (callback == null) {
            return;
        }
        try {
            callback.onAutoCheckResult(status, desc);
        } catch (RemoteException e) {
            LogUtil.logError("Plugin_OUC", "callbackAutoCheckResult: RemoteException ", e);
        }
    }

    /**
     * Same null and RemoteException handling as the check notifier, but for update status keyed by
     * package name.
     */
    private void notifyAutoUpdateResult(com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback, String packageName, int result,
            int flags, String message) {
        if (callback == null) {
            return;
        }
        try {
            callback.onAutoUpdateResult(packageName, result, flags, message);
        } catch (RemoteException e) {
            LogUtil.logError("Plugin_OUC", "callbackAutoUpdateResult: RemoteException ", e);
        }
    }

    /**
     * A null or empty list gives an empty Optional. Otherwise each package is looked up twice: the
     * preferred rule (true) goes into the primary rules and the fallback rule (false) into the
     * secondary rules. Packages without a rule are dropped by the nonNull filter. Example: for
     * ["a","b"], where only "a" has a preferred rule and both have fallbacks, the request has one
     * primary rule and two secondary rules. Both lists can be empty while the Optional is still
     * present.
     */
    private Optional<PluginRules2> getPluginRules(List<String> packageList) {
        if (!SystemInfoUtils.isListNotEmpty(packageList)) {
            LogUtil.logInfo("Plugin_OUC", "getPluginRuleList: packageList is null or empty");
            return Optional.empty();
        }
        LogUtil.logInfo("Plugin_OUC", "getPluginRuleList: packageList size = " + packageList.size());
        PluginRules2 request = new PluginRules2();
        List<PluginRule> preferredList = packageList.stream().map(PluginUpdateBinder::queryPreferredRule).filter(Objects::nonNull)
                .collect(Collectors.toList());
        request.setPrimaryRules(preferredList);
        List<PluginRule> fallbackList = packageList.stream().map(PluginUpdateBinder::queryFallbackRule).filter(Objects::nonNull)
                .collect(Collectors.toList());
        request.setSecondaryRules(fallbackList);

        return Optional.of(request);
    }
    /**
     * Unwraps to null so the stream's nonNull filter can drop missing rules.
     */
    private static PluginRule queryPreferredRule (String packageName) {
        return PluginUpdateUtils2.getPluginRule(packageName, true).orElse(null);
    }

    private static PluginRule queryFallbackRule (String packageName) {
        return PluginUpdateUtils2.getPluginRule(packageName, false).orElse(null);
    }

    /**
     * Called on a pool worker by pauseAutoDownload; only the code and message reach the
     * controller.
     */
    private static void reportStatusToService(int code, String message) {
        PluginUpdateController.getInstance().pauseAutoDownload(code, message);
    }

    /**
     * Only the status reaches the client, with an empty description. checkResult is used only to
     * log its size, which is 0 for a null or empty list.
     */
    private void onSearchNewVersionResult(com.hihonor.pluginupdate.callback.IAutoCheckCallback callback, int checkStatus, List checkResult) {
        LogUtil.logInfo("Plugin_OUC", "searchNewVersion: status = " + checkStatus + " , checkResult size "
                + (SystemInfoUtils.isListNotEmpty(checkResult) ? checkResult.size() : 0));
        notifyAutoCheckResult(callback, checkStatus, "");
    }

    /**
     * checkType is passed straight to searchPlugins. When no rules request can be built, the
     * client gets -1 with "no auto update package".
     */
    private void searchNewVersion(List packageList, com.hihonor.pluginupdate.callback.IAutoCheckCallback callback, int checkType) {
        PluginRules2 request = getPluginRules((List<String>) packageList).orElse(null);
        if (request == null) {
            notifyAutoCheckResult(callback, -1, "no auto update package");
            return;
        }
        IxveTro.getInstance().searchPlugins(request, checkType, (status, result) -> onSearchNewVersionResult(callback, status, result));
    }

    /**
     * Differs from startAllUpdate only in passing isSelected = true.
     */
    private void startSelectedUpdate(List packageList, int mode, com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback) {
        dispatchAutoUpdate(packageList, true, mode, callback);
    }

    private void startAllUpdate(List packageList, int mode, com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback) {
        dispatchAutoUpdate(packageList, false, mode, callback);
    }

    /**
     * Each task gets a fresh id just before dispatch. The package name is captured so status and
     * progress reports are tagged with it. Status goes through notifyAutoUpdateResult; progress
     * does its own null check and RemoteException handling.
     */
    private void startUpdateTask(com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback, PluginUpdateParams params) {
        params.setTaskId(UpdateServiceHelper.nextTaskId());
        String packageName = params.getPackageName();
        PluginUpdateController.getInstance().dispatchUpdateTask(params, new UpdateCallback() {
            @Override
            public void onStatus(int result, int flags, String message) {
                notifyAutoUpdateResult(callback, packageName, result, flags, message);
            }

            @Override
            public void onProgress(int progress) {
                if (callback == null) {
                    return;
                }
                try {
                    callback.onProgressUpdate(packageName, progress);
                } catch (RemoteException e) {
                    LogUtil.logError("Plugin_OUC", "onProgressUpdate: RemoteException ", e);
                }
            }
        });
    }

    /**
     * packageList is passed to PluginRecordDao.queryByVersionIds as version ids. If no params
     * result, the client gets one failure with an empty package name and -1 for result and flags.
     * Otherwise it gets separate reports for each dispatched task.
     */
    private void dispatchAutoUpdate(List<String> packageList, final boolean isSelected, int mode, com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback) {
        List<PluginUpdateParams> allParams = PluginUpdateUtils.buildUpdateParamsList(PluginRecordDao.queryByVersionIds(packageList), isSelected, mode);
        if (!SystemInfoUtils.isListNotEmpty(allParams)) {
            notifyAutoUpdateResult(callback, "", -1, -1, "no auto update package");
            return;
        }
        allParams.forEach(params -> startUpdateTask(callback, params));
    }

    /**
     * Runs on the calling binder thread and gives no result back.
     */
    @Override
    public void cancelAutoInstall() {
        if (!PluginUpdateUtils2.hasAutoUpdatePermission(UpdateServiceHelper.getApplication())) {
            return;
        }
        LogUtil.logInfo("Plugin_OUC", "cancelAutoInstall");
        PluginUpdateTasks.getInstance().clearAutoInstallTasks();
    }

    @Override
    public void pauseAutoDownload(List<String> packageList, int code, String desc) {
        if (!PluginUpdateUtils2.hasAutoUpdatePermission(UpdateServiceHelper.getApplication())) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> reportStatusToService(code, desc));
    }

    /**
     * checkType is forwarded as the mode used when building update params.
     */
    @Override
    public void startSelectedAutoUpdate(List<String> packageList, int checkType, com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback) {
        if (!PluginUpdateUtils2.hasAutoUpdatePermission(UpdateServiceHelper.getApplication())) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> startSelectedUpdate(packageList, checkType, callback));
    }

    @Override
    public void startAllAutoUpdate(List<String> packageList, int checkType, com.hihonor.pluginupdate.callback.IAutoUpdateCallback callback) {
        if (!PluginUpdateUtils2.hasAutoUpdatePermission(UpdateServiceHelper.getApplication())) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> startAllUpdate(packageList, checkType, callback));
    }

    /**
     * The work runs on a pool worker, so the binder call returns before the search finishes.
     */
    @Override
    public void searchAutoUpdateVersion(List<String> packageList, int checkType, com.hihonor.pluginupdate.callback.IAutoCheckCallback callback) {
        if (!PluginUpdateUtils2.hasAutoUpdatePermission(UpdateServiceHelper.getApplication())) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> searchNewVersion(packageList, callback, checkType));
    }
}
