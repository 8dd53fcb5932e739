/*
 * Builds plugin update telemetry and sends it to StatusReportManager under the "pluginEvent"
 * category. Callers report a numeric status through reportStatus or reportSinglePluginStatus. A
 * report bean is built from the package's plugin rule and the stored plugin records.
 * dispatchReport then maps the status to a download or install event, which is posted to a thread
 * pool. These paths end in sendReport, which merges the event fields with device state and with
 * version and device parameters computed once at class load. reportPluginResult also uses
 * sendReport, while search failures and interception records build their own smaller maps and call
 * doReport directly.
 */
package com.hihonor.pluginupdateservice.report;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.request.plugin.PluginRule;
import com.hihonor.basedata.bl.request.plugin.PluginRules;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.BatteryUtils;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.StrUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorCota;
import com.hihonor.pluginupdateservice.bean.PluginPlmsReportBean;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.bean.PluginUpdateReportBean;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import ouc.update.UpdateServiceHelper;
import app.update.check.VersionPackage;

/**
 * Static-only helper whose methods return nothing to the caller. reportStatus and
 * reportSinglePluginStatus build their bean on the caller's thread but send from
 * ThreadPoolManager. reportDownloadCancel and sendReport do all their work on the calling thread.
 */
public class PluginUpdateReporter {

    /**
     * Filled once in the static block at class load and copied into every report built by
     * fillReportFieldBase and reportSearchFail; reportPlmsIntercept sends only deviceId and udid
     * itself.
     */
    private static LinkedHashMap<String, String> sCommonParams = new LinkedHashMap<>();

    static {
        // The three version strings are kept in locals so romJointVersion is derived from exactly
        // the values stored under their own keys.
        String baseVersion = ConfigUtils.getBaseVersion();
        String custVersion = ConfigUtils.getCustVersion();
        String preLoadVersion = ConfigUtils.getPreloadVersion();
        sCommonParams.put("baseVersion", baseVersion);
        sCommonParams.put("custVersion", custVersion);
        sCommonParams.put("preloadVersion", preLoadVersion);
        sCommonParams.put("romJointVersion",
            ConfigUtils.jointVersion(baseVersion, custVersion, preLoadVersion));
        Optional<String> vendorCountry = ConfigUtils.getCustomKeyOptional();
        sCommonParams.put("platformVersion", HnUpdateUtils.getVersionNumber());
        // A missing custom key is sent as an empty string rather than left out, so vendorCountry
        // is present in every report that copies these params.
        sCommonParams.put("vendorCountry", vendorCountry.orElse(""));
        sCommonParams.put("deviceModel", ConfigUtils.getDeviceName());
        sCommonParams.put("boardID", ConfigUtils.getBoardId(true));
        sCommonParams.put("deviceId", ConfigUtils.getDeviceIdentifier());
        sCommonParams.put("udid", ConfigUtils.getUdid());
        sCommonParams.put("vendorCota", VendorCota.getVendorCota());
    }

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private PluginUpdateReporter() {
    }

