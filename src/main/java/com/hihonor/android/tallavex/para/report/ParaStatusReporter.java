/*
 * Builds and sends per-component analytics events for the parameter check, download, install,
 * dialog and push flows, and keeps a per-item status record in preferences. Most public reporters
 * end in reportParaEventAsync, which runs reportParaEvent on the thread pool. That method fills a
 * LinkedHashMap with device fields, then the item's cached registration fields, then fields chosen
 * by the event name, and passes the map to HiAnalyticsHelper. The status methods read one JSON
 * string held by ParaPreferences, and the update method rewrites it whole on every change. All
 * members are static and the constructor is private.
 */
package com.hihonor.android.tallavex.para.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hianalytics.HiAnalyticsHelper;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.InstallPrecheck;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.udid.UdidUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.executor.BackgroundExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds key-value events for the parameter download, install and dialog flows. A LinkedHashMap
 * keeps the keys in the order they were inserted.
 * It also keeps every parameter's status in one JSON string: one key per item id plus
 * ALL_PARA_STATUS_KEY, which lists the ids joined by commas.
 */
public class ParaStatusReporter {
    /**
     * Matches a run of digits followed by at least one dot-and-digits group, so "1.2" matches but
     * a bare "10" does not.
     */
    private static final Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+)+");

    private static final String netTypeKey = "netType";

    /**
     * Holds the same text as the literal used for the install success and close events, so all
     * three install events share this key.
     */
    private static final String screenOffTriggerKey = "ScreenOffTrigger";

    private ParaStatusReporter() {

    }

    /**
     * Needs a non-null component; putEventExtras has already returned on null before calling it.
     * Success and failure both add the network type and download URL, and failure also adds the
     * message. The start event adds the download type: "80" when auto-download is on, otherwise
     * "81".
     */
    private static void putDownloadExtras(String eventName, LinkedHashMap<String, String> map,
                                          ParaComponent fileInfo, String errorInfo) {
        if ("melvaNexSuccess".equals(eventName)) {
            map.put(netTypeKey, ParaPreferences.getInstance().getDownloadNetType());
            map.put("downloadUrl", fileInfo.getDataDownloadUrl());
        }
        if ("melvaNexFailed".equals(eventName)) {
            map.put(netTypeKey, ParaPreferences.getInstance().getDownloadNetType());
            map.put("downloadUrl", fileInfo.getDataDownloadUrl());
            map.put("DownloadFailedMsg", errorInfo);
        }
        if ("paraStartDownload".equals(eventName)) {
            map.put(netTypeKey, ParaPreferences.getInstance().getDownloadNetType());
            map.put("downloadUrl", fileInfo.getDataDownloadUrl());
            // 80:为自动下载  81为手动下载
            map.put("downloadType", ParaPreferences.getInstance().isAutoDownload() ? "80" : "81");
        }
    }

    /**
     * For a non-null component, first adds ConditionType, then keys that depend on the event.
     * errorInfo is stored under descInfo, InstallFailedMsg, DownloadFailedMsg or type, according
     * to the event. Events with no case here, such as paraRestart, get only ConditionType.
     */
    private static void putEventExtras(ParaComponent fileInfo,
                                       LinkedHashMap<String, String> map, String eventName, String errorInfo) {
        if (fileInfo == null) {
            return;
        }
        map.put("ConditionType", String.valueOf(fileInfo.getConditionType()));
        switch (eventName) {
            case "paraShowDialog":
            case "paraNeedBlock":
            case "veldaRoEngineBusy":
                map.put("descInfo", errorInfo);
                break;
            case "paraInstallSuccess":
            case "paraInstallClose":
                map.put("ScreenOffTrigger", ParaPreferences.getInstance().getScreenOffTrigger());
                break;
            case "paraInstallFailed":
                map.put("InstallFailedMsg", errorInfo);
                map.put(screenOffTriggerKey, ParaPreferences.getInstance().getScreenOffTrigger());
                break;
            case "paraStartDownload":
            case "melvaNexSuccess":
            case "melvaNexFailed":
                putDownloadExtras(eventName, map, fileInfo, errorInfo);
                break;
            case "paraNewVersion":
                map.put("type", errorInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the same map it was given; a null component leaves it unchanged. Otherwise it adds
     * the build, region, model and device fields first, so they lead the event's key order.
     * deviceId is the UDID when one is available, else the fallback id.
     */
    private static LinkedHashMap<String, String> putDeviceInfo(LinkedHashMap<String,
            String> map, ParaComponent fileInfo) {
        if (fileInfo == null) {
            return map;
        }
        map.put("romJointVersion", CommonUtils.getRomJointVersion());
        map.put("baseVersion", CommonUtils.getBaseVersion());
        map.put("custVersion", CommonUtils.getCustVersion());
        map.put("preloadVersion", CommonUtils.getPreloadVersion());
        map.put("vendorCountry", CommonUtils.getVendorCountry());
        map.put("deviceModel", CommonUtils.getModel());
        map.put("platformVersion", VeldaRoUtils.getSystemVersionShort());
        if (UdidUtils.isUdidAvailable()) {
            map.put("deviceId", UdidUtils.getUdid());
        } else {
            map.put("deviceId", UdidUtils.getFallbackId());
        }
        map.put("vendorCota", CotaManager.getVendorCota(false));
        map.put("vnKey", CommonUtils.getVnKey());
        map.put("plmn", CommonUtils.getPlmn());
        map.put("boardID", CommonUtils.getBoardId());
        // Only the numeric dotted part of the display version is sent, e.g. "V2.1.3" becomes
        // "2.1.3".
        map.put("newParaVersion", extractVersionNumber(fileInfo));
        map.put("targetBlVersionNumber", extractTargetBlVersion(fileInfo));
        map.put("reportTime", CommonUtils.getReportTime());
        return map;
    }

    private static LinkedHashMap<String, String> putFirmwareInfo(String paraType, LinkedHashMap<String, String> map,
                                                                 String eventName, String errorInfo) {
        map.put("paraType", paraType);
        switch (eventName) {
            case "melvaNexFailed":
                map.put("DownloadFailedMsg", errorInfo);
                break;
            case "paraInstallFailed":
                map.put("InstallFailedMsg", errorInfo);
                break;
            default:
                break;
        }
        LogUtil.logDebug("PARA_OUC", "generateFirmwareMap!");
        return map;
    }

    /**
     * Reads only the cached registration map. An item absent from the cache gets neither
     * registration fields nor any event extras, because putEventExtras runs only after this lookup
     * succeeds.
     */
    private static LinkedHashMap<String, String> putParaRegisterInfo(ParaComponent fileInfo,
                                                                     LinkedHashMap<String, String> map, String eventName, String errorInfo) {
        ParaRegisterManager paraRegisterManager = ParaRegisterManager.getInstance();
        ParaRegisterInfo registerInfo = (ParaRegisterInfo) paraRegisterManager.getCachedInfoMap()
                .get(fileInfo.getItemId());
        if (registerInfo == null) {
            return map;
        }
        map.put("paraType", registerInfo.getType());
        map.put("subType", registerInfo.getSubtype());
        map.put("compatibleVersion", registerInfo.getCompatibleVersion());
        map.put("deviceParaVersion", registerInfo.getVersion());
        putEventExtras(fileInfo, map, eventName, errorInfo);
        return map;
    }

    private static String extractVersionNumber(ParaComponent componentInfo) {
        if (componentInfo == null) {
            return "";
        }
        String displayVersionNumber = componentInfo.getDisplayVersionNumber();
        if (TextUtils.isEmpty(displayVersionNumber)) {
            return "";
        }
        Matcher matcher = versionPattern.matcher(displayVersionNumber);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Follows component, then BL additional info, then version info, then target number, and
     * returns "" as soon as any step is null.
     */
    private static String extractTargetBlVersion(ParaComponent componentInfo) {
        return Optional.ofNullable(componentInfo)
                .map(ParaComponent::getBlAdditionalInfo)
                .map(blVerifyInfo -> blVerifyInfo.getVersionInfo())
                .map(blVersionInfo -> blVersionInfo.getTargetBlVersionNumber())
                .orElse("");
    }

    /**
     * Runs on a pool thread. putDeviceInfo accepts a null component, but the null check after it
     * returns before sending, so a missing component produces only an error log. The first
     * argument 0 is passed unchanged to HiAnalyticsHelper.
     */
    private static void reportParaEvent(ParaComponent fileComponentInfo, String eventName, String errorInfo) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        putDeviceInfo(paraMap, fileComponentInfo);
        if (fileComponentInfo == null) {
            LogUtil.logError("PARA_OUC", "paraNewVersionReport fileInfo is null!");
            return;
        }
        putParaRegisterInfo(fileComponentInfo, paraMap, eventName, errorInfo);
        HiAnalyticsHelper.reportEventInBackground(0, eventName, paraMap);
    }

    /**
     * Compares against raw state 0; reportShowDialog uses it for remind type 1.
     */
    private static boolean isDownloadIdle(ParaComponent latestFileInfo) {
        return latestFileInfo.getDownloadState() == 0;
    }

    /**
     * Compares against raw state 5; reportShowDialog uses it for remind type 2.
     */
    private static boolean isDownloadFinished(ParaComponent latestFileInfo) {
        return latestFileInfo.getDownloadState() == 5;
    }

    private static void reportDialogEvent(String errorInfo, ParaComponent latestFileInfo) {
        reportParaEventAsync(latestFileInfo, "paraShowDialog", errorInfo);
    }

    /**
     * 对每个参数上报 paraNeedBlock
     */
    public static void reportNeedBlock(@NonNull List<ParaComponent> fileInfoList, String errorInfo) {
        // Each component in the list gets its own paraNeedBlock event with the same errorInfo; an
        // empty list sends nothing.
        for (ParaComponent componentInfo : fileInfoList) {
            reportParaEventAsync(componentInfo, "paraNeedBlock", errorInfo);
        }
    }

    /**
     * 在线程池中上报参数事件
     */
    public static void reportParaEventAsync(ParaComponent componentInfo, String eventName, String errorInfo) {
        // Captures the arguments and returns at once. All map building, including the preference
        // and registration lookups, happens on the pool thread.
        ThreadPoolManager.getInstance().execute(() -> reportParaEvent(componentInfo, eventName, errorInfo));
    }

    public static void reportMatchedComponents(String eventName,
                                               @NonNull List<ParaComponent> matchTargets,
                                               @NonNull List<ParaComponent> sourceComponents,
                                               String errorInfo) {
        // An empty list on either side ends the call with only a log line.
        if (sourceComponents.isEmpty() || matchTargets.isEmpty()) {
            LogUtil.logError("PARA_OUC", "paraReport fileInfoList is null!");
            return;
        }
        // Item ids are compared ignoring case. A source component is reported once per matching
        // target, so a target list that holds the same id twice yields two events.
        for (ParaComponent fileInfo : sourceComponents) {
            for (ParaComponent fileInfoLocalScan : matchTargets) {
                if (fileInfoLocalScan.getItemId().equalsIgnoreCase(fileInfo.getItemId())) {
                    reportParaEventAsync(fileInfo, eventName, errorInfo);
                }
            }
        }
    }

    public static void reportDownloadFailure(
            int relatedId, String eventName, String failMsg) {
        // The component lookup runs on the caller's thread. Only the message formatting moves to
        // the background executor, which then queues the event again on the thread pool.
        final ParaComponent componentInfo = ParaInfoManager.getInstance()
                .getComponentByRelatedId(relatedId);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For failMsg "timeout", the error info is "timeout|" followed by the
                    // formatted URL. If the component is null, the call here throws and the catch
                    // block only logs it, so no event is sent.
                    String errorInfo = failMsg + "|" + CommonUtils.formatDownloadUrl(componentInfo.getDataDownloadUrl());
                    reportParaEventAsync(componentInfo, eventName, errorInfo);
                    LogUtil.logDebug("PARA_OUC", "paraReportDownloadFail failMsg:" + failMsg);
                } catch (Exception e) {
                    LogUtil.logError("PARA_OUC", "paraReportDownloadFail Exception");
                }
            }
        });
    }

    public static void reportDownloadSuccess(int relatedId, String eventName) {
        LogUtil.logDebug("PARA_OUC", "paraReportDownloadSuccess paraReport!");
        final ParaComponent componentInfo = ParaInfoManager.getInstance()
                .getComponentByRelatedId(relatedId);
        // A null component from the lookup is still queued; reportParaEvent then sends nothing for
        // it.
        reportParaEventAsync(componentInfo, eventName, null);
    }

    /**
     * Each item is read again from ParaInfoManager by id, so the stored download state, not the
     * state on the passed copy, picks the event. Items that are no longer stored are skipped. A
     * null mapResult is allowed.
     */
    public static void reportInstallResults(
            List<ParaComponent> fileInfoList, Map<String, String> mapResult) {
        if (fileInfoList == null) {
            LogUtil.logInfo("PARA_OUC", "paraReportInstallSuccessOrFail components is null");
            return;
        }
        for (ParaComponent fileInfo : fileInfoList) {
            ParaComponent latestFileInfo = ParaInfoManager.getInstance()
                    .getComponentByItemId(fileInfo.getItemId());
            if (latestFileInfo == null) {
                continue;
            }
            // State 8 reports success. State 9 reports failure: with "92" when InstallPrecheck
            // finds no package, otherwise with the item's mapResult text, or an empty string if
            // there is none. State 7 reports failure only when mapResult has an entry for the
            // item, and success otherwise. State 11 reports close. Any other state is only logged.
            if (latestFileInfo.getDownloadState() == 8) {
                reportParaEventAsync(latestFileInfo, "paraInstallSuccess", null);
            } else if (latestFileInfo.getDownloadState() == 9) {
                if (!InstallPrecheck.isPackageExists(latestFileInfo)) {
                    reportParaEventAsync(latestFileInfo, "paraInstallFailed", "92");
                } else {
                    StringBuilder errorInfo = new StringBuilder();
                    String componentItemId = latestFileInfo.getItemId();
                    if (mapResult != null && mapResult.containsKey(componentItemId)) {
                        String info = mapResult.get(componentItemId);
                        errorInfo.append(info);
                    }
                    reportParaEventAsync(latestFileInfo, "paraInstallFailed", errorInfo.toString());
                }
            } else if (latestFileInfo.getDownloadState() == 7) {
                String itemId = latestFileInfo.getItemId();
                if (mapResult != null && mapResult.containsKey(itemId)) {
                    reportParaEventAsync(latestFileInfo, "paraInstallFailed", mapResult.get(itemId));
                } else {
                    reportParaEventAsync(latestFileInfo, "paraInstallSuccess", null);
                }
            } else if (latestFileInfo.getDownloadState() == 11) {
                reportParaEventAsync(latestFileInfo, "paraInstallClose", null);
            } else {
                LogUtil.logInfo("PARA_OUC",
                        "paraReportInstallSuccessOrFail another state:" + latestFileInfo.getDownloadState());
            }
        }
    }

    public static void reportRestart(List<ParaComponent> componentList) {
        // A null or empty list ends the call with a log line and no events.
        if (componentList == null || componentList.isEmpty()) {
            LogUtil.logInfo("PARA_OUC", "paraRestartReport do nothing");
            return;
        }
        for (ParaComponent componentInfo : componentList) {
            reportParaEventAsync(componentInfo, "paraRestart", null);
        }
    }

    public static void reportUpdateEngineBusy(ParaComponent componentInfo, int errCode, String updateEngineRes) {
        if (componentInfo == null) {
            return;
        }
        // The error info has the form "busyType:<res>,updateEngineCode:<code>", e.g.
        // "busyType:locked,updateEngineCode:3". putEventExtras stores it under descInfo.
        reportParaEventAsync(componentInfo, "veldaRoEngineBusy", "busyType:"
                + updateEngineRes + ",updateEngineCode:" + errCode);
    }

    /**
     * Builds its own map instead of using putDeviceInfo. The event therefore has no component,
     * COTA, board or version-number fields, but it adds the server URL and the push text. The map
     * is built on the caller's thread and passed to HiAnalyticsHelper's background call.
     */
    public static void reportPushMessage(String pushMessage) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("romJointVersion", CommonUtils.getRomJointVersion());
        map.put("baseVersion", CommonUtils.getBaseVersion());
        map.put("custVersion", CommonUtils.getCustVersion());
        map.put("preloadVersion", CommonUtils.getPreloadVersion());
        map.put("vendorCountry", CommonUtils.getVendorCountry());
        map.put("deviceModel", CommonUtils.getModel());

        if (UdidUtils.isUdidAvailable()) {
            map.put("deviceId", UdidUtils.getUdid());
        } else {
            map.put("deviceId", UdidUtils.getFallbackId());
        }

        map.put("serverUrl", ParaPreferences.getInstance().getPlatformServerUrl());
        map.put("reportTime", CommonUtils.getReportTime());
        map.put("pushMsg", pushMessage);

        HiAnalyticsHelper.reportEventInBackground(0, "pushReceiveMsg", map);
    }

    /**
     * 按弹框提醒类型筛选参数并上报 paraShowDialog
     */
    public static void reportShowDialog(int remindType, boolean isPushDialog) {
        List<ParaComponent> componentList = ParaInfoManager.getInstance().getAllComponents();
        // A null or empty component list ends the call before any filtering.
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            LogUtil.logInfo("PARA_OUC", "reportShowDialog componentList is null");
            return;
        }
        List<ParaComponent> filteredComponents;
        // Remind type 1 keeps components in download state 0, and type 2 keeps those in state 5.
        // Any other type logs and sends nothing.
        if (remindType == 1) {
            filteredComponents = componentList.stream().filter(ParaStatusReporter::isDownloadIdle)
                    .collect(Collectors.toList());
        } else if (remindType == 2) {
            filteredComponents = componentList.stream().filter(ParaStatusReporter::isDownloadFinished)
                    .collect(Collectors.toList());
        } else {
            LogUtil.logInfo("PARA_OUC", "other ParaDialogRemindType:" + remindType);
            return;
        }
        // For example "paraSwitch:true,automaticUpdate:false,isPushDialog:true". The same string
        // is sent as descInfo on every filtered component's paraShowDialog event.
        String errorInfo = "paraSwitch:" + ParaPreferences.getInstance().isAutoDownloadUpdate()
                + ",automaticUpdate:" + AutoInstallUtils.isAutoUpdateEnabled(TallaVexApplication.getInstance())
                + ",isPushDialog:" + isPushDialog;
        LogUtil.logInfo("PARA_OUC", "reportShowDialog " + errorInfo);
        filteredComponents.forEach(componentInfo -> reportDialogEvent(errorInfo, componentInfo));
    }

    /**
     * 默认的状态值
     */
    public static final String DEFAULT_STATUS = "0";
    /**
     * 保存全量状态信息的key
     */
    private static final String ALL_PARA_STATUS_KEY = "allParaStatusInfo";
    /**
     * 保存全量状态信息的分隔符
     */
    private static final String SEPARATOR = ",";


    /**
     * 根据状态信息拼接字符串
     *
     * @param statusMap 状态信息
     * @return 拼接后的一个带分隔符的字符串
     */
    public static String buildAllParaStatusInfo(HashMap<String, String> statusMap) {
        // Example: {"a":"70","b":"71"} gives a JSON object with both items plus allParaStatusInfo
        // "a,b", ordered as HashMap iteration returns them. An empty map leaves paraNames empty
        // and returns "". Any exception also returns "", which updateParaStatusInfo stores as it
        // is.
        String paraStatus = "";
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder paraNames = new StringBuilder();
            for (Map.Entry<String, String> para : statusMap.entrySet()) {
                String itemId = para.getKey();
                String status = para.getValue();
                // 每个元素前都加分隔符，最后去掉第一个分隔符
                paraNames.append(SEPARATOR).append(itemId);
                jsonObject.put(itemId, status);
            }
            if (!TextUtils.isEmpty(paraNames)) {
                // substring(1) drops the leading comma that the loop put before the first id.
                jsonObject.put(ALL_PARA_STATUS_KEY, paraNames.substring(1));
                paraStatus = jsonObject.toString();
            }
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "getAllParaStatusInfo->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "getAllParaStatusInfo->Exception");
        }
        OucLog.info("PARA_OUC", "getAllParaStatusInfo :" + paraStatus);
        return paraStatus;
    }

    /**
     * 获取当前网络类型对应的状态码
     *
     * @param context 上下文
     * @return 网络状态码，获取不到网络服务时返回null
     */
    @Nullable
    public static String getNetworkType(@NonNull Context context) {
        // Returns null only when the connectivity service is missing. Having no active network
        // does not return null; it falls through to OTHER_NETWORK.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            OucLog.error("PARA_OUC", "couldn't get connectivity manager");
            return null;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            OucLog.debug("PARA_OUC", "using mobile network");
            return ReportStatusCode.MOBILE_NETWORK;
        }
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            OucLog.debug("PARA_OUC", "using wifi network");
            // Wi-Fi maps to "63" when CommonUtils reports speed level 1, otherwise to "60". Mobile
            // gives "61", and anything else, including no active network, gives "62".
            return CommonUtils.getWifiSpeedLevel(context) == 1
                    ? ReportStatusCode.WIFI_NETWORK_FAST : ReportStatusCode.WIFI_NETWORK_NORMAL;
        }
        OucLog.debug("PARA_OUC", "using other network");
        return ReportStatusCode.OTHER_NETWORK;
    }

    /**
     * 将所有已注册的参数状态初始化
     *
     * @return 拼接后的全量状态信息
     */
    public static String paraStatusInitialize() {
        // Builds the same layout as buildAllParaStatusInfo, but every registered item gets
        // INITIAL_STATUS "70". An empty registration cache returns "".
        HashMap<String, ParaRegisterInfo> registerMap = ParaRegisterManager.getInstance().getCachedInfoMap();
        String paraStatus = "";
        try {
            JSONObject jsonObject = new JSONObject();
            StringBuilder paraNames = new StringBuilder();
            for (String itemId : registerMap.keySet()) {
                paraNames.append(SEPARATOR).append(itemId);
                jsonObject.put(itemId, ReportStatusCode.INITIAL_STATUS);
            }
            if (!TextUtils.isEmpty(paraNames)) {
                jsonObject.put(ALL_PARA_STATUS_KEY, paraNames.substring(1));
                paraStatus = jsonObject.toString();
            }
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "paraStatusInitialize->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "paraStatusInitialize->Exception");
        }
        OucLog.info("PARA_OUC", "paraStatusInitialize:" + paraStatus);
        return paraStatus;
    }

    /**
     * 获取指定参数的状态
     *
     * @param itemId 参数标识
     * @return 状态值，获取失败时返回null
     */
    @Nullable
    public static String getParaStatusInfo(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return null;
        }
        String paraStatus = null;
        String allParaStatusInfo = ParaPreferences.getInstance().getStatusInfo();
        OucLog.debug("PARA_OUC", "getParaStatusInfo->allParaStatusInfo :" + allParaStatusInfo);
        try {
            // Parses the whole stored string on every call. A missing item, or an empty or
            // unparsable string, ends in one of the catch blocks and returns null.
            paraStatus = new JSONObject(allParaStatusInfo).get(itemId).toString();
            OucLog.debug("PARA_OUC", "getParaStatusInfo->paraStatus :" + paraStatus);
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "getParaStatusInfo->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "getParaStatusInfo->Exception");
        }
        return paraStatus;
    }

    /**
     * 更新指定参数的状态并保存全量状态信息
     *
     * @param itemId 参数标识
     * @param status 新的状态值
     */
    public static void updateParaStatusInfo(String itemId, String status) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        // Rebuilds the map from the stored id list. Any id equal to itemId, ignoring case, gets
        // the new status; the other ids keep their stored values. An itemId that is not already in
        // the list is not added.
        HashMap<String, String> statusMap = new HashMap<>();
        ParaPreferences preferences = ParaPreferences.getInstance();
        String allParaStatusInfo = preferences.getStatusInfo();
        OucLog.debug("PARA_OUC", "getParaStatusInfo->allParaStatusInfo :" + allParaStatusInfo);
        try {
            JSONObject jsonObject = new JSONObject(allParaStatusInfo);
            for (String name : jsonObject.getString(ALL_PARA_STATUS_KEY).split(SEPARATOR)) {
                if (itemId.equalsIgnoreCase(name)) {
                    // The new entry is keyed by the caller's spelling of itemId, which can differ
                    // in case from the stored name.
                    statusMap.put(itemId, status);
                } else {
                    statusMap.put(name, jsonObject.getString(name));
                }
            }
        } catch (JSONException e) {
            OucLog.warn("PARA_OUC", "updateParaStatusInfo->error");
        } catch (Exception e) {
            OucLog.warn("PARA_OUC", "updateParaStatusInfo->Exception");
        }
        // Runs even after a parse failure, so the map built up to that point, possibly empty,
        // replaces the stored string; an empty map stores "".
        preferences.setStatusInfo(buildAllParaStatusInfo(statusMap));
    }

    /**
     * Event names passed to reportParaEventAsync; putEventExtras switches on these same strings to
     * choose the extra keys.
     */
    public static final class ReportEvent {
        /**
         * 新版本
         */
        public static final String EVENT_NEW_VERSION = "paraNewVersion";
        /**
         * 需要阻断
         */
        public static final String EVENT_NEED_BLOCK = "paraNeedBlock";
        /**
         * 开始下载
         */
        public static final String EVENT_START_DOWNLOAD = "paraStartDownload";
        /**
         * 下载成功
         */
        public static final String EVENT_DOWNLOAD_SUCCESS = "melvaNexSuccess";
        /**
         * 下载失败
         */
        public static final String EVENT_DOWNLOAD_FAILED = "melvaNexFailed";
        /**
         * 开始安装
         */
        public static final String EVENT_START_INSTALL = "paraStartInstall";
        /**
         * 安装成功
         */
        public static final String EVENT_INSTALL_SUCCESS = "paraInstallSuccess";
        /**
         * 安装失败
         */
        public static final String EVENT_INSTALL_FAILED = "paraInstallFailed";
        /**
         * 安装关闭
         */
        public static final String EVENT_INSTALL_CLOSE = "paraInstallClose";
        /**
         * 重启
         */
        public static final String EVENT_RESTART = "paraRestart";
        /**
         * 开始回退
         */
        public static final String EVENT_ROLLBACK_START = "paraRollbackStart";
        /**
         * 回退结果-成功
         */
        public static final String EVENT_ROLLBACK_SUCCEED = "paraRollbackSucceed";
        /**
         * 回退结果-失败
         */
        public static final String EVENT_ROLLBACK_FAIL = "paraRollbackFail";
        /**
         * 回退移除
         */
        public static final String EVENT_ROLLBACK_REMOVE = "paraRollbackRemove";
        /**
         * PUSH消息上报
         */
        public static final String EVENT_PUSH_RECEIVE_MSG = "pushReceiveMsg";
        /**
         * 通知事件
         */
        public static final String EVENT_INFORM = "paraInform";
        /**
         * 更新引擎繁忙
         */
        public static final String EVENT_UPDATE_ENGINE_BUSY = "veldaRoEngineBusy";
        /**
         * 弹框事件
         */
        public static final String EVENT_SHOW_DIALOG = "paraShowDialog";
    }

    /**
     * Codes written into reports and the status record: getNetworkType returns the 60 to 63
     * values, and paraStatusInitialize writes 70 for every registered item.
     */
    public static final class ReportStatusCode {
        /**
         * 更新方式-自动更新
         */
        public static final String UPDATE_MODE_AUTO = "auto";
        /**
         * 更新方式-手动更新
         */
        public static final String UPDATE_MODE_MANUAL = "manual";
        /**
         * 使用wifi网络普通网速
         */
        public static final String WIFI_NETWORK_NORMAL = "60";
        /**
         * 使用移动网络
         */
        public static final String MOBILE_NETWORK = "61";
        /**
         * 使用其他网络
         */
        public static final String OTHER_NETWORK = "62";
        /**
         * 使用wifi网络高速网速
         */
        public static final String WIFI_NETWORK_FAST = "63";
        /**
         * 初始化状态
         */
        public static final String INITIAL_STATUS = "70";
        public static final String CODE_71 = "71";
        public static final String CODE_72 = "72";
        public static final String CODE_73 = "73";
        public static final String CODE_74 = "74";
        public static final String CODE_80 = "80";
        public static final String CODE_81 = "81";
        public static final String CODE_7 = "7";
        public static final String CODE_90 = "90";
        public static final String CODE_91 = "91";
        public static final String CODE_18 = "18";
        public static final String CODE_92 = "92";
        public static final String CODE_93 = "93";
    }
}
