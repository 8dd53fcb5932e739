/*
 * Builds and sends plugin fault reports for four failures: cancel, check by name, install and
 * uninstall. Each public method rejects the call unless both reason and errorInfo are non-empty.
 * It then creates a fresh PluginErrorInfo, sets a trace ID from the task ID and fills plugin
 * fields from whatever source that failure has. Finally it stamps the matching ReportEventIds
 * value and hands the object to PluginErrorMonitor, which sends it on a background thread. The
 * private fill helpers leave fields untouched when their source is null or empty, so the report is
 * still sent with those fields null.
 */
package app.plugin.report;

import android.text.TextUtils;

import com.hihonor.android.app.pluginmanager.AppPluginInfo;
import com.hihonor.android.app.pluginmanager.PluginInfoQuery;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks;
import com.hihonor.pluginupdateservice.utils.PluginUpdateTasks.UpdateTask;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;

import java.util.List;
import java.util.Map;

public class PluginFaultReporter {

    /**
     * Private constructor; every member is static.
     */
    private PluginFaultReporter() {
    }

    private static void fillUpdateParams(PluginErrorInfo errorInfo, UpdateTask updateTask) {
        fillInstallParams(errorInfo, updateTask.getParams());
    }

    /**
     * Reads the requested plugin data from update params. pluginSdkVersion is set to an empty
     * string here, so install and cancel reports that reach this point send empty for it instead
     * of null.
     */
    private static void fillInstallParams(PluginErrorInfo pluginErrorInfo, PluginUpdateParams updateParams) {
        if (updateParams == null) {
            LogUtil.logDebug("Plugin_OUC", "putInstallPluginInfo, updateParams is empty");
            return;
        }

        pluginErrorInfo.setPackageName(updateParams.getPackageName());
        pluginErrorInfo.setPluginSdkVersion("");
        pluginErrorInfo.setPluginName(
                PluginUpdateUtils.joinRequestPluginNames(updateParams));
        pluginErrorInfo.setPluginVersionCode(
                PluginUpdateUtils.joinRequestVersionCodes(updateParams));
    }

    /**
     * Fills only the new* fields, from the map keys and the plugin lists they map to; a null or
     * empty map leaves them null.
     */
    private static void fillNewVersionInfo(PluginErrorInfo errorInfo, Map<String, List<AppPluginInfo>> detailInfoMap) {
        if (detailInfoMap == null || detailInfoMap.isEmpty()) {
            LogUtil.logDebug("Plugin_OUC", "putNewVersionFromDetailInfo, detailInfoList is empty");
            return;
        }

        errorInfo.setNewPackageName(PluginUpdateUtils.joinMapKeys(detailInfoMap));
        errorInfo.setNewPluginName(PluginUpdateUtils.joinAppPluginNames(detailInfoMap));
        errorInfo.setNewPluginVersionCode(PluginUpdateUtils.joinAppVersionCodes(detailInfoMap));
    }

    /**
     * Describes the installed side from the query list, setting the package, SDK version, name and
     * version code fields; an empty or null list leaves them null.
     */
    private static void fillPluginInfo(PluginErrorInfo errorInfo, List<PluginInfoQuery> pluginInfoQueries) {
        if (!SystemInfoUtils.isListNotEmpty(pluginInfoQueries)) {
            LogUtil.logDebug("Plugin_OUC", "putPluginInfo, pluginInfo is empty");
            return;
        }
        errorInfo.setPackageName(PluginUpdateUtils.joinQueryPackageNames(pluginInfoQueries));
        errorInfo.setPluginSdkVersion(PluginUpdateUtils.joinQuerySdkVersions(pluginInfoQueries));
        errorInfo.setPluginName(PluginUpdateUtils.joinQueryInstalledNames(pluginInfoQueries));
        errorInfo.setPluginVersionCode(PluginUpdateUtils.joinQueryInstalledVersionCodes(pluginInfoQueries));
    }

