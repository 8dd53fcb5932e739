package com.hihonor.android.tallavex.para.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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
import com.hihonor.android.tallavex.util.udid.UdidUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import app.executor.BackgroundExecutor;

/**
 * Builds key-value events for the parameter download, install and dialog flows. A LinkedHashMap
 * keeps the keys in the order they were inserted.
 */
public class ParaStatusReporter {
    /**
     * Matches the first dotted number of at least two parts, e.g. "V1.2.3 beta" gives "1.2.3"; a
     * single number with no dot does not match.
     */
    private static final Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+)+");

    private static final String netTypeKey = "netType";

    private static final String screenOffTriggerKey = "ScreenOffTrigger";

    private ParaStatusReporter() {

    }

    /**
     * All three download events add the network type and download URL. A failed download also adds
     * the message, and a start adds the trigger code: 80 for automatic, 81 for manual.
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
     * ConditionType is always added; the other fields depend on the event name, and an unknown
     * name adds nothing more. The event name must not be null, because switching on a null string
     * throws.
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
     * A null component leaves the map unchanged. The device id falls back to a different id when
     * no UDID is available, so the key is always filled.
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
     * Reads only from the cached registration map. If there is no registration, the event still
     * carries the device info but has no type fields and no event-specific extras.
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
     * Each step of the chain may be null; any missing link gives an empty string.
     */
    private static String extractTargetBlVersion(ParaComponent componentInfo) {
        return Optional.ofNullable(componentInfo)
                .map(ParaComponent::getBlAdditionalInfo)
                .map(blVerifyInfo -> blVerifyInfo.getVersionInfo())
                .map(blVersionInfo -> blVersionInfo.getTargetBlVersionNumber())
                .orElse("");
    }

    /**
     * putDeviceInfo comes before the null check, but it does nothing for null, so a null component
     * sends nothing.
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
     * State 0 is the one used to select components for reminder type 1. State 5 is used for type
     * 2.
     */
    private static boolean isDownloadIdle(ParaComponent latestFileInfo) {
        return latestFileInfo.getDownloadState() == 0;
    }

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
        for (ParaComponent componentInfo : fileInfoList) {
            reportParaEventAsync(componentInfo, "paraNeedBlock", errorInfo);
        }
    }

    /**
     * 在线程池中上报参数事件
     */
    public static void reportParaEventAsync(ParaComponent componentInfo, String eventName, String errorInfo) {
        ThreadPoolManager.getInstance().execute(() -> reportParaEvent(componentInfo, eventName, errorInfo));
    }

    /**
     * Reports each source component whose item id matches a target, ignoring case. A source that
     * matches several targets is reported once per match.
     */
    public static void reportMatchedComponents(String eventName,
                                               @NonNull List<ParaComponent> matchTargets,
                                               @NonNull List<ParaComponent> sourceComponents,
                                               String errorInfo) {
        if (sourceComponents.isEmpty() || matchTargets.isEmpty()) {
            LogUtil.logError("PARA_OUC", "paraReport fileInfoList is null!");
            return;
        }
        for (ParaComponent fileInfo : sourceComponents) {
            for (ParaComponent fileInfoLocalScan : matchTargets) {
                if (fileInfoLocalScan.getItemId().equalsIgnoreCase(fileInfo.getItemId())) {
                    reportParaEventAsync(fileInfo, eventName, errorInfo);
                }
            }
        }
    }

    /**
     * The component is looked up on the caller's thread but read on the background one. If the
     * lookup finds nothing, the exception is caught and only logged, so nothing is reported.
     */
    public static void reportDownloadFailure(
            int relatedId, String eventName, String failMsg) {
        final ParaComponent componentInfo = ParaInfoManager.getInstance()
                .getComponentByRelatedId(relatedId);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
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
        reportParaEventAsync(componentInfo, eventName, null);
    }

    /**
     * Each component is read again by item id, so the outcome follows its stored state. State 8
     * means success. State 9 means failure, with code 92 when the package is missing, otherwise
     * the mapped message. State 7 is a failure only when the result map has an entry for it. State
     * 11 means closed, and any other state is only logged.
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
        reportParaEventAsync(componentInfo, "veldaRoEngineBusy", "busyType:"
                + updateEngineRes + ",updateEngineCode:" + errCode);
    }

    /**
     * Reports directly in the background, without needing any component.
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
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            LogUtil.logInfo("PARA_OUC", "reportShowDialog componentList is null");
            return;
        }
        List<ParaComponent> filteredComponents;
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
        String errorInfo = "paraSwitch:" + ParaPreferences.getInstance().isAutoDownloadUpdate()
                + ",automaticUpdate:" + AutoInstallUtils.isAutoUpdateEnabled(TallaVexApplication.getInstance())
                + ",isPushDialog:" + isPushDialog;
        LogUtil.logInfo("PARA_OUC", "reportShowDialog " + errorInfo);
        filteredComponents.forEach(componentInfo -> reportDialogEvent(errorInfo, componentInfo));
    }
}