    /**
     * Despite the parameter names, sendReport passes its new output map as params and the caller's
     * event map as fields. The output gets happenTime first, then the common params, vnKey, plmn
     * and networkType, and finally every entry of fields. Because the device-state values
     * (isCharge, powerLevel, isScreenOn, temperature) are first added to fields, they also end up
     * in the caller's map after its own entries. An event key already in the output replaces the
     * value but keeps its earlier position, since LinkedHashMap keeps first-insertion order.
     */
    private static void fillReportFieldBase(LinkedHashMap<String, String> params,
                                            LinkedHashMap<String, String> fields) {
        params.put("happenTime", IoUtils.getCurrentTime());
        fields.put("isCharge", String.valueOf(BatteryUtils.isDeviceInCharge()));
        BatteryUtils.initBatteryForFirstTime();
        fields.put("powerLevel", String.valueOf(UpdateServiceHelper.getUpdateState().getBatteryLevel()));
        fields.put("isScreenOn", String.valueOf(!IoUtils.isScreenOff()));
        fields.put("temperature", String.valueOf(
            BatteryUtils.queryThermalInfo(UpdateServiceHelper.getApplication(), 22)));
        // Only the shared map's entries are copied; the static map itself is not changed here.
        params.putAll(sCommonParams);
        params.put("vnKey", VendorCota.getCardIds());
        params.put("plmn", ConfigUtils.getSafeImsi());
        params.put("networkType", String.valueOf(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication())));
        params.putAll(fields);
    }

    /**
     * Builds the bean on the calling thread with the fixed status -11, which addPluginToList
     * treats as neither downloaded nor installed, so both cost times stay 0 and only base versions
     * and the plugin list can be filled; the event is sent directly, not through dispatchReport.
     */
    public static void reportDownloadCancel(PluginUpdateParams mPluginParams) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("baseList",
            JsonUtils.toJson(buildReportBeanFromParams(mPluginParams, -11)));
        sendReport(params, "pluginDownloadCancel");
    }

    /**
     * reportDownload.
     *
     * @param eventId        eventId
     * @param updateBean     updateBean
     * @param msg            msg
     * @param downloadFailed downloadFailed
     * @param reportBean     reportBean
     */
    public static void reportDownload(final String eventId, final PluginUpdateParams updateBean,
                                      final String msg, final String downloadFailed,
                                      final PluginUpdateReportBean reportBean) {
        // Field building, bean serialisation and sending all run on ThreadPoolManager, so the
        // method returns before anything is sent.
        ThreadPoolManager.getInstance().execute(
            new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    // An empty eventId is checked only inside the task; it is logged and nothing
                    // is sent.
                    if (TextUtils.isEmpty(eventId)) {
                        LogUtil.logWarn("Plugin_OUC", "doPluginUpdateReport: EventId cannot be empty");
                        return;
                    }
                    params.put("triggerMode", String.valueOf(updateBean.getTriggerMode()));
                    if (!TextUtils.isEmpty(downloadFailed)) {
                        params.put("downloadFailedMsg", downloadFailed);
                    }
                    // reason is always put, even when msg is empty, whereas reportInstall leaves
                    // it out in that case; for a pause, dispatchReport passes the error code here
                    // and the message as downloadFailedMsg.
                    params.put("reason", msg);
                    boolean isDownloadOnly = PluginUpdateUtils2.hasDownloadOnlyFlag(updateBean.getInstallFlags());
                    params.put("downloadOnly", String.valueOf(isDownloadOnly));

                    // Cost time is added only for these two events; dispatchReport uses
                    // pluginDownloadSuccess for status 5, the case in which addPluginToList sums
                    // each plugin's download time.
                    boolean isNeedDownloadTime = ((TextUtils.equals(
                        "pluginDownloadSuccess",
                        eventId) || TextUtils.equals(
                        "pluginInstallSuccess", eventId)));
                    params.put("baseList", JsonUtils.toJson(reportBean));
                    if (isNeedDownloadTime) {
                        params.put("downloadCostTime",
                            String.valueOf(reportBean.getDownloadCostTime()));
                    }
                    params.put("isAutoDownload", String.valueOf(updateBean.isAutoUpdate()));
                    sendReport(params, eventId);
                }
            });
    }

    /**
     * reportInstall.
     *
     * @param eventId          eventId
     * @param updateBean       updateBean
     * @param msg              msg
     * @param reportInstallFail reportInstallFail
     * @param reportBean       reportBean
     */
    public static void reportInstall(final String eventId, final PluginUpdateParams updateBean,
                                     final String msg, final String reportInstallFail,
                                     final PluginUpdateReportBean reportBean) {
        // Same threading and empty-eventId handling as reportDownload; here reason and
        // installFailedMsg are each left out when empty.
        ThreadPoolManager.getInstance().execute(
            new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    if (TextUtils.isEmpty(eventId)) {
                        LogUtil.logWarn("Plugin_OUC", "doPluginUpdateReport: EventId cannot be empty");
                        return;
                    }

                    params.put("triggerMode", String.valueOf(updateBean.getTriggerMode()));
                    if (!TextUtils.isEmpty(msg)) {
                        params.put("reason", msg);
                    }
                    if (!TextUtils.isEmpty(reportInstallFail)) {
                        params.put("installFailedMsg", reportInstallFail);
                    }
                    // Records whether a process of the target package is among the running app
                    // processes at the moment the task runs.
                    params.put("isProcessAlive", String.valueOf(
                        PowerKitResourceManager.getInstance().isProcessRunning(
                            SystemInfoUtils.getRunningAppProcesses2(UpdateServiceHelper.getApplication()),
                            updateBean.getPackageName())));
                    boolean installOnly = PluginUpdateUtils2.hasInstallOnlyFlag(updateBean.getInstallFlags());
                    params.put("installOnly", String.valueOf(installOnly));
                    // installOnly is read from the raw flags, while installFlag is the value after
                    // PluginUpdateUtils2.clearFlags has been applied to the same flags.
                    int installFlag = PluginUpdateUtils2.clearFlags(updateBean.getInstallFlags());
                    params.put("installFlag", String.valueOf(installFlag));

                    // Install time is added only on success; for status 0 it comes from
                    // addPluginToList, or is -1 when no plugin's start time could be used.
                    boolean
                        isNeedInstallTime =
                        TextUtils.equals("pluginInstallSuccess",
                            eventId);
                    params.put("baseList", JsonUtils.toJson(reportBean));
                    if (isNeedInstallTime) {
                        params.put("installTimes",
                            String.valueOf(reportBean.getInstallCostTime()));
                    }
                    params.put("isAutoDownload", String.valueOf(updateBean.isAutoUpdate()));
                    sendReport(params, eventId);
                }
            });
    }

    /**
     * sendReport.
     *
     * @param params        params
     * @param reportEventId reportEventId
     */
    public static void sendReport(LinkedHashMap<String, String> params, String reportEventId) {
        // Runs on whatever thread calls it: the report methods reach it from their pool tasks,
        // while reportDownloadCancel calls it directly. The params map passed in is read and also
        // gains the device-state entries.
        LinkedHashMap<String, String> fields = new LinkedHashMap<>();
        fillReportFieldBase(fields, params);
        StatusReportManager.getInstance()
            .doReport("pluginEvent", reportEventId, fields);
    }

    /**
     * reportSearchFail.
     *
     * @param versionCheckRequestId versionCheckRequestId
     * @param description           description
     * @param ruleList              ruleList
     * @param triggerReason         triggerReason
     * @param status                status
     */
    public static void reportSearchFail(String versionCheckRequestId, String description,
                                        List<PluginRule> ruleList, int triggerReason, int status) {
        // Unlike sendReport, the task builds its own map with happenTime, the common params and
        // networkType, but no vnKey, plmn or device-state fields.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String ixveTroList = "";
                // The rule list is wrapped with the fixed package type 19 and the trigger reason. If
                // there are no rules, an empty string is sent.
                if (IoUtils.isNotEmpty(ruleList)) {
                    PluginRules pluginRules = new PluginRules();
                    pluginRules.setPluginRuleList(ruleList);
                    VersionPackage bean = new VersionPackage();
                    bean.setVersionPackageType(19);
                    bean.setRules(pluginRules);
                    bean.setUpdateType(triggerReason);
                    ixveTroList = JsonUtils.toJson(bean);
                }
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("happenTime", IoUtils.getCurrentTime());
                params.put("pluginInfoList", ixveTroList);
                params.put("status", String.valueOf(status));
                params.put("triggerReason", String.valueOf(triggerReason));
                params.put("requestId", versionCheckRequestId);
                if (!TextUtils.isEmpty(description)) {
                    params.put("description", description);
                }
                // Common params go after the event fields here, so on a shared key the common
                // value would win; in sendReport the event fields come last instead.
                params.putAll(sCommonParams);
                params.put("networkType",
                    String.valueOf(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication())));
                StatusReportManager.getInstance()
                    .doReport("pluginEvent",
                        "searchPluginFail",
                        params);
            }
        });
    }

    /**
     * reportPluginResult.
     *
     * @param eventId eventId
     * @param result  result
     * @param message message
     */
    public static void reportPluginResult(String eventId, String result,
                                          String message) {
        // Only result and message are event-specific, each left out when empty; sendReport adds
        // the time, device, network and common fields.
        ThreadPoolManager.getInstance().execute(
            new Runnable() {
                @Override
                public void run() {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    if (TextUtils.isEmpty(eventId)) {
                        LogUtil.logWarn("Plugin_OUC", "doPluginUpdateReport: EventId cannot be empty");
                        return;
                    }
                    if (!TextUtils.isEmpty(result)) {
                        params.put("result", result);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        params.put("message", message);
                    }
                    sendReport(params, eventId);
                }
            });
    }

    /**
     * Parses the plugin's recorded update cost time and clamps any non-positive result to 0, so
     * "1500" gives 1500. Since these values are summed across plugins, the clamp keeps a negative
     * value from lowering the total.
     */
    private static long calcDownloadCostTime(NewVersionPlugin plugin) {
        long downLoadData = StrUtils.convertStringToLong(plugin.getUpdateCostTime());
        LogUtil.logInfo("Plugin_OUC", "DownloadCostTime: data = " + downLoadData);
        if (downLoadData > 0) {
            return downLoadData;
        }
        return 0;
    }

    /**
     * Returns elapsed milliseconds since the plugin's parsed start time, or -1 when that time is
     * not positive; a start time 10000 ms before now gives 10000.
     */
    private static long calcInstallCostTime(NewVersionPlugin plugin) {
        long data = IoUtils.parseTime(plugin.getStartTime());
        if (data > 0) {
            return System.currentTimeMillis() - data;
        }
        return -1;
    }

    /**
     * Appends one report entry per plugin and, depending on the status passed as type, accumulates
     * cost times. The AtomicLongs serve as mutable holders shared across the forEach lambda in
     * buildReportBean. Statuses other than 5 and 0 only add the entry.
     */
    private static void addPluginToList(List pluginList, int type, AtomicLong downloadTimes,
                                 AtomicLong installTimes, NewVersionPlugin plugin) {
        PluginUpdateReportBean.Plugin rPlugin = new PluginUpdateReportBean.Plugin();
        rPlugin.setPluginName(plugin.getPluginName());
        rPlugin.setNewPluginVersionCode(plugin.getPluginVersionCode());
        rPlugin.setVersionId(plugin.getVersionId());
        rPlugin.setDownloadUrl(plugin.getDataDownloadUrl());
        rPlugin.setPackageSize(plugin.getByteSize());
        rPlugin.setPackageType(plugin.getPackageType());
        pluginList.add(rPlugin);

        // 5: downloaded, 0: installed
        switch (type) {
            case 5:
                // Download times are summed over all plugins: two plugins with 1200 and 800 give
                // 2000.
                downloadTimes.set(downloadTimes.get() + calcDownloadCostTime(plugin));
                break;
            case 0:
                // Install time is not summed. It is set from the first plugin and overwritten only
                // while it is still 0 or -1, so plugins returning -1, then 3000, then 5000 leave
                // 3000.
                if (installTimes.get() <= 0) {
                    installTimes.set(calcInstallCostTime(plugin));
                }
                break;
            default:
                break;
        }
    }

    /**
     * reportStatus.
     *
     * @param status   status
     * @param code     code
     * @param message  message
     * @param mPluginParams mPluginParams
     */
    public static void reportStatus(int status, int code, String message, PluginUpdateParams mPluginParams) {
        // The bean, including the database lookup, is built on the calling thread; only the send
        // triggered by dispatchReport runs on the pool.
        PluginUpdateReportBean reportBean = buildReportBeanFromParams(mPluginParams, status);

        dispatchReport(status, code, message, mPluginParams, reportBean);
    }

    /**
     * build plugin report bean.
     */
    private static PluginUpdateReportBean buildReportBeanFromParams(PluginUpdateParams mPluginParams, int status) {
        String packageName = mPluginParams.getPackageName();
        // The item ids come from the package name and the requested plugins, while getPlugins()
        // supplies the fallback list used when no stored records are found.
        List<String> itemIds = PluginUpdateUtils.buildPluginPaths(packageName, mPluginParams.getRequestPlugins());

        return buildReportBean(packageName, itemIds, mPluginParams.getPlugins(), status);
    }

    /**
     * build plugin report bean.
     */
    private static PluginUpdateReportBean buildReportBean(String packageName, List<String> itemIds,
                                                          List<NewVersionPlugin> plugins, int status) {
        // The bean always gets the package name and both cost times. Base versions and the plugin
        // list are set only when a plugin rule exists for the package; otherwise both costs stay
        // 0.
        PluginUpdateReportBean reportBean = new PluginUpdateReportBean();
        reportBean.setPackageName(packageName);

        Optional<PluginRule> baseOptional = PluginUpdateUtils2.getPluginRule(reportBean.getPackageName(), false);
        AtomicLong downloadTimes = new AtomicLong(0);
        AtomicLong installTimes = new AtomicLong(0);

        if (baseOptional.isPresent()) {
            PluginRule rule = baseOptional.get();
            reportBean.setBaseVersionCode(rule.getBaseVersionCode());
            reportBean.setBasePluginSdkVersion(rule.getPluginSdkVersion());
            reportBean.setBaseCompatibilityVersion(rule.getPluginCompatibilityVersion());

            List pluginList = new ArrayList<>();
            // Stored records for the item ids take precedence; the plugins passed in are used only
            // when IoUtils.isNotEmpty rejects the query result.
            List<NewVersionPlugin> newVersionPlugins = PluginRecordDao.queryByItemIds(itemIds);
            (IoUtils.isNotEmpty(newVersionPlugins) ? newVersionPlugins : plugins).forEach(plugin -> {
                addPluginToList(pluginList, status, downloadTimes, installTimes, plugin);
            });
            reportBean.setPluginList(pluginList);
        }

        reportBean.setDownloadCostTime(downloadTimes.get());
        reportBean.setInstallCostTime(installTimes.get());

        return reportBean;
    }

    /**
     * reportSinglePluginStatus.
     *
     * @param status   status
     * @param code     code
     * @param message  message
     * @param mPluginParams mPluginParams
     * @param plugin       plugin
     */
    public static void reportSinglePluginStatus(int status, int code, String message, PluginUpdateParams mPluginParams,
                                                NewVersionPlugin plugin) {
        // Works like reportStatus but for one plugin: its item id drives the record lookup and the
        // plugin itself is the fallback.
        PluginUpdateReportBean reportBean = buildReportBean(
            mPluginParams.getPackageName(),
            Collections.singletonList(plugin.getItemId()),
            Collections.singletonList(plugin),
            status
        );

        dispatchReport(status, code, message, mPluginParams, reportBean);
    }

    /**
     * Every call is logged; statuses not listed below produce only that log line and no report.
     * The report methods called here return at once and send from the pool.
     */
    private static void dispatchReport(int status, int code, String message,
                                       PluginUpdateParams params, PluginUpdateReportBean reportBean) {
        LogUtil.logWarn("Plugin_OUC", "pluginReport: status = " + status + " , errorCode = " + code
            + " , message= " + message);
        switch (status) {
            case 2:
                reportDownload("pluginDownloadStart", params, "", "", reportBean);
                break;
            case -1003:
                reportDownload("pluginDownloadRestart", params, "", "", reportBean);
                break;
            case 3:
                // For a pause the code becomes the reason and the message becomes
                // downloadFailedMsg, so code 7 and "no network" give reason "7" and
                // downloadFailedMsg "no network".
                reportDownload("pluginDownloadPause", params, String.valueOf(code), message, reportBean);
                break;
            case 5:
                reportDownload("pluginDownloadSuccess", params, "", "", reportBean);
                break;
            case -1002:
                reportInstall("pluginInstallStart", params, "", "", reportBean);
                break;
            case 0:
                reportInstall("pluginInstallSuccess", params, "", "", reportBean);
                break;
            case -7:
            case -6:
            case -5:
                // Download failures carry the code and message joined by an underscore, so 404 and
                // "timeout" give "404_timeout", with an empty reason.
                reportDownload("pluginDownloadFail", params, "", code + "_" + message, reportBean);
                break;
            case -11:
            case -10:
            case -9:
            case -8:
                // The failing status itself is sent as the reason, such as "-9", with code_message
                // as installFailedMsg.
                reportInstall("pluginInstallFail",
                    params, String.valueOf(status), code + "_" + message, reportBean);
                break;
            default:
                break;
        }
    }

    /**
     * reportPlmsIntercept.
     *
     * @param plmsBeanList 上报的plms字段
     */
    public static void reportPlmsIntercept(List<PluginPlmsReportBean> plmsBeanList) {
        // Bypasses sendReport: only happenTime, the serialised list, deviceId and udid are sent,
        // under pluginUpdatePlmsIntercept.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // When IoUtils.isNotEmpty rejects the list, nothing is sent and nothing is logged.
                if (IoUtils.isNotEmpty(plmsBeanList)) {
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("happenTime", IoUtils.getCurrentTime());
                    params.put("data", JsonUtils.toJson(plmsBeanList));
                    params.put("deviceId", ConfigUtils.getDeviceIdentifier());
                    params.put("udid", ConfigUtils.getUdid());
                    StatusReportManager.getInstance()
                        .doReport("pluginEvent",
                            "pluginUpdatePlmsIntercept",
                            params);
                }
            }
        });
    }
}