    public static void reportCancelFault(int taskId, String reason, String errorInfo) {
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(errorInfo)) {
            LogUtil.logWarn("Plugin_OUC", "reportCancelFault, invalid parameter");
            return;
        }

        PluginErrorInfo pluginErrorInfo = new PluginErrorInfo();
        pluginErrorInfo.setTraceId(PluginUpdateUtils2.makeNumberedName(taskId));
        // When no download task is registered under taskId the Optional is empty, so the report
        // goes out with only trace ID, type, reason and detail set.
        PluginUpdateTasks.getInstance().getDownloadTask(taskId).ifPresent(updateTask -> fillUpdateParams(
                pluginErrorInfo, updateTask));
        pluginErrorInfo.setErrorType(ReportEventIds.CANCEL_EVENT);
        pluginErrorInfo.setReason(reason);
        pluginErrorInfo.setErrorInfo(errorInfo);
        PluginErrorMonitor.report(pluginErrorInfo);
    }

    public static void reportCheckByNameFault(int taskId, List<PluginInfoQuery> pluginInfoQueries,
                                              Map<String, List<AppPluginInfo>> appPluginList, String reason, String errorInfo) {
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(errorInfo)) {
            LogUtil.logWarn("Plugin_OUC", "reportCheckByNameFault, invalid parameter");
            return;
        }

        PluginErrorInfo errorInfo2 = new PluginErrorInfo();
        errorInfo2.setTraceId(PluginUpdateUtils2.makeNumberedName(taskId));
        // The two fills write separate fields, so their order does not matter, and either can be
        // skipped on its own when its input is empty.
        fillPluginInfo(errorInfo2, pluginInfoQueries);
        fillNewVersionInfo(errorInfo2, appPluginList);
        errorInfo2.setErrorType(ReportEventIds.CHECK_BY_NAME_EVENT);
        errorInfo2.setReason(reason);
        errorInfo2.setErrorInfo(errorInfo);
        PluginErrorMonitor.report(errorInfo2);
    }

    public static void reportInstallFault(PluginUpdateParams updateParams, String reason, String errorInfo) {
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(errorInfo)) {
            LogUtil.logWarn("Plugin_OUC", "reportInstallFault, invalid parameter");
            return;
        }

        PluginErrorInfo errorInfo2 = new PluginErrorInfo();
        // Without update params there is no task ID either, so traceId stays null along with the
        // plugin fields.
        if (updateParams != null) {
            errorInfo2.setTraceId(PluginUpdateUtils2.makeNumberedName(updateParams.getTaskId()));
            fillInstallParams(errorInfo2, updateParams);
        }
        errorInfo2.setErrorType(ReportEventIds.INSTALL_EVENT);
        errorInfo2.setReason(reason);
        errorInfo2.setErrorInfo(errorInfo);
        PluginErrorMonitor.report(errorInfo2);
    }

    public static void reportUninstallFault(int taskId, String packageName, String pluginName,
                                            String reason, String errorInfo) {
        if (TextUtils.isEmpty(reason) || TextUtils.isEmpty(errorInfo)) {
            LogUtil.logWarn("Plugin_OUC", "reportUninstallFault, invalid parameter");
            return;
        }

        // Uninstall reports take package and plugin name straight from the caller and leave SDK
        // version, version code and all new* fields null.
        PluginErrorInfo errorInfo2 = new PluginErrorInfo();
        errorInfo2.setTraceId(PluginUpdateUtils2.makeNumberedName(taskId));
        errorInfo2.setPackageName(packageName);
        errorInfo2.setPluginName(pluginName);
        errorInfo2.setErrorType(ReportEventIds.UNINSTALL_EVENT);
        errorInfo2.setReason(reason);
        errorInfo2.setErrorInfo(errorInfo);
        PluginErrorMonitor.report(errorInfo2);
    }
}
