/*
 * Decides whether and how resource updates download automatically, and builds the item lists,
 * dialogs, notifications and broadcasts the resource screens use. The version records come from
 * getResInfoList, which queries the update database again on every call. The battery, temperature
 * and auto-update-type thresholds are all derived from those records. startAutoDownload and its
 * helpers check running state, network, the forced or user setting, battery, temperature and
 * network type, then either resume paused tasks or start new ones through ResDownloadManager. When
 * they cannot proceed, they schedule retry alarms whose counters and trigger times are stored
 * under PreferenceUtils keys. The list builders combine registry entries, version records and
 * UiTaskManager state into ResourceItemUiBean rows, and several of them register tasks, names and
 * ids in the UiTaskManager singleton as a side effect.
 */
package com.hihonor.dataupdate.resupdate.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import app.resource.register.ResInfoRegistry;
import app.resource.register.ResRegister;
import app.resource.register.ResourceUtils;
import app.resource.ui.ResourceItemUiBean;
import app.update.constants.PluginStatusCodes;
import app.update.ui.ResRemindListener;
import app.version3.VersionDetail;
import valrevex.ValreVexAlarm;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.BatteryUtils;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.ThermalRegisterUtils;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.resupdate.activity.ResourceMainActivity;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.TempHighListener;
import com.hihonor.dataupdate.resupdate.download.TempStatusReporter;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.net.ResNetworkJobService;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.uimodule.ActivityStackManager;
import com.hihonor.uimodule.R;
import com.hihonor.uimodule.activity.HighlightListLauncher;
import com.hihonor.uimodule.dialog.base.DialogController;
import com.hihonor.uimodule.dialog.base.DialogFactory;
import com.hihonor.uimodule.dialog.type.res.StringArgDialog;
import com.hihonor.uimodule.dialog.type.res.TitleDetailDialog;
import com.hihonor.uimodule.utils.ToastHelper;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ResUpdateUtils {
    public static final String AUTO_DOWNLOAD_UPDATE_PARA = "PARA_AUTO_DOWNLOAD_UPDATE";

    /**
     * Returned by getAutoUpdateType when no record carries type 1, 2 or 3; isSupportForceUpdate
     * treats any other return value as a forced update.
     */
    public static final int DEFAULT_FLAG = 0;


    /**
     * Read once when the class loads, so the application must already exist by then. ALARM_MANAGER
     * is taken from this context once and shared by scheduleExactAlarm and cancelAlarm.
     */
    private static final Context APP_CONTEXT = UpdateServiceHelper.getApplication();
    public static final AlarmManager ALARM_MANAGER = (AlarmManager) APP_CONTEXT.getSystemService(Context.ALARM_SERVICE);

    /**
     * Uses the highest battery threshold across all records, so the strictest record decides. For
     * thresholds 20, 50 and 40, the descending sort gives 50 first and 50 is returned. Falls back
     * to 30 when there are no records or the chosen value lies outside 1..100.
     */
    public static int getAutoUpdateBatteryThreshold() {
        List<VersionDetail> resInfoList = getResInfoList();
        if (!SystemInfoUtils.isListNotEmpty(resInfoList)) {
            return 30;
        }

        List<Integer> batteryThresholdList = resInfoList.stream().map(VersionDetail::getBatteryThreshold)
                .sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(batteryThresholdList)) {
            return 30;
        }

        int batteryThreshold = batteryThresholdList.get(0);
        LogUtil.logInfo("RES_OUC", "getAutoUpdateBatteryThreshold:" + batteryThreshold);
        if (batteryThreshold > 0 && batteryThreshold <= 100) {
            return batteryThreshold;
        } else {
            return 30;
        }
    }

    /**
     * Uses the lowest temperature threshold across the records, multiplied by 1000. For thresholds
     * 45 and 40, the descending list is 45, 40, the last entry is 40, and the method returns
     * 40000. Returns 37000 when there are no records or the product is not positive.
     */
    public static int getAutoUpdateTempThreshold() {
        List<VersionDetail> resInfoList = getResInfoList();
        if (!SystemInfoUtils.isListNotEmpty(resInfoList)) {
            return 37000;
        }

        List<Integer> threshold = resInfoList.stream().map(VersionDetail::getTemperatureThreshold)
                .sorted(Comparator.reverseOrder()).collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(threshold)) {
            return 37000;
        }

        // sorted descending, so the last entry is the lowest threshold; scaled by 1000 to match the readings
        int tempThreshold = threshold.get(threshold.size() - 1) * 1000;
        LogUtil.logInfo("RES_OUC", "getAutoUpdateTempThreshold:" + tempThreshold);
        if (tempThreshold <= 0) {
            return 37000;
        } else {
            return tempThreshold;
        }
    }

    /**
     * The highest of types 3, 2 and 1 found in any record wins, and other values are ignored. For
     * types [1, 0, 3] the result is 3, and for [0, 0] it is DEFAULT_FLAG.
     */
    public static int getAutoUpdateType() {
        List<VersionDetail> resInfoList = getResInfoList();
        if (!SystemInfoUtils.isListNotEmpty(resInfoList)) {
            return DEFAULT_FLAG;
        }

        List<Integer> autoUpdateType = resInfoList.stream().map(VersionDetail::getAutoUpdateType)
                .collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(autoUpdateType)) {
            return DEFAULT_FLAG;
        }
        if (autoUpdateType.contains(3)) {
            return 3;
        } else if (autoUpdateType.contains(2)) {
            return 2;
        } else if (autoUpdateType.contains(1)) {
            return 1;
        } else {
            return DEFAULT_FLAG;
        }
    }

    /**
     * Not cached, so every threshold or status helper below runs its own query. An unavailable
     * client yields an empty list instead of null.
     */
    public static List<VersionDetail> getResInfoList() {
        DataUpdateClient client = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (client != null) {
            return client.queryVersions("com.hihonor.ouc", 18);
        }
        return new ArrayList<>();
    }

    /**
     * Keeps only the registry entries whose version is actually present in the installed preset or
     * vendor entries of the same type. The full, unfiltered registry map (loaded with true) is
     * handed to UiTaskManager before filtering, so UiTaskManager also knows about entries that are
     * dropped here.
     */
    public static HashMap<String, ResRegister> getFilteredRegisterInfos() {
        Map<String, List<String>> presetMap = ResourceUtils.getInstalledResourceMap();
        Map<String, List<String>> vendorMap = VendorFileUtils.getVendorGroupedEntries();

        HashMap<String, ResRegister> infos = new HashMap<>();
        HashMap<String, ResRegister> registerInfos = ResInfoRegistry.getInstance().getInfoMap(true);
        UiTaskManager.getInstance().setItemInfoMap(registerInfos);
        registerInfos.entrySet().stream()
                .filter(entry -> isRegisterEntryAllowed(vendorMap, presetMap, entry))
                .forEach(entry -> putEntry(infos, entry));
        return infos;
    }

    /**
     * Vendor entries are checked against vendorMap and all others against presetMap, both keyed by
     * resource type. A null registry value, a missing type or an empty version list rejects the
     * entry.
     */
    private static boolean isRegisterEntryAllowed(Map<String, List<String>> vendorMap,
                                                  Map<String, List<String>> presetMap,
                                                  Map.Entry<String, ResRegister> entry) {
        ResRegister info = entry.getValue();
        if (info == null) {
            return false;
        }
        if (info.isVendor()) {
            List<String> versionIds = vendorMap.get(info.getType());
            return SystemInfoUtils.isListNotEmpty(versionIds)
                    && versionIds.stream().anyMatch(versionId -> isRegisterIdMatch(info, versionId));
        }
        List<String> versionIds = presetMap.get(info.getType());
        return SystemInfoUtils.isListNotEmpty(versionIds)
                && versionIds.stream().anyMatch(versionId -> isPresetIdMatch(info, versionId));
    }

    /**
     * TextUtils.equals also returns true when both values are null.
     */
    private static boolean isRegisterIdMatch(ResRegister info, String versionId) {
        return TextUtils.equals(versionId, info.getVersion());
    }

    private static boolean isPresetIdMatch(ResRegister info, String versionId) {
        return TextUtils.equals(versionId, info.getVersion());
    }

    private static void putEntry(HashMap<String, ResRegister> infos, Map.Entry<String, ResRegister> entry) {
        infos.put(entry.getKey(), entry.getValue());
    }

    /**
     * Produces view-type-3 rows from the filtered registry. The order follows HashMap iteration,
     * so it is unspecified. An entry is added only when both the raw changelog and its parsed
     * feature section are present, so entries without a readable changelog never appear.
     */
    public static List<ResourceItemUiBean> buildUpdateItems(List<String> pausedVersions) {
        List<ResourceItemUiBean> resultList = new ArrayList<>();
        List<ResRegister> infos = new ArrayList<>();
        HashMap<String, ResRegister> filterInfos = getFilteredRegisterInfos();
        for (Map.Entry<String, ResRegister> entry : filterInfos.entrySet()) {
            infos.add(entry.getValue());
        }
        for (ResRegister info : infos) {
            if (TextUtils.isEmpty(info.getVersion())) {
                continue;
            }
            // A null or empty paused list filters nothing; otherwise any version contained in it
            // is skipped.
            if (!SystemInfoUtils.isListNotEmpty(pausedVersions) || !pausedVersions.contains(info.getVersion())) {
                ResourceItemUiBean item = new ResourceItemUiBean();
                item.setItemId(info.getPath());
                item.setVersion(info.getVersion());
                item.setViewType(3);
                item.setVendor(info.isVendor());
                item.setType(info.getType());
                item.setSize(ResourceUtils.getResSize(info.isVendor(), info.getType(), info.getVersion()));
                item.setSupportUninstall(info.isSupportUninstall());
                Optional<String> changelogOp = ResourceUtils.getChangelog(info.isVendor(), info.getType(), info.getVersion());
                if (changelogOp.isPresent()) {
                    Optional<ChangeLogDetail.Section> changeLogOp = FeatureChangeLogParser.getFeatureChangeLogOptional(UpdateServiceHelper.getApplication(), changelogOp.get());
                    if (changeLogOp.isPresent()) {
                        ChangeLogUtils.applyChangeLog(item, changeLogOp.get());
                        resultList.add(item);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Produces view-type-1 rows from the version records and returns them grouped as finished,
     * then waiting, then the rest, keeping query order inside each group. As side effects it
     * stores each record's local version id and model name in UiTaskManager.
     */
    public static List<ResourceItemUiBean> classifyUpdateList(ArrayList<String> pausedVersions) {
        List<ResourceItemUiBean> classifyList = new ArrayList<>();
        List<VersionDetail> componentsList = getResInfoList();
        List<ResourceItemUiBean> infosComplete = new ArrayList<>();
        List<ResourceItemUiBean> infosDownloading = new ArrayList<>();
        List<ResourceItemUiBean> infosPausedAndFailed = new ArrayList<>();
        for (VersionDetail component : componentsList) {
            UiTaskManager.getInstance().putLocalVersionId(component.getItemId(), component.getLocalVersionId());
            ResourceItemUiBean item = new ResourceItemUiBean();
            item.setItemId(component.getItemId());
            item.setSize(component.getByteSize());
            item.setVersion(component.getBlVersion());
            item.setViewType(1);
            item.setStatus(component.getVersionStatus());
            item.setVersionId(component.getVersionId());
            item.setLocalVersionId(component.getLocalVersionId());
            ChangeLogUtils.applyChangeLogForTask(item);
            // A record whose changelog gives no model name shows the generic resource name, and
            // that fallback is also what UiTaskManager stores.
            if (TextUtils.isEmpty(item.getModelName())) {
                item.setModelName(UpdateServiceHelper.getApplication()
                        .getString(R.string.master_resource_name));
            }
            UiTaskManager.getInstance().putModelName(component.getItemId(), item.getModelName());
            // Paused entries are matched by local version id, not item id, and are registered as
            // UI tasks before the waiting check below, so they can land in the downloading group.
            if (pausedVersions != null && !pausedVersions.isEmpty()) {
                if (pausedVersions.contains(item.getLocalVersionId())) {
                    UiTaskManager.getInstance().addUiTask(component.getItemId());
                }
            }
            // Status 200 or 300 counts as finished, and finished items are also registered as UI
            // tasks.
            if (isDownloadFinished(item)) {
                infosComplete.add(item);
                UiTaskManager.getInstance().addUiTask(component.getItemId());
            } else if (UiTaskManager.getInstance().isWaitingItem(item.getItemId())) {
                infosDownloading.add(item);
            } else {
                infosPausedAndFailed.add(item);
            }
        }
        classifyList.addAll(infosComplete);
        classifyList.addAll(infosDownloading);
        classifyList.addAll(infosPausedAndFailed);
        return classifyList;
    }

    private static boolean isDownloadFinished(ResourceItemUiBean item) {
        return item.getStatus() == 200 || item.getStatus() == 300;
    }

    /**
     * Exits early, cancelling both retry alarms, when nothing is requested, a download or install
     * is running, or items are already waiting for install. With no network it schedules job 10005
     * and returns, leaving the alarms untouched. Requested ids that also appear in the downloading
     * list are resumed alone; the remaining ids are not started during that call.
     */
    public static void startAutoDownload(List<String> versionIds) {
        if (!SystemInfoUtils.isListNotEmpty(versionIds) || ResUpdateState.getInstance().isDownloadRunning()
                || SystemInfoUtils.isListNotEmpty(ResDownloadManager.getAllowInstallStatusList())
                || ResUpdateState.getInstance().isInstallRunning()) {

            cancelRetryAlarm();
            cancelTempRetryAlarm();
            return;
        }
        Context context = APP_CONTEXT;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.logInfo("RES_OUC", "autoDownloadForResUpdate network not available");
            ResNetworkJobService.scheduleParaJob(context, 10005);
            return;
        }
        List<String> pausedTaskList = ResDownloadManager.getResDownloadingList();
        List<String> pausedValidTaskList = new ArrayList<>();
        if (SystemInfoUtils.isListNotEmpty(pausedTaskList)) {
            pausedValidTaskList = versionIds.stream()
                    .filter(pausedTaskList::contains)
                    .collect(Collectors.toList());
        }
        if (SystemInfoUtils.isListNotEmpty(pausedValidTaskList)) {
            LogUtil.logInfo("RES_OUC", "autoDownloadForResUpdate resume download");
            resumeDownload(pausedValidTaskList);
        } else {
            autoDownloadResources(versionIds);
        }
    }

    /**
     * Resuming checks temperature and network only, not battery or the user's auto-download
     * setting. When the temperature blocks the download, it registers TempHighListener with the
     * thermal utility instead of scheduling a retry alarm.
     */
    private static void resumeDownload(List<String> pausedTaskItemIdList) {
        boolean isTempSupportDownload = isTempSupportDownload(-1);
        boolean isForcibleUpdate = isSupportForceUpdate();
        int autoUpdateType = getAutoUpdateType();
        boolean isNetAllowDownload = isNetAllowDownload(isForcibleUpdate, autoUpdateType);
        LogUtil.logInfo("RES_OUC", "resumeDownload isTempSupportDownload:" + isTempSupportDownload
                + ",isForcibleUpdate:" + isForcibleUpdate + ",autoUpdateType:" + autoUpdateType);
        if (!isNetAllowDownload) {
            return;
        }
        if (isTempSupportDownload) {
            startDownloadTask(isForcibleUpdate, autoUpdateType, pausedTaskItemIdList);
        } else {
            ThermalRegisterUtils.getInstance().init(UpdateServiceHelper.getApplication(),
                    TempHighListener.getInstance());
        }
    }

    /**
     * Order of checks: forced-or-enabled, then battery or charging, network and foreground screen,
     * then temperature. Each failed stage ends in a different retry path.
     */
    private static void autoDownloadResources(List<String> versionIds) {
        if (!SystemInfoUtils.isListNotEmpty(versionIds)) {
            return;
        }
        LogUtil.logInfo("RES_OUC", "autoDownloadForResUpdate init download");
        boolean isForcibleUpdate = isSupportForceUpdate();
        boolean isAutoDownload = ResUpdateSettings.isAutoDownloadEnabled();
        // With neither a forced update nor the user's auto-download setting, nothing downloads.
        // Pending alarms are cleared and the reminder check takes over.
        if (!isForcibleUpdate && !isAutoDownload) {
            cancelRetryAlarm();
            cancelTempRetryAlarm();
            ResRemindManager.checkRemindAsync();
            ResUeReporter.reportEvent829(1, 1);
            return;
        }
        boolean batteryCondition = BatteryUtils.isBatteryLevelAtLeast(getAutoUpdateBatteryThreshold());
        boolean isDeviceInCharge = BatteryUtils.isDeviceInCharge();
        boolean isTempSupportDownload = isTempSupportDownload(-1);
        int autoUpdateType = getAutoUpdateType();
        boolean isAllowDownload = isNetAllowDownload(isForcibleUpdate, autoUpdateType);
        LogUtil.logInfo("RES_OUC", "autoDownload batteryCondition:" + batteryCondition
                + ",isDeviceInCharge:" + isDeviceInCharge + ",isNetAllowDownload:" + isAllowDownload
                + ",isTempSupportDownload:" + isTempSupportDownload);
        // Battery passes while charging or at or above the threshold. A failed battery or network
        // check, or the resource screen being on top, switches to the general retry alarm, and the
        // temperature alarm is cancelled first so only one retry path stays active.
        if ((!isDeviceInCharge && !batteryCondition) || !isAllowDownload || isResourceMainActivityShowing()) {
            cancelTempRetryAlarm();
            scheduleRetryAlarm();
        } else {
            if (isTempSupportDownload) {
                startDownloadTask(isForcibleUpdate, autoUpdateType, versionIds);
                return;
            }
            // The temperature retry counter is only read here. Once it reaches 3, the download
            // starts despite the temperature. Below that, the alarm is scheduled only when the
            // stored trigger time has passed, and the default of -1 always counts as passed.
            long triggerTime = PreferenceUtils.getLong("RES_AUTO_TEMP_RETRY_ALARM_TRIGGER_TIME", -1L);
            int tempRetryAlarmTimes = PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES", 0);
            LogUtil.logInfo("RES_OUC", "autoDownload tempRetryTimes:" + tempRetryAlarmTimes
                    + ",triggerTime:" + new Date(triggerTime));
            if (tempRetryAlarmTimes >= 3) {
                startDownloadTask(isForcibleUpdate, autoUpdateType, versionIds);
            } else {
                TempStatusReporter.reportTempStatus(0);
                if (triggerTime < System.currentTimeMillis()) {
                    ValreVexAlarm.getInstance().scheduleAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_TEMP_RETRY_ALARM");
                }
            }
        }
    }

    /**
     * The pending temperature alarm is cancelled, and the auto-download flag and current network
     * type are saved before the download starts. Only a forced update of type 2 or 3 passes false
     * as the second startDownload argument; every other case passes true.
     */
    private static void startDownloadTask(boolean isForcible, int autoUpdateType, List<String> versionIds) {
        cancelTempRetryAlarm();
        PreferenceUtils.putBoolean("RES_AUTO_DOWNLOAD", true);
        PreferenceUtils.putInt("RES_DOWNLOAD_NET_TYPE",
                NetworkUtils.getRoamingNetworkType(UpdateServiceHelper.getApplication()));
        if (isForcible && autoUpdateType > 1) {
            ResDownloadManager.startDownload(versionIds, false, false, false);
        } else {
            ResDownloadManager.startDownload(versionIds, true, false, false);
        }
        ResUeReporter.reportEvent829(0, 1);
    }

    /**
     * Existing UI tasks mean the user already chose items, so a manual download is triggered.
     * Otherwise pending status 102 is recorded and the allowed statuses go through the
     * auto-or-notify path.
     */
    public static void resumeOrStartDownload() {
        Set<String> uiTaskSet = UiTaskManager.getInstance().getItemIdSet();
        if (uiTaskSet != null && !uiTaskSet.isEmpty()) {
            ResSearchManager.triggerManualDownload(false, false);
        } else {
            List<String> conditions = ResSearchManager.getAllowDownloadStatusList(true);
            TempStatusReporter.setPendingStatus(102);
            ResSearchManager.downloadAutoOrNotify(conditions, false);
        }
    }

    /**
     * Targets the DataUpdateReceiver class inside the registered base package and requires the
     * receive permission. Index 0 of the resolved resource goes out as the version and index 1 as
     * the path. A missing registry entry only logs a warning and sends nothing.
     */
    public static void sendCopySuccessBroadcast(String type, String branch) {
        ResRegister resRegisterInfo = ResInfoRegistry.getInstance().getInfo(SystemInfoUtils.buildResourceName(type, branch));
        if (resRegisterInfo == null) {
            LogUtil.logWarn("RES_OUC", "sendBroadcastWhenCopySuccess resRegisterInfo is null");
            return;
        }
        LogUtil.logDebug("RES_OUC", "sendBroadcastWhenCopySuccess resRegisterInfo: " + resRegisterInfo);
        Intent intent = new Intent("hihonor.android.tallavex.intent.action.RES_UPDATED");
        intent.setComponent(new ComponentName(resRegisterInfo.getBasePackageName(), "com.hihonor.dataupdate.receiver.DataUpdateReceiver"));
        intent.putExtra("type", type);
        intent.putExtra("branch", branch);
        String[] latestResource = ResourceUtils.resolveLatestResource(type, branch, resRegisterInfo.getCurrentVersion(), resRegisterInfo.isVendor());
        intent.putExtra("updateVersion", latestResource[0]);
        intent.putExtra("updateVersionPath", latestResource[1]);
        UpdateServiceHelper.getApplication().sendBroadcast(intent, "hihonor.permission.RECEIVE_CLOUD_OTA_UPDATA");
    }

    /**
     * Moves progressItem from taskList into completeList, changing both lists in place. If
     * completeList already holds an item with the same id, that existing object is updated from
     * progressItem and progressItem itself is not added. Otherwise progressItem is filled from the
     * registry and appended. With no progressItem, the lists are only merged.
     */
    public static List<ResourceItemUiBean> updateDownloadLists(List<ResourceItemUiBean> taskList,
                                                               List<ResourceItemUiBean> completeList,
                                                               ResourceItemUiBean progressItem) {
        if (progressItem == null) {
            return mergeDownloadLists(taskList, completeList);
        }
        if (SystemInfoUtils.isListNotEmpty(taskList)) {
            taskList.remove(progressItem);
        }
        progressItem.setViewType(3);
        // The uninstall flag is taken from the paused state here. fillRegisterInfo replaces it
        // when a registry entry exists.
        progressItem.setSupportUninstall(UiTaskManager.getInstance().isItemPaused(progressItem.getItemId()));
        if (SystemInfoUtils.isListNotEmpty(completeList)) {
            boolean isExist = false;
            // The loop does not stop at the first hit, so every entry sharing the id is updated.
            for (ResourceItemUiBean tempItem : completeList) {
                if (Objects.equals(progressItem.getItemId(), tempItem.getItemId())) {
                    isExist = true;
                    copyInfoFields(tempItem, progressItem);
                }
            }
            if (!isExist) {
                completeList.add(fillRegisterInfo(progressItem));
            }
        } else {
            completeList.add(fillRegisterInfo(progressItem));
        }
        return mergeDownloadLists(taskList, completeList);
    }

    /**
     * Model name, changelog and version come from source. Size, type, vendor flag and the
     * uninstall flag are refreshed from the cached registry (loaded with false) only when an entry
     * exists, and the size is computed for the source's version.
     */
    private static void copyInfoFields(ResourceItemUiBean target, ResourceItemUiBean source) {
        target.setModelName(source.getModelName());
        target.setChangelog(source.getChangelog());
        target.setVersion(source.getVersion());
        ResRegister info = ResInfoRegistry.getInstance().getInfoMap(false).get(source.getItemId());
        if (info != null) {
            target.setSize(ResourceUtils.getResSize(info.isVendor(), info.getType(), source.getVersion()));
            target.setSupportUninstall(info.isSupportUninstall());
            target.setType(info.getType());
            target.setVendor(info.isVendor());
        }
    }

    /**
     * Returns the same object it was given; without a registry entry, it comes back unchanged.
     */
    private static ResourceItemUiBean fillRegisterInfo(ResourceItemUiBean item) {
        ResRegister resRegisterInfo = ResInfoRegistry.getInstance().getInfoMap(false).get(item.getItemId());
        if (resRegisterInfo != null) {
            item.setType(resRegisterInfo.getType());
            item.setVendor(resRegisterInfo.isVendor());
            item.setSize(ResourceUtils.getResSize(resRegisterInfo.isVendor(), resRegisterInfo.getType(), item.getVersion()));
            item.setSupportUninstall(resRegisterInfo.isSupportUninstall());
        }
        return item;
    }

    /**
     * Adds a header row of view type 0 before tasks and one of view type 2 before finished items;
     * an empty list gets no header. For two tasks and no finished items, the result is [header 0,
     * task 1, task 2].
     */
    public static List<ResourceItemUiBean> mergeDownloadLists(List<ResourceItemUiBean> taskList,
                                                              List<ResourceItemUiBean> completeList) {
        List<ResourceItemUiBean> resultList = new ArrayList<>();
        if (SystemInfoUtils.isListNotEmpty(taskList)) {
            ResourceItemUiBean tempTitle = new ResourceItemUiBean();
            tempTitle.setViewType(0);
            resultList.add(tempTitle);
            resultList.addAll(taskList);
        }
        if (SystemInfoUtils.isListNotEmpty(completeList)) {
            ResourceItemUiBean tempTitle = new ResourceItemUiBean();
            tempTitle.setViewType(2);
            resultList.add(tempTitle);
            resultList.addAll(completeList);
        }
        return resultList;
    }

    /**
     * RTC uses wall-clock time and does not wake the device, so the alarm may be delivered only
     * once the device is awake.
     */
    public static void scheduleExactAlarm(long triggerAtMillis, @NonNull PendingIntent pendingIntent) {
        ALARM_MANAGER.setExact(AlarmManager.RTC, triggerAtMillis, pendingIntent);
    }

    public static void cancelAlarm(PendingIntent pendingIntent) {
        if (ALARM_MANAGER != null && pendingIntent != null) {
            ALARM_MANAGER.cancel(pendingIntent);
        }
    }

    /**
     * Resetting the counter to 0 and the trigger time to -1 lets the next scheduleRetryAlarm
     * sequence start over.
     */
    public static void cancelRetryAlarm() {
        ValreVexAlarm.getInstance().cancelAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM");
        PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES", 0);
        PreferenceUtils.putLong("RES_AUTO_RETRY_ALARM_TRIGGERT_TIME", -1L);
    }

    /**
     * A trigger time of -1 makes the next temperature check in autoDownloadResources treat the
     * alarm as due and schedule it again.
     */
    public static void cancelTempRetryAlarm() {
        ValreVexAlarm.getInstance().cancelAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_TEMP_RETRY_ALARM");
        PreferenceUtils.putInt("RES_TEMP_RETRY_ALARM_TIMES", 0);
        PreferenceUtils.putLong("RES_AUTO_TEMP_RETRY_ALARM_TRIGGER_TIME", -1L);
    }

    /**
     * Counts general retries up to a limit. Stored counts 0 through 4 each schedule an alarm and
     * store the count plus one, so five alarms fire. The sixth call reads 5, clears the alarm and
     * counter, and falls back to the reminder check.
     */
    private static void scheduleRetryAlarm() {
        ResUeReporter.reportEvent829(1, 1);
        int tempRetryAlarmTimes = PreferenceUtils.getInt("RES_AUTO_RETRY_ALARM_TIMES", 0);
        LogUtil.logInfo("RES_OUC", "autoDownloadForResUpdate  retryTimes：" + tempRetryAlarmTimes);
        if (tempRetryAlarmTimes > 4) {
            cancelRetryAlarm();
            ResRemindManager.checkRemindAsync();
        } else {
            PreferenceUtils.putInt("RES_AUTO_RETRY_ALARM_TIMES", tempRetryAlarmTimes + 1);
            ValreVexAlarm.getInstance().scheduleAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM");
        }
    }

    /**
     * If any record is blocked, installing what is already present takes priority over starting
     * new downloads.
     */
    public static void refreshAutoDownload(boolean isForcible) {
        if (getResInfoList().stream()
                .anyMatch(ResUpdateUtils::isStatusBlocked)) {
            ResAutoInstaller.triggerAutoInstall();
            return;
        }
        ResSearchManager.downloadAutoOrNotify(ResSearchManager.getAllowDownloadStatusList(true), isForcible);
    }

    /**
     * Blocked means a code in the plugin's blocked set or status 212.
     */
    private static boolean isStatusBlocked(VersionDetail versionDetail) {
        int status = versionDetail.getVersionStatus();
        return PluginStatusCodes.BLOCKED_STATUS_CODES.contains(status)
                || status == 212;
    }

    public static boolean hasUpdateResources() {
        List<VersionDetail> resInfoList = ResUpdateUtils.getResInfoList();
        return resInfoList != null && !resInfoList.isEmpty();
    }

    /**
     * Statuses 0, 200 and 201 are the ones counted when no UI task has been chosen.
     */
    private static boolean isStatusReadyOrSuccess(VersionDetail versionDetail) {
        return versionDetail.getVersionStatus() == 0
                || versionDetail.getVersionStatus() == 200
                || versionDetail.getVersionStatus() == 201;
    }

    /**
     * Without UI tasks, sums the remaining bytes of records with status 0, 200 or 201. With UI
     * tasks, sums only the records whose item id is among them, whatever their status. A record of
     * 1000 bytes with 400 downloaded contributes 600.
     */
    public static long getTotalDownloadSize() {
        Set<String> uiTaskSet = UiTaskManager.getInstance().getItemIdSet();
        if (uiTaskSet.isEmpty()) {
            return getResInfoList().stream()
                    .filter(ResUpdateUtils::isStatusReadyOrSuccess)
                    .mapToLong(ResUpdateUtils::getPendingBytes)
                    .sum();
        } else {
            return getResInfoList().stream()
                    .filter(item -> isIdInSet(uiTaskSet, item))
                    .mapToLong(ResUpdateUtils::getPendingBytesForSet)
                    .sum();
        }
    }

    private static long getPendingBytes(VersionDetail versionDetail) {
        return versionDetail.getByteSize() - versionDetail.getDownloadSize();
    }

    private static boolean isIdInSet(Set<String> uiTaskSet, VersionDetail item) {
        return uiTaskSet.contains(item.getItemId());
    }

    private static long getPendingBytesForSet(VersionDetail versionDetail) {
        return versionDetail.getByteSize() - versionDetail.getDownloadSize();
    }

    /**
     * True when at least one record whose local version id is listed has its notification flag set
     * to "1".
     */
    public static boolean hasMatchingVersionWithFlag(List<String> localVersionIds) {
        return getResInfoList().stream()
                .filter(item -> isVersionIdInList(localVersionIds, item))
                .anyMatch(ResUpdateUtils::hasFlagOne);
    }

    private static boolean isVersionIdInList(List<String> versionIds, VersionDetail item) {
        return versionIds.contains(item.getLocalVersionId());
    }

    private static boolean hasFlagOne(VersionDetail item) {
        return TextUtils.equals(item.getShowNotification(), "1");
    }

    public static String getFormattedTotalSize() {
        return Formatter.formatFileSize(UpdateServiceHelper.getApplication(), getTotalDownloadSize());
    }

    /**
     * Sums the full byte size of status-212 records, not the remaining bytes as
     * getTotalDownloadSize does.
     */
    public static String getFormattedPendingSize() {
        long totalSize = getResInfoList().stream()
                .filter(item -> isStatus212(item))
                .mapToLong(VersionDetail::getByteSize)
                .sum();
        return Formatter.formatFileSize(UpdateServiceHelper.getApplication(), totalSize);
    }

    private static boolean isStatus212(VersionDetail item) {
        return item.getVersionStatus() == 212;
    }

    public static boolean isResourceMainActivityShowing() {
        return ActivityStackManager.isTopActivity(ResourceMainActivity.class.getName());
    }

    /**
     * Returns false for an empty input or an empty task set. Otherwise it returns true only when
     * every item id is already a UI task.
     */
    public static boolean allIdsInSet(List<ResourceItemUiBean> idList) {
        if (idList == null || idList.isEmpty()) {
            return false;
        }
        Set<String> uiTaskIdSet = UiTaskManager.getInstance().getItemIdSet();
        if (uiTaskIdSet == null || uiTaskIdSet.isEmpty()) {
            return false;
        }
        for (ResourceItemUiBean id : idList) {
            if (!uiTaskIdSet.contains(id.getItemId())) {
                return false;
            }
        }
        return true;
    }

    public static void clearInstallFailedRecord() {
        InstallFailedRecordUtil.clearInstallFailedInfo();
    }

    /**
     * An empty record list returns false, although allMatch on an empty stream would give true.
     */
    public static boolean allNotStarted() {
        List<VersionDetail> componentList = getResInfoList();
        if (SystemInfoUtils.isListNotEmpty(componentList)) {
            return componentList.stream().allMatch(item -> isStatusZero(item));
        }
        return false;
    }

    private static boolean isStatusZero(VersionDetail item) {
        return item.getVersionStatus() == 0;
    }

    /**
     * Runs on the pool, reloads the registry with true, and deletes local resources based on that
     * fresh map.
     */
    public static void refreshRegisterInfosAsync() {
        ThreadPoolManager.getInstance().execute(() -> updateRegisterInfoCache());
    }

    private static void updateRegisterInfoCache() {
        HashMap<String, ResRegister> registerInfos = ResInfoRegistry.getInstance().getInfoMap(true);
        ResourceUtils.deleteUnusedResources(registerInfos);
    }

    /**
     * A nonzero global setting turns forced updates off. When the setting is 0, any record asking
     * for auto update type 1 to 3 makes the update forced. A missing application context also
     * returns false.
     */
    public static boolean isSupportForceUpdate() {
        Context context = UpdateServiceHelper.getApplication();
        if (context == null) {
            LogUtil.logWarn("RES_OUC", "isSupportForceUpdate context is null");
            return false;
        }
        int developAutoUpdateSwitch = Settings.Global.getInt(context.getContentResolver(), "ota_disable_automatic_update", 0);
        LogUtil.logInfo("RES_OUC", "isSupportForceUpdate:developAutoUpdateSwitch:" + developAutoUpdateSwitch);
        if (developAutoUpdateSwitch == 0) {
            return getAutoUpdateType() != DEFAULT_FLAG;
        }
        return false;
    }

    /**
     * Forced updates accept network types according to autoUpdateType, and any other type value
     * allows nothing. Non-forced updates always accept type 1, and accept other types only when
     * PLMN auto download is supported.
     */
    public static boolean isNetAllowDownload(boolean isForcible, int autoUpdateType) {
        int wifiType = NetworkUtils.getRoamingNetworkType(UpdateServiceHelper.getApplication());
        LogUtil.logInfo("RES_OUC", "isNetAllowDownload wifiType is " + wifiType);
        if (isForcible) {
            LogUtil.logInfo("RES_OUC", "isNetAllowDownload AutoUpdateType is " + autoUpdateType);
            // a higher auto update type allows more network types
            switch (autoUpdateType) {
                case 3:
                    return wifiType == 1
                            || wifiType == 3
                            || wifiType == 2
                            || wifiType == 4;
                case 2:
                    return wifiType == 1
                            || wifiType == 3
                            || wifiType == 2;
                case 1:
                    return wifiType == 1;
            }
            return false;
        } else if (wifiType != 1 && !NetworkUtils.isPlmnAutoDownloadSupported()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Night hours always allow downloading. Passing -1 makes the method query the thermal level
     * itself; any other value is used as the level. Otherwise the download is allowed when the
     * device reading is not above the threshold, or when the level is below 1. With a threshold of
     * 40000 and a reading of 42000, level 0 allows the download and level 1 blocks it.
     */
    public static boolean isTempSupportDownload(int tempStatus) {
        if (SystemInfoUtils.isNightTimePeriod()) {
            return true;
        }
        int readDeviceTemp = ConfigUtils.readTemperature();
        int levelTemp = tempStatus == -1
                ? BatteryUtils.queryThermalInfo(UpdateServiceHelper.getApplication(), -2) : tempStatus;
        LogUtil.logInfo("RES_OUC", "isTempSupportDownload readDeviceTemp is " + readDeviceTemp
                + ",levelTemp is" + levelTemp + ",level is " + tempStatus);
        // -274000 lies below absolute zero, so such a reading never blocks the download
        return !(readDeviceTemp > getAutoUpdateTempThreshold()
                && readDeviceTemp != -274000)
                || levelTemp < 1;
    }

    /**
     * Joins every record's version id with underscores, for example ["a", "b", "c"] becomes
     * "a_b_c"; no records yields an empty string.
     */
    public static String getUpdateIdsString() {
        List<String> versionIdList = getResInfoList().stream()
                .map(VersionDetail::getVersionId)
                .collect(Collectors.toList());
        return joinWithUnderscore(versionIdList);
    }

    /**
     * A separator is added only once the buffer is non-empty, so leading empty elements leave no
     * separator: ["", "b"] gives "b", not "_b".
     */
    private static String joinWithUnderscore(@NonNull List<String> elements) {
        StringBuffer buffer = new StringBuffer();
        for (String element : elements) {
            if (!TextUtils.isEmpty(buffer)) {
                buffer.append("_");
            }
            buffer.append(element);
        }
        return buffer.toString();
    }

    /**
     * Posted to the main thread because the handler may open a dialog.
     */
    public static void postShowSpaceNotEnough(String message, boolean isDownLoad, boolean isShowDialog) {
        ThreadPoolManager.getInstance().postToMain(() -> showSpaceNotEnoughNotification(isDownLoad, isShowDialog, message));
    }

    /**
     * The notification type follows isDownLoad. A dialog appears only when one is requested and
     * the resource screen is on top; every other case falls back to a notification.
     */
    private static void showSpaceNotEnoughNotification(boolean isDownLoad, boolean isShowDialog, String message) {
        ResNotifyConstant.NotifyType notifyType;
        if (isDownLoad) {
            notifyType = ResNotifyConstant.NotifyType.RES_SPACE_NOT_ENOUGH_DOWNLOAD;
        } else {
            notifyType = ResNotifyConstant.NotifyType.RES_SPACE_NOT_ENOUGH_INSTALL;
        }
        if (isShowDialog) {
            if (isResourceMainActivityShowing()) {
                showManualNoEnoughDialog(message, isDownLoad, false);
            } else {
                ResNotifyManager.getInstance().showNotify(UpdateServiceHelper.getApplication(), notifyType);
            }
        } else {
            ResNotifyManager.getInstance().showNotify(UpdateServiceHelper.getApplication(), notifyType);
        }
    }

    /**
     * Collapses the status bar first so the dialog is visible. The title holds a model name only
     * when exactly one id is given and is empty otherwise. The positive listener is attached only
     * when the checkbox is unchecked, and the dialog cannot be dismissed by cancel, so the user
     * must press a button. Nothing is shown if the factory returns another dialog type.
     */
    public static void showDownloadDialog(boolean checkBoxStatus, List<String> ids) {
        StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
        DialogController dialog = DialogFactory.createDialog(4);
        if (dialog instanceof TitleDetailDialog) {
            String modelName = "";
            if (SystemInfoUtils.isListNotEmpty(ids) && ids.size() == 1) {
                modelName = UiTaskManager.getInstance().getModelName(ids.get(0));
            }
            TitleDetailDialog downloadDialog = (TitleDetailDialog) dialog;
            downloadDialog.setCancelListener(new ResRemindListener(4, "1")
                    .setItems(ids).setShowLater(checkBoxStatus));
            downloadDialog.setTitle(modelName);
            if (!checkBoxStatus) {
                downloadDialog.setPositiveListener(new ResRemindListener(4, "0"));
            }
            downloadDialog.setDetail(ResUpdateUtils.getFormattedTotalSize());
            downloadDialog.setCancelable(false);
            ResUeReporter.reportEvent822(0);
            downloadDialog.showAsync();
        }
    }

    /**
     * A null message logs an error and shows nothing. The cancel listener uses remind type 3
     * inside WLAN and 10 outside it, and the report code differs in the same way.
     */
    public static void showManualNoEnoughDialog(String message, boolean withinWLAN, boolean skipComfirm) {
        if (message == null) {
            LogUtil.logError("HnUpdateService", "manualNoEnough is null");
            return;
        }
        DialogController dialog = DialogFactory.createDialog(3);
        if (dialog instanceof StringArgDialog) {
            StringArgDialog noEnoughDialog = setupNoEnoughDialog(message, withinWLAN, (StringArgDialog) dialog, skipComfirm);
            noEnoughDialog.setCancelable(false);
            if (withinWLAN) {
                ResUeReporter.reportEvent820(0, 1);
            } else {
                ResUeReporter.reportEvent820(0, 2);
            }
            noEnoughDialog.showAsync();
        }
    }

    private static StringArgDialog setupNoEnoughDialog(String message, boolean withinWLAN, StringArgDialog dialog, boolean skipComfirm) {
        int remindType = withinWLAN ? 3 : 10;
        dialog.setTitle(message);
        dialog.setCancelListener(new ResRemindListener(remindType, "1")
                .setShowLater(skipComfirm));
        return dialog;
    }

    /**
     * Forced updates use remind type 5 and others use type 9. The positive listener is attached
     * only when the checkbox is unchecked. The factory result is used without a type check.
     */
    public static void showUpdateDialog(boolean isForcible, boolean checkBoxState) {
        StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
        int remindType;
        if (isForcible) {
            remindType = 5;
        } else {
            remindType = 9;
        }
        DialogController dialog = DialogFactory.createDialog(5);
        //取消按钮
        dialog.setCancelListener(new ResRemindListener(remindType, "1").setShowLater(checkBoxState));
        if (!checkBoxState) {
            dialog.setPositiveListener(new ResRemindListener(remindType, "0"));
        }
        if (isForcible) {
            ResUeReporter.reportEvent823(0, 1);
        } else {
            ResUeReporter.reportEvent823(0, 2);
        }
        dialog.setCancelable(false);
        dialog.showAsync();
    }

    /**
     * An empty name falls back to the generic resource name before it is formatted into the error
     * text.
     */
    public static void showFormattedToast(String fetchedModelName, Context context) {
        if (TextUtils.isEmpty(fetchedModelName)) {
            fetchedModelName = context.getString(R.string.master_resource_name);
        }
        String toastMessage = context.getResources().getString(R.string.download_error, fetchedModelName);
        ToastHelper.showTextToast(context, toastMessage, 1);
    }

    /**
     * Closes the app's stacked activities before opening internal storage settings, and the intent
     * is limited to the system settings package.
     */
    public static void openStorageSettings() {
        ActivityStackManager.finishStackedActivities();
        Intent intent = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        intent.setPackage("com.android.settings");
        HighlightListLauncher.launch(UpdateServiceHelper.getApplication(), intent);
    }

    /**
     * An empty id list shows nothing. Both listeners carry the ids so either answer applies to the
     * same items.
     */
    public static void showConfirmDialog(List<String> ids) {
        if (!SystemInfoUtils.isListNotEmpty(ids)) {
            return;
        }
        DialogController dialog = DialogFactory.createDialog(6)
                .setCancelListener(new ResRemindListener(6, "1").setItems(ids))
                .setPositiveListener(new ResRemindListener(6, "0").setItems(ids));
        dialog.setCancelable(false);
        ResUeReporter.reportEvent824(0);
        dialog.showAsync();
    }

    /**
     * The id list is copied into an ArrayList for the extra. A nonzero source adds NEW_TASK and
     * CLEAR_TOP so the activity can start from outside an activity and reuse an existing instance.
     */
    public static void startResourceMainActivity(Context context, List<String> idList, int source) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ResourceMainActivity.class);
        intent.putStringArrayListExtra("versionIds", new ArrayList<>(idList));
        intent.putExtra("source", source);
        if (source != 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    /**
     * A record is stale only when all of these hold: status 0, a package classify other than
     * "full", a current install directory equal to its preset directory, and that path missing on
     * disk. The install location string is parsed as a boolean for the existence check.
     */
    private static boolean isStaleComponent(NewVersionComponent component) {
        if (component == null) {
            return false;
        }
        if (component.getStatus() != 0) {
            return false;
        }
        if (TextUtils.equals(component.getPackageClassify(), "full")) {
            return false;
        }
        String installPath = ResourceUpdateUtils.getCurrentInstallDir(component);
        if (!TextUtils.equals(installPath, component.getPresetDir())) {
            return false;
        }
        boolean pathExists = VendorFileUtils.existsPath(installPath,
                Boolean.parseBoolean(component.getInstallLocation()));
        return !pathExists;
    }

    /**
     * Deletes the version ids of every stale record of package type 18 in one call, including when
     * the list is empty.
     */
    public static void cleanInvalidComponents() {
        List<NewVersionComponent> versions = VersionDao.queryByPackageType(18);

        List<String> idsToRemove = versions.stream()
                .filter(ResUpdateUtils::isStaleComponent)
                .map(BaseComponent::getVersionId)
                .collect(Collectors.toList());

        VersionDao.deleteByVersionIds(idsToRemove);
    }

}
