/*
 * Answers plugin-update queries from a caller. checkByNames checks the caller through
 * PluginUpdateUtils2.isCallerFromPlms and checks the arguments, takes a new task id, stores the
 * callback in callbackMap under that id, and then runs the search on a ThreadPoolManager worker.
 * IxveTro delivers the search result to onNameCheckResult, which groups the plugins by package and
 * passes them to notifyCheckCallback. notifyCheckCallback removes the task's callback and then
 * invokes it. getChangeLogs only converts the language and country into a Locale and hands the
 * request to ChangeLogLoader.
 */
package com.hihonor.pluginupdateservice;

import android.content.Context;
import android.os.RemoteException;

import com.hihonor.android.app.pluginmanager.AppPluginInfo;
import com.hihonor.android.app.pluginmanager.PluginInfoQuery;
import com.hihonor.android.app.pluginmanager.PluginUpdateGetChangeLogCallback;
import com.hihonor.android.tallavex.plugin.PluginChecker;
import com.hihonor.android.tallavex.plugin.PluginCheckerCallback;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.pluginupdateservice.utils.ChangeLogLoader;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils;
import app.plugin.report.PluginFaultReporter;
import app.plugin.rule.PluginRules2;
import ixvetro.IxveTro;
import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manage the query app or plugin update information
 */
public class PluginCheckerImpl extends PluginChecker {
    private final Context context;

    /**
     * Holds the pending callbacks, keyed by task id. checkByNames adds an entry and
     * notifyCheckCallback removes it. A later notification for the same id finds no entry and is
     * reported as fault 120203.
     */
    private final ConcurrentHashMap<Integer, PluginCheckerCallback> callbackMap;

    public PluginCheckerImpl(Context context) {
        this.context = context;
        this.callbackMap = new ConcurrentHashMap<>();
    }

    /**
     * A status of 0 with no grouped packages is turned into -4 with a null map. Every other
     * combination is forwarded unchanged. For example, status 0 with plugins for two packages
     * gives a map of two entries and status 0.
     */
    private void onNameCheckResult(int taskId, List packageQueryList, int checkStatus, List checkResult) {
        Map<String, List<AppPluginInfo>> result = PluginUpdateUtils.groupPluginsByPackage(checkResult);
        LogUtil.logInfo("Plugin_OUC", "checkByNames: status = " + checkStatus + " , checkResult size " + result.size());
        if (checkStatus == 0 && result.isEmpty()) {
            notifyCheckCallback(taskId, -4, packageQueryList, null);
            return;
        }
        notifyCheckCallback(taskId, checkStatus, packageQueryList, result);
    }

    /**
     * Runs on a pool worker. If buildPluginRuleRequest yields an empty Optional, null is passed to
     * searchPlugins as the request. The result arrives through the lambda, which keeps the task id
     * and the original query list.
     */
    private void runCheckByNames(List packageQueryList, int taskId) {
        List<PluginInfoQuery> requestList = (List<PluginInfoQuery>) packageQueryList;
        PluginRules2 request = PluginUpdateUtils.buildPluginRuleRequest(requestList).orElse(null);
        IxveTro.getInstance().searchPlugins(request, 201, (checkStatus, checkResult) ->
                onNameCheckResult(taskId, packageQueryList, checkStatus, checkResult));
    }

    /**
     * The entry is removed before the callback is invoked, so a RemoteException from the client
     * still leaves the task cleared. In that case only a 120203 fault report is left behind.
     */
    private void notifyCheckCallback(int taskId, int status, final List<PluginInfoQuery> querylist, Map<String, List<AppPluginInfo>> checkResult) {
        PluginCheckerCallback callback = callbackMap.get(taskId);
        if (callback == null) {
            LogUtil.logInfo("Plugin_OUC", "onCheckResult callback is null");
            PluginFaultReporter.reportCheckByNameFault(taskId, querylist, checkResult, "120203", "callback fail");
            return;
        }
        callbackMap.remove(taskId);
        try {
            LogUtil.logInfo("Plugin_OUC", "onCheckResult callback,taskId: " + taskId + " status: " + status);
            callback.onCheckResult(taskId, status, checkResult);
        } catch (RemoteException e) {
            LogUtil.logError("Plugin_OUC", "onCheckResult RemoteException ");
            PluginFaultReporter.reportCheckByNameFault(taskId, querylist, checkResult, "120203", "remote exception");
        }
    }

    /**
     * Returns -1 when the permission or argument check fails; these faults are reported with code
     * 120201 and task id 0. Otherwise it returns the new task id at once, and the result arrives
     * later through the callback.
     */
    @Override
    public int checkByNames(List<PluginInfoQuery> queryPlugins, PluginCheckerCallback callback) {
        LogUtil.logInfo("Plugin_OUC", "plugin checkByNames");
        final List<PluginInfoQuery> querylist = queryPlugins;
        if (!PluginUpdateUtils2.isCallerFromPlms(context)) {
            PluginFaultReporter.reportCheckByNameFault(0, querylist, null, "120201", "not permission");
            return -1;
        }
        if (callback == null || !PluginUpdateUtils.isQueryListValid(queryPlugins)) {
            PluginFaultReporter.reportCheckByNameFault(0, querylist, null, "120201", "parameter exception");
            return -1;
        }
        // The callback must be registered before any notification, because notifyCheckCallback
        // looks it up by this id.
        int taskId = UpdateServiceHelper.nextTaskId();
        callbackMap.put(taskId, callback);
        LogUtil.logInfo("Plugin_OUC", "checkByName taskId : " + taskId + " package size: " + queryPlugins.size());
        // Without a network connection the callback receives -2 straight away, and fault 120202 is
        // reported with the task id.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.logWarn("Plugin_OUC", "plugin check, network not available");
            PluginFaultReporter.reportCheckByNameFault(taskId, querylist, null, "120202", "-2|no network");
            notifyCheckCallback(taskId, -2, querylist, null);
        }
        ThreadPoolManager.getInstance().execute(() -> runCheckByNames(querylist, taskId));
        return taskId;
    }

    /**
     * No caller or argument check is made here. ChangeLogLoader delivers its result through
     * changeLogCallback.
     */
    @Override
    public void getChangeLogs(String packageName, List<AppPluginInfo> pluginInfos, String language, String country, PluginUpdateGetChangeLogCallback changeLogCallback) {
        Locale locale = new Locale(language, country);
        ChangeLogLoader.requestChangeLogs(packageName, pluginInfos, locale, changeLogCallback);
    }
}
