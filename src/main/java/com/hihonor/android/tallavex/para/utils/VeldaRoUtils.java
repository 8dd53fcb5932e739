/*
 * Static helpers for partition updates that read the update show state, the component database,
 * preferences and system properties, and decide whether to download, install, notify or reboot.
 * Most checks compare the show state code from ParaShowStateUtils against fixed values, or query
 * ParaInfoManager for components by state or related id. The reset path clears preferences,
 * reminders, alarms, dialogs and the night install job before the database is replaced.
 * saveParaComponentsAndDownload depends on that reset having just run, because it raises the
 * unpack and remind limits from their reset values. Version helpers turn dotted version strings
 * into comparable digit strings, and the same format is used for server-to-database matching and
 * installed-file checks.
 */
package com.hihonor.android.tallavex.para.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.install.manager.NightUpgradeManager;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.ParaBaseDialog;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.register.VersionFileRegisterReader;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.result.ColdInstallResult;
import com.hihonor.android.tallavex.para.ui.versionlist.ParaVersionListActivity;
import com.hihonor.android.tallavex.provider.NetworkStateChecker;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.bl.utils.OucBlUtility;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.util.UpdateDialogManager;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.ActivityStackManager;

import para.alarm.scheduler.AlarmScheduler;
import bl.check.response.BlVersionInfo;
import download.ParaDownloader;
import app.update.info.BlFailStatus;
import app.para.policy.VeldaRoPolicy;
import cloudconfig.CloudConfigStore;
import g1.RemindPolicy2;
import strings.SafeSubstringUtils;
import app.update.blverify.BlVerifyInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 分区升级相关工具类 （仅供分区升级使用）
 */
public class VeldaRoUtils {
    /**
     * Segments after the first that are shorter than this many characters are left-padded with
     * zeros to this width by formatVersionNumber.
     */
    private static final int VERSION_PART_LIMIT = 3;
    /** 版本号最多取4段 */
    private static final int VERSION_SEGMENT_COUNT = 4;
    /**
     * Matches a run of digits followed by one or more ".digits" groups, so "2.1.0" matches but a
     * bare "5" does not.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+)+");
    /**
     * Cached only in this static field, so a new process starts empty and getDeviceUuid generates
     * a new value there.
     */
    private static String deviceUuid = "";

    private VeldaRoUtils() {
    }

    /**
     * 冷分区结果处理
     */
    public static void handleColdParaResult() {
        // The work runs on the shared thread pool rather than the caller's thread, because it
        // queries the database and reads system properties.
        ThreadPoolManager.getInstance().execute(() -> {
            // With no components stored, there is no cold partition result to handle, so nothing
            // is scheduled or reported.
            if (!VeldaRoUtils.hasParaComponentsInDb()) {
                return;
            }

            VeldaRoPolicy.scheduleParaInstallJob();

            ColdInstallResult result = new ColdInstallResult(TallaVexApplication.getInstance(), null);
            result.handleException();

            // The two branches exclude each other because they test opposite values of the
            // need_reboot property. When the property is false and the state is 8 with a
            // reboot-mode component, the restart result is handled and the TV cleanup runs.
            if (VeldaRoUtils.isNoRebootNeeded() && VeldaRoUtils.isColdRebootReady()) {
                LogUtil.logInfo("PARA_OUC", "cold para reboot success");
                result.handleRestartCheck();
                VeldaRoUtils.clearTvParaIfNeeded();
            }

            // When the property says a reboot is still needed and the same cold-reboot condition
            // holds, only a RESTART notification is shown, and the restart handling is left for
            // later.
            if (!VeldaRoUtils.isNoRebootNeeded() && VeldaRoUtils.isColdRebootReady()) {
                LogUtil.logInfo("PARA_OUC", "cold para reboot notification");
                ParaNotifier.getInstance().showNotify(TallaVexApplication.getInstance(),
                        NotifyConstant.NotifyType.RESTART);
            }
        });
    }

    /**
     * 分区升级成功时处理操作
     *
     * @param context 上下文
     */
    public static void onVeldaRoSuccess(Context context) {
        LogUtil.logInfo("PARA_OUC", "handleParaWhenUpdateSuccess");
        // Resets the update alarm with a false flag and clears the stored failure JSON, so later
        // failure counting in addParaUpgradeFailInfo starts from an empty list.
        AlarmScheduler.getInstance().setAlarm("com.hihonor.android.tallavex.action.ACTION_UPDATE_ALARM", false);
        ParaPreferences.getInstance().setUpgradeFailInfo("");
    }

    /**
     * 是否正在安装
     *
     * @return 安装标识
     */
    public static boolean isParaStateInstalling() {
        return ParaShowStateUtils.getParaShowState() == 3;
    }

    /**
     * 判断分区升级状态是否为安装完成待重启
     *
     * @return 待重启标识
     */
    public static boolean isParaStateRebootPending() {
        return ParaShowStateUtils.getParaShowState() == 9;
    }

    /**
     * 是否允许自动下载
     *
     * @param context 上下文
     * @return 是否允许自动下载
     */
    public static boolean isAllowAutoDownload(Context context) {
        // When the policy allows an automatic update, every other check is skipped, including the
        // switch, network, roaming, charging and battery checks.
        if (VeldaRoPolicy.canAutoUpdate()) {
            LogUtil.logDebug("PARA_OUC", "isParaForceUpgrade allowAutoDownload");
            return true;
        }

        boolean isAutoDownloadOpen = ParaPreferences.getInstance().isAutoDownloadUpdate();
        // Network type 1 is what this method treats as Wi-Fi. Unless unrestricted download is on,
        // the user switch alone is not enough and this must also hold.
        boolean isWifi = (NetworkUtils.getNetworkType(context) == 1);
        boolean isAutoDownload = CommonUtils.isUnrestrictedDownload()
                ? isAutoDownloadOpen
                : (isAutoDownloadOpen && isWifi);

        boolean isNetworkAvailableAndNotRoaming = isNetworkAvailableNotRoaming(context);
        boolean isDeviceInCharge = CommonUtils.isDeviceInCharge(context);
        boolean isBatteryOK = isBatteryLevelEnough();
        LogUtil.logInfo("PARA_OUC", "isAllowAutoDownload isAutoDownloadUpdateOpen:" + isAutoDownloadOpen + ";"
                + "isWifi:" + isWifi + ";isAutoDownload:" + isAutoDownload + ";isDeviceInCharge:" + isDeviceInCharge
                + ";isBatteryOK:" + isBatteryOK);
        // The device is allowed to download only if it is charging or has enough battery.
        // isBatteryLevelEnough also accepts charging, so the charging test is effectively applied
        // twice.
        return isAutoDownload && isNetworkAvailableAndNotRoaming && (isDeviceInCharge || isBatteryOK);
    }

    /**
     * Refreshes the cached battery info first, so the level read from config is current. It then
     * compares that level against the highest per-component threshold, which is never below 5.
     */
    private static boolean isBatteryLevelEnough() {
        CommonUtils.refreshBatteryInfo();
        int level = TallaVexApplication.getConfig().getBatteryLevel();
        int batteryDownloadThreshold = getBatteryDownloadThreshold();
        LogUtil.logInfo("PARA_OUC", "battery level is:" + level + "%,"
                + "batteryDownloadThreshold:" + batteryDownloadThreshold + "%");
        return level >= batteryDownloadThreshold || CommonUtils.isDeviceInCharge(TallaVexApplication.getInstance());
    }

    /**
     * 是否正在检查
     *
     * @return 检查标识
     */
    public static boolean isParaStateChecking() {
        return ParaShowStateUtils.getParaShowState() == 1;
    }

    /**
     * 是否存在type为10和1的分区包
     *
     * @return 检查标识
     */
    public static boolean hasPendingType10Or1() {
        // States 10 and 1 are passed together, and the result is true if any stored component is
        // in either state.
        int[] priorityArray = {10, 1};
        List<ParaComponent> paraComponents = ParaInfoManager.getInstance().getComponentsByStates(priorityArray);
        return paraComponents != null && !paraComponents.isEmpty();
    }

    /**
     * 是否为紧急安装场景 包的更新优先级为1
     * @return 检查标识
     */
    public static boolean isEmergencyUpgrade() {
        // Unlike the other lookups here, this list is iterated without a null check, so it relies
        // on getAllComponents returning a non-null list.
        List<ParaComponent> paraComponentsDb = ParaInfoManager.getInstance().getAllComponents();
        for (ParaComponent component : paraComponentsDb) {
            // Stops at the first non-null component with priority 1; null entries are skipped.
            if (component != null && component.getUpdatePriority() == 1) {
                LogUtil.logDebug("PARA_OUC", "isEmergencyUpgrade return true");
                return true;
            }
        }
        LogUtil.logDebug("PARA_OUC", "isEmergencyUpgrade return false");
        return false;
    }

    /**
     * 是否存在type为8的分区包
     *
     * @return 检查标识
     */
    public static boolean hasPendingType8() {
        List<ParaComponent> paraComponents =
                ParaInfoManager.getInstance().getComponentsByRelatedId(8);
        return paraComponents != null && !paraComponents.isEmpty();
    }

    /**
     * 是否有夜间升级包
     *
     * @return 是否有夜间升级包
     */
    public static boolean hasNightUpdateComponents() {
        List<ParaComponent> paraComponents =
                ParaInfoManager.getInstance().getComponentsByRelatedId(5);
        return paraComponents != null && paraComponents.size() > 0;
    }

    /**
     * Components with related id 3 make needUpdateDb return true no matter how the versions
     * compare.
     */
    private static boolean hasType3Components() {
        List<ParaComponent> paraComponents =
                ParaInfoManager.getInstance().getComponentsByRelatedId(3);
        return paraComponents != null && !paraComponents.isEmpty();
    }


    /**
     * 判断服务器上的版本是否比手机落盘版本高
     *
     * @param versionNew 服务器上的版本
     * @param versionOld 手机落盘的版本
     * @return true:服务器上的版本比手机落盘版本高,false:其他情况
     */
    public static boolean isVersionOlderThan(String versionNew, String versionOld) {
        // Returns true only when versionNew, read as a long, is strictly greater than versionOld
        // read as a long. For example "120" vs "110" gives true, while "110" vs "110" gives false.
        // A null versionNew, or either value not being a plain integer (such as "1.2"), gives
        // false.
        if (versionNew == null) {
            return false;
        }

        try {
            long serverVersion = Long.parseLong(versionOld);
            long dbVersion = Long.parseLong(versionNew);
            if (serverVersion < dbVersion) {
                return true;
            }
        } catch (NumberFormatException e) {
            LogUtil.logError("PARA_OUC", "isVersionSameWithDb error:" + e.getMessage());
        }
        return false;
    }

    /**
     * 分区升级是否为待更新状态
     *
     * @return 是否有待更新标识
     */
    public static boolean isParaStateIdle() {
        // The idle state (0) counts as "pending update" only when the database also holds
        // components. An empty database in state 0 is not idle.
        return (ParaShowStateUtils.getParaShowState() == 0
                && hasParaComponentsInDb());
    }

    /**
     * 是否已下载
     *
     * @return 下载标识
     */
    public static boolean isParaStateDownloaded() {
        return ParaShowStateUtils.getParaShowState() == 5;
    }

    /**
     * 夜间升级包中是否有更新模式为重启的包
     *
     * @return 是否需要重启
     */
    public static boolean isNightUpdateNeedReboot() {
        // Related id 5 marks night-update components, the same set that hasNightUpdateComponents
        // checks.
        List<ParaComponent> nightUpdateComponents =
                ParaInfoManager.getInstance().getComponentsByRelatedId(5);
        if (nightUpdateComponents == null) {
            return false;
        }

        for (ParaComponent component : nightUpdateComponents) {
            // Update mode 1 means the component needs a reboot, the same meaning
            // definiteVeldaRoMode uses.
            if (component != null && component.getUpdateMode() == 1) {
                LogUtil.logInfo("PARA_OUC", "when para night update isNeedReboot is true");
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否到了自动检查时间
     *
     * @return 是否到了自动检查时间
     */
    public static boolean isAutoCheckDue() {
        // The elapsed time is computed before the retry flag is checked. The result is used only
        // when a retry is pending.
        long currentTime = System.currentTimeMillis();
        long lastPollingCheckTime = ParaPreferences.getInstance().getLastCheckTime();
        long intervalTime = currentTime - lastPollingCheckTime;
        if (!ParaPreferences.getInstance().isNeedRetryCheck()) {
            return false;
        }

        // 21600000 ms is six hours. For example, a last check 7 hours ago with the retry flag set
        // returns true.
        return (intervalTime > 21600000L);
    }

    /**
     * 是否需要更新数据库
     *
     * @param forceCloudControl 服务器返回的分区信息
     * @return 是否需要更新数据库
     */
    public static boolean needUpdateDb(List<ParaComponent> forceCloudControl) {
        // Any related-id-3 component forces an update. Otherwise an update is needed unless
        // isVersionSameWithDb confirms that every server component matches the database.
        return hasType3Components() || !isVersionSameWithDb(forceCloudControl);
    }

    /**
     * <p>
     * 网络是否可用且未漫游
     * </p>
     *
     * @param context 上下文
     * @return 是否畅通
     */
    public static boolean isNetworkAvailableNotRoaming(Context context) {
        boolean isNetworkAvailable = NetworkStateChecker.isNetworkAvailable(context);
        // Roaming is checked for the subscription id held in the application settings, not for
        // every SIM.
        boolean isNetworkRoaming = NetworkStateChecker.isRoaming(context,
                TallaVexApplication.getSettings().getSubId());
        LogUtil.logInfo("PARA_OUC", "network:" + isNetworkAvailable + ";roaming:" + isNetworkRoaming);
        return isNetworkAvailable && !isNetworkRoaming;
    }

    /**
     * 检查 ParaVersionListActivity 是否正在显示
     *
     * @return 状态标识
     */
    public static boolean isParaVersionListShowing() {
        return ActivityStackManager.isTopActivity(ParaVersionListActivity.class.getName());
    }

    /**
     * 数据库中是否有分区组件
     *
     * @return 是否有分区组件
     */
    public static boolean hasParaComponentsInDb() {
        List<ParaComponent> paraComponents = ParaInfoManager.getInstance().getAllComponents();
        return paraComponents != null && !paraComponents.isEmpty();
    }

    /**
     * 通过读取属性判断冷分区是否无需重启
     *
     * @return 是否无需重启
     */
    public static boolean isNoRebootNeeded() {
        // The property defaults to false when it is unset, so a missing property counts as "no
        // reboot needed". writeNeedReboot is what sets it.
        boolean isNeedReboot = SystemPropertiesEx.getBoolean("mscw.tallavex.para_update.need_reboot", false);
        LogUtil.logInfo("PARA_OUC", "isNeedReboot: " + isNeedReboot);
        return !isNeedReboot;
    }

    /**
     * 当前状态为等待重启且包中需要重启
     *
     * @return 状态标识
     */
    public static boolean isColdRebootReady() {
        // State 8 is the cold-partition wait-for-reboot state. It must be paired with at least one
        // stored component whose update mode is 1.
        boolean isWaitRebootState = (ParaShowStateUtils.getParaShowState() == 8);
        boolean hasRebootMode = (definiteVeldaRoMode(ParaInfoManager.getInstance().getAllComponents())
                == 1);
        return isWaitRebootState && hasRebootMode;
    }

    /**
     * 当前时间距离点击版本检测按钮时间是否未超过5分钟
     *
     * @return 是否在自动检测时间窗口内
     */
    public static boolean isAutoCheckWindowOpen() {
        long enterTime = System.currentTimeMillis();
        long clickChkbtnTime = ParaPreferences.getInstance().getAutoCheckTime();
        // 300000 ms is five minutes. The window is open only if the check button time is within
        // that span and a check is still running, for example clicked 2 minutes ago with a check
        // in progress.
        return ((enterTime - clickChkbtnTime) < 300000L)
                && TallaVexApplication.getAppUtils().isCheckInProgress();
    }
    /**
     * 是否有需通知的包
     */
    private static boolean hasNotificationComponents(List<ParaComponent> forceCloudControlComponents) {
        // A null or empty list means no notification; otherwise a single component with
        // isShowNotification is enough.
        if (!SystemInfoUtils.isListNotEmpty(forceCloudControlComponents)) {
            return false;
        }
        return forceCloudControlComponents.stream().anyMatch(ParaComponent::isShowNotification);
    }

    /**
     * 判断磁盘空间是否足够下载
     *
     * @param dbComponents 存在数据库中的分区数据
     * @return 空间是否足够
     */
    public static boolean hasEnoughSpaceForPara(List<ParaComponent> dbComponents) {
        // An empty list, or components that all report zero bytes, give a size of 0 and count as
        // not enough space.
        long packageSize = getAllUpdateParaSize(dbComponents);
        if (packageSize == 0) {
            return false;
        }

        ConfigStore config = TallaVexApplication.getConfig();
        // Internal sdcard availability is cleared up front, so every return path below leaves it
        // false.
        config.setInternalSdcardAvailableForCota(false);

        long bufferSpace = config.getRuntimeConfig().getReservedSpaceMb();
        // The reserved space is configured in MB and converted to bytes. For example, a 200 MB
        // package (209715200 bytes) with a 100 MB reserve needs 314572800 bytes.
        long neededStorage = packageSize + bufferSpace * 1024 * 1024;
        if (config.getCurrentVersion() == null) {
            return false;
        }
        String pathForCrypt = config.getLastCheckedPathValue();
        boolean isFileEncrypt = CommonUtils.isFileEncrypted();
        LogUtil.logDebug("PARA_OUC", "isSpaceEnoughToDownloadPara "
                + "isFileEncrypt:" + isFileEncrypt + ";"
                + "pathForCrypt:" + pathForCrypt + ","
                + "neededStorage=" + neededStorage + ","
                + "packageSize=" + packageSize);

        // Space is only measured on the path recorded for encrypted storage. When file encryption
        // is off, or that path is empty, the method returns false without measuring.
        if (!isFileEncrypt) {
            return false;
        }

        if (TextUtils.isEmpty(pathForCrypt)) {
            return false;
        }

        long availableSize = CommonUtils.getAvailableSize(pathForCrypt);
        LogUtil.logDebug("PARA_OUC", "isSpaceEnoughToDownloadPara phone encrypted and data path "
                + "exist, availableSize:" + availableSize);
        config.setInternalSdcardAvailableForCota(false);
        // The data-update-path flag is set to true or false here to match the result, so callers
        // can read which path was chosen after the call.
        if (neededStorage <= availableSize) {
            LogUtil.logDebug("PARA_OUC", "isSpaceEnoughToDownloadPara phone "
                    + "encrypted,data path space is enough,ready to download");
            config.setDataUpdatePathAvailableForCota(true);
            return true;
        } else {
            LogUtil.logInfo("PARA_OUC", "isSpaceEnoughToDownloadPara phone encrypted,data "
                    + "path space is not enough");
            config.setDataUpdatePathAvailableForCota(false);
        }
        LogUtil.logInfo("PARA_OUC", "enter isSpaceEnoughToDownloadPara space is not enough");
        return false;
    }

    /**
     * 判断服务器上的版本号是否和分区数据库中版本号一致，需要将分区包中的版本号进行格式化
     *
     * @param forceCloudControlComponents 服务器上返回的分区信息
     * @return true:服务器上的版本和分区数据库中版本一致,false:服务器上的版本和分区数据库中版本不一致
     */
    public static boolean isVersionSameWithDb(List<ParaComponent> forceCloudControlComponents) {
        // Both lists must be non-empty and the same size before any item is compared. Equal sizes
        // plus every server item found by item id means the two sets match one to one, provided
        // item ids are unique.
        if (!OucBlUtility.isNotEmpty(forceCloudControlComponents)) {
            LogUtil.logInfo("PARA_OUC", "isVersionSameWithDb out is null");
            return false;
        }
        List<ParaComponent> allComponents = ParaInfoManager.getInstance().getAllComponents();
        if (!OucBlUtility.isNotEmpty(allComponents)) {
            LogUtil.logInfo("PARA_OUC", "isVersionSameWithDb no version in db");
            return false;
        }
        if (allComponents.size() != forceCloudControlComponents.size()) {
            LogUtil.logInfo("PARA_OUC", "isVersionSameWithDb size is not same");
            return false;
        }
        for (ParaComponent serviceComponent : forceCloudControlComponents) {
            String itemId = serviceComponent.getItemId();

            ParaComponent dbComponent = ParaInfoManager.getInstance().getComponentByItemId(itemId);
            if (dbComponent == null) {
                LogUtil.logInfo("PARA_OUC", "isVersionSameWithDb is false");
                return false;
            }
            String serverDisplayVersionNumber = serviceComponent.getVersionNumber();
            // Only the database side is reformatted, so the server versionNumber must already be
            // in the formatted digit form. For example, a database "8888.8.8" matches a server
            // "8888008008" but not "8888.8.8".
            String dbVersionNumber = formatVersionNumber(dbComponent.getVersionNumber());
            if (!TextUtils.equals(serverDisplayVersionNumber, dbVersionNumber)) {
                LogUtil.logInfo("PARA_OUC", "isVersionSameWithDb is false,"
                        + "itemId" + itemId
                        + ",serverVersion:" + serverDisplayVersionNumber
                        + ",dbVersion:" + dbVersionNumber);
                return false;
            }
        }
        return true;
    }

    /**
     * 是否需要重试COTA下载且下载策略状态不为1
     *
     * @return 检查标识
     */
    public static boolean isEncryptionPending() {
        boolean isCotaDownloadRetryNeeded = CommonUtils.isCotaDownloadRetryNeeded();
        int downloadPolicyState = CommonUtils.getDownloadPolicyState(TallaVexApplication.getInstance());
        // Returns true only when a COTA download retry is pending and the download policy state is
        // anything other than 1.
        return isCotaDownloadRetryNeeded && downloadPolicyState != 1;
    }
    /**
     * 自动下载网络条件是否匹配
     *
     * @param context 上下文
     * @return 自动下载网络条件是否匹配
     */
    public static boolean isAutoDownloadNetTypeMatch(Context context) {
        boolean isParaAutoDownload = ParaPreferences.getInstance().isAutoDownload();
        String melvaNexNetType = ParaPreferences.getInstance().getDownloadNetType();
        String currentNetType = ParaStatusReporter.getNetworkType(context);
        LogUtil.logInfo("PARA_OUC", "isParaAutoDownload:"
                + isParaAutoDownload
                + ",melvaNexNetType:"
                + melvaNexNetType
                + ",currentNetType:"
                + currentNetType);
        // Returns true only when the partition auto-download flag is off, the stored network type
        // is normal Wi-Fi, and the current network is mobile or fast Wi-Fi.
        return !isParaAutoDownload
                && ParaStatusReporter.ReportStatusCode.WIFI_NETWORK_NORMAL.equals(melvaNexNetType)
                && (ParaStatusReporter.ReportStatusCode.MOBILE_NETWORK.equals(currentNetType)
                || ParaStatusReporter.ReportStatusCode.WIFI_NETWORK_FAST.equals(currentNetType));
    }

    /**
     * 添加升级失败blVersionId到失败信息中，并更新失败次数
     *
     * @param targetBlVersionId 要添加的blVersionId
     */
    public static void addParaUpgradeFailInfo(long targetBlVersionId) {
        String failInfo = ParaPreferences.getInstance().getUpgradeFailInfo();
        LogUtil.logInfo("PARA_OUC", "addParaUpgradeFailInfo targetBlVersionId:" + targetBlVersionId
                + ", failInfo:" + failInfo);
        // The stored failure info is a JSON array of BlFailStatus. An empty or unparsable string
        // leads to the else branch, which starts a new list.
        Type type = new TypeToken<List<BlFailStatus>>() { }.getType();
        List<BlFailStatus> fromJson = new JsonHelper().fromJsonWithType(failInfo, type);
        if (fromJson != null && !fromJson.isEmpty()) {
            boolean isFound = false;
            // Every entry with a matching id is incremented, not just the first. For example,
            // stored [{id 7, count 1}] and a call with 7 give count 2, while a call with 9 appends
            // {id 9, count 1}.
            for (BlFailStatus blFailStatus : fromJson) {
                if (VeldaRoUtils.isSameBlVersion(targetBlVersionId, blFailStatus)) {
                    isFound = true;
                    blFailStatus.setErrCount(blFailStatus.getErrCount() + 1);
                }
            }
            if (!isFound) {
                BlFailStatus blFailStatus = new BlFailStatus();
                // Type 4 is the bl version type given to every failure record this method creates.
                blFailStatus.setBlVersionType(4);
                blFailStatus.setTargetBlVersionId(targetBlVersionId);
                blFailStatus.setErrCount(1);
                fromJson.add(blFailStatus);
            }
            String json = new JsonHelper().toJson2(fromJson);
            LogUtil.logInfo("HnUpdateService", "addParaUpgradeFailInfo：" + json);
            ParaPreferences.getInstance().setUpgradeFailInfo(json);
        } else {
            List<BlFailStatus> failList = new ArrayList<>();
            BlFailStatus blFailStatus = new BlFailStatus();
            blFailStatus.setBlVersionType(4);
            blFailStatus.setTargetBlVersionId(targetBlVersionId);
            blFailStatus.setErrCount(1);
            failList.add(blFailStatus);
            String json = new JsonHelper().toJson2(failList);
            LogUtil.logInfo("PARA_OUC", "addParaUpgradeFailInfo：" + json);
            ParaPreferences.getInstance().setUpgradeFailInfo(json);
        }
    }

    /**
     * 判断分区失败版本列表中的blVersionId和服务端返回的blVersionId是否一致
     *
     * @param targetBlVersionId 服务端返回的blVersionId
     * @param blFailStatus      失败信息中的值
     * @return 是否一致
     */
    private static boolean isSameBlVersion(long targetBlVersionId, BlFailStatus blFailStatus) {
        // Matching is by target bl version id only; the version type is not compared.
        return blFailStatus.getTargetBlVersionId() == targetBlVersionId;
    }
    /**
     * 重置分区升级相关内容 （通用）
     *
     * @param context 上下文
     */
    public static void resetVeldaRo(Context context) {
        // An empty list is passed, so the database is cleared without keeping any components.
        resetVeldaRoWithList(context, Collections.emptyList());
    }

    private static void clearTvParaCache() {
        // Despite its name, this only shows the waiting-down dialog. The call site posts it to the
        // main thread.
        UpdateDialogManager.getInstance().showWaitingDownDialog(TallaVexApplication.getInstance());
    }

    /**
     * 重置分区升级相关内容 （入参 + 通用）
     *
     * @param context 上下文
     * @param list    保存的数据
     */
    public static void resetVeldaRoWithList(Context context, List<ParaComponent> list) {
        // The max unpack time is reset to the 40 minimum that updateMaxUnpackTime enforces, so
        // later per-component values can only raise it.
        int defaultValue = 40;
        ParaPreferences.getInstance().setMaxUnpackTime(defaultValue);
        resetParaRemindState();
        resetParaPreferences();

        ParaNotifier.getInstance().cancelNotification();
        // The database is cleared last, after reminders, preferences and the notification are
        // reset. The given list goes to clearParaInfo as the data to keep.
        ParaInfoManager.getInstance().clearParaInfo(context, list);
    }

    /**
     * 插上电源后，若距上次自动检查已超过轮询间隔的指定百分比且超过一天，则触发轮询检查
     */
    public static void powerConnectedToParaCheck() {
        long autoCheckTime = ParaPreferences.getInstance().getAutoCheckTime();
        // A negative auto check time is treated as never checked, and no polling is triggered.
        if (autoCheckTime < 0L) {
            return;
        }
        TallaVexApplication application = TallaVexApplication.getInstance();
        if (!isNetworkAvailableNotRoaming(application)) {
            return;
        }
        int percent = CloudConfigStore.getAutoCheckProbability(application);
        // A probability of 0 switches off power-connected checks entirely, before the trigger time
        // is computed.
        if (percent == 0) {
            LogUtil.logInfo("PARA_OUC", "powerConnectedToParaCheck percent=" + percent);
            return;
        }
        // The trigger is the last auto check plus a percentage of the polling interval. For
        // example, with a 7-day interval and percent 50, it fires once 3.5 days have passed since
        // autoCheckTime.
        long triggerTime = AlarmScheduler.getInstance().getPollingInterval() * percent / 100L + autoCheckTime;
        long currentTime = System.currentTimeMillis();
        LogUtil.logInfo("PARA_OUC", "time=" + new Date(triggerTime) + " currentTime=" + new Date(currentTime)
                + " autoCheckTime=" + new Date(autoCheckTime));
        // Both limits must hold: current time past the trigger, and at least 86400000 ms (one day)
        // since the last auto check. A small percent therefore still waits a full day.
        if (currentTime > triggerTime && currentTime - autoCheckTime >= 86400000L) {
            Context context = TallaVexApplication.getInstance();
            Intent intent = new Intent(context, AlarmService.class);
            // Starts AlarmService with the polling alarm action, so the check runs through the
            // same entry point as a scheduled polling alarm.
            intent.setAction("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM");
            context.startService(intent);
        }
    }

    /**
     * 重置分区升级配置项
     */
    private static void resetParaPreferences() {
        ParaPreferences.getInstance().setNeedRetryCheck(false);
        ParaPreferences.getInstance().setDataDownload(false);
        ParaPreferences.getInstance().setIsFromDialogUpdate(false);
        ParaPreferences.getInstance().setRemindPolicy("");
        ParaPreferences.getInstance().setShowNotification(false);
    }

    /**
     * 重置后保存检查到的分区包信息并提交下载
     *
     * @param context    上下文
     * @param components 检查到的分区包
     */
    public static void saveParaComponentsAndDownload(Context context, List<ParaComponent> components) {
        // The reset runs before the null check, so a null list still wipes the stored state and
        // only skips the download part.
        resetVeldaRoWithList(context, components);
        if (components == null) {
            return;
        }
        // The remind policy and notification flag are worked out across all components together
        // before any download is submitted.
        String policy = RemindPolicy2.getMaxRemindPolicy(components);
        ParaPreferences.getInstance().setRemindPolicy(policy);
        ParaPreferences.getInstance().setShowNotification(hasNotificationComponents(components));

        for (ParaComponent component : components) {
            String name = component.getFileName();
            // Download URLs are built as base url + "full/" + file name. The dispatch URL is added
            // only when the component has one.
            String fullUrl = component.getUrl() + "full/" + name;
            ParaDownloader.DownloadRequest request = new ParaDownloader.DownloadRequest();
            request.setVersion(component.getVersionNumber());
            request.setFullUrl(fullUrl);
            if (!TextUtils.isEmpty(component.getDispatchUrl())) {
                String dispatchUlr = component.getDispatchUrl() + "full/" + name;
                request.setDispatchUrl(dispatchUlr);
            }
            request.setItemId(component.getItemId());
            request.setByteSize(component.getByteSize());
            request.setHash(component.getHash());
            request.setFileName(name);
            request.setUpdatePriority(component.getUpdatePriority());
            request.setUpdateMode(component.getUpdateMode());
            request.setBlAdditionalInfo(component.getBlAdditionalInfo());
            request.setVersionId(component.getVersionId());
            request.setDisplayVersion(component.getDisplayVersionNumber());
            request.setConditionType(component.getConditionType());
            request.setClassify(component.getClassify());
            request.setBatteryThreshold(component.getBatteryDownloadThreshold());
            // Each component can only raise the unpack and remind limits, and the reset above set
            // them to 40 and 0. After the loop they hold the maximum across all components.
            updateMaxUnpackTime(component.getMaxUnpackTime());
            updateRemindTime(component.getMaxRemindTime());
            ParaDownloader.submit(context, request);
        }

    }

    /**
     * 删除指定分区升级包文件所在的文件夹
     *
     * @param filePath 分区升级包文件路径
     */
    public static void deleteParaFileAndFolder(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            LogUtil.logInfo("PARA_OUC", "deleteParaFileAndFolder isEmpty");
            return;
        }
        LogUtil.logDebug("PARA_OUC", "deleteParaFileAndFolder filePath=" + filePath);
        // Deletes the whole directory that holds the file, for example "/a/b/pkg.zip" removes
        // "/a/b". With no separator the index is -1, and the outcome is left to safeSubstring,
        // which receives filePath as its last argument.
        int lastIndexOf = filePath.lastIndexOf(File.separator);
        CommonUtils.deleteRecursively(SafeSubstringUtils.safeSubstring(filePath, 0, lastIndexOf, filePath), true);
    }

    /**
     * 从失败信息中移除指定blVersionId的记录
     *
     * @param targetBlVersionId 要移除的blVersionId
     */
    public static void clearParaUpgradeFailInfo(long targetBlVersionId) {
        String failInfo = ParaPreferences.getInstance().getUpgradeFailInfo();
        if (TextUtils.isEmpty(failInfo)) {
            return;
        }
        Type type = new TypeToken<List<BlFailStatus>>() { }.getType();
        List<BlFailStatus> fromJson = new JsonHelper().fromJsonWithType(failInfo, type);
        // Removes every entry with the given id. The remaining list, possibly empty, is written
        // back as JSON.
        if (OucBlUtility.isNotEmpty(fromJson)) {
            fromJson.removeIf(status -> isSameBlVersion(targetBlVersionId, status));
        }
        String json = new JsonHelper().toJson2(fromJson);
        LogUtil.logInfo("PARA_OUC", "clearParaUpgradeFailInfo：" + json);
        ParaPreferences.getInstance().setUpgradeFailInfo(json);
    }

    /**
     * 更新提醒最大次数
     *
     * @param maxRemindTime "提醒时间"
     */
    private static void updateRemindTime(String maxRemindTime) {
        if (maxRemindTime == null) {
            return;
        }
        int currentTimes = ParaPreferences.getInstance().getRemindTimes();
        try {
            // The stored remind count only grows. For example, stored 3 with "5" gives 5, and
            // stored 5 with "3" keeps 5. An unparsable value logs an error and writes nothing.
            int maxTimes = Integer.parseInt(maxRemindTime.trim());
            if (maxTimes > currentTimes) {
                currentTimes = maxTimes;
            }
            ParaPreferences.getInstance().setRemindTimes(currentTimes);
        } catch (NumberFormatException e) {
            LogUtil.logError("PARA_OUC", "format error" + e.getMessage());
        }
    }

    /**
     * 更新最大解包时间
     *
     * @param maxTimeStr "最大解包时间"
     */
    private static void updateMaxUnpackTime(String maxTimeStr) {
        if (maxTimeStr == null) {
            return;
        }
        int defaultTime = 40;
        int maxTime = defaultTime;
        try {
            // Values below 40 are raised to 40, and an unparsable value falls back to 40. For
            // example, "30" becomes 40 and "60" stays 60.
            maxTime = Integer.parseInt(maxTimeStr.trim());
            if (maxTime < defaultTime) {
                maxTime = defaultTime;
            }
        } catch (NumberFormatException e) {
            LogUtil.logError("PARA_OUC", "format error" + e.getMessage());
        }

        // Only a larger value is written, so the stored maximum never decreases across components.
        if (maxTime > ParaPreferences.getInstance().getMaxUnpackTime()) {
            ParaPreferences.getInstance().setMaxUnpackTime(maxTime);
        }

    }

    /**
     * 重置分区通知时间和提醒状态
     */
    public static void resetParaRemindState() {
        // Counters, flags and the remind alarm are reset before the dialogs and the night install
        // job are removed.
        ParaPreferences.getInstance().setHadRemindInstallTimes(0);
        ParaPreferences.getInstance().setRemindTimes(0);
        ParaPreferences.getInstance().setHadRemindDownloadTimes(0);
        ParaPreferences.getInstance().setShouldRemindLauncher(false);
        AlarmScheduler.getInstance().cancelAlarm("com.hihonor.android.tallavex.action.ACTION_REMIND_ALARM");
        // Removes any queued launcher push dialog.
        removeParaPushDialog();
        // Dismissing the dialog is posted to the main thread because this reset may run on a
        // worker thread.
        ThreadPoolManager.getInstance().postToMain(() -> {
            ParaBaseDialog.dismissDialog();
        });
        cancelInstallTask();
        ParaPreferences.getInstance().setNightUpdate(false);
        // Both TV remind times are reset to -1.
        ParaPreferences.getInstance().setTvDownloadRemindTime(-1L);
        ParaPreferences.getInstance().setTvInstallRemindTime(-1L);
    }

    private static void removeParaPushDialog() {
        new LauncherDialogManager().removeFromQueue(LauncherDialogManager.Type.PARA_PUSH);
    }

    /**
     * 取消分区的夜间升级任务
     */
    public static void cancelInstallTask() {
        // Cancels night upgrade job type 1 with the flag set to true.
        NightUpgradeManager.getInstance().cancelNightUpgradeJob(1, true);
    }

    /**
     * 判断包中是否有更新模式为1的包
     *
     * @param components 分区包列表
     * @return 有则返回1，否则返回0
     */
    public static int definiteVeldaRoMode(List<ParaComponent> components) {
        int updateMode = 0;
        if (components != null && !components.isEmpty()) {
            for (ParaComponent component : components) {
                // Null entries are skipped, and the loop stops at the first component with update
                // mode 1.
                if (component != null && component.getUpdateMode() == 1) {
                    updateMode = 1;
                    break;
                }
            }
            LogUtil.logDebug("PARA_OUC", "definiteVeldaRoMode updateMode: " + updateMode);
            return updateMode;
        }
        LogUtil.logWarn("PARA_OUC", "definiteVeldaRoMode() fileInfoList is null");
        return 0;
    }

    private static void clearTvParaAfterCheck() {
        // Only smart-home devices do this, and only when AutoUpdateManager reports screen-off or
        // standby mode.
        if (!DeviceUtils.isSmartHome()) {
            return;
        }
        if (AutoUpdateManager.getInstance().isScreenOffModel() || AutoUpdateManager.getInstance().isStandByModel()) {
            ThreadPoolManager.getInstance().postToMain(() -> {
                clearTvParaCache();
            });
        }
    }

    /**
     * 计算所有分区包的大小之和
     *
     * @param components 分区包列表
     * @return 总字节数
     */
    public static long getAllUpdateParaSize(List<ParaComponent> components) {
        long totalSize = 0L;
        if (components != null && !components.isEmpty()) {
            int size = components.size();
            for (int i = 0; i < size; i++) {
                // Byte sizes are summed in a long, so large packages do not overflow an int total.
                totalSize += components.get(i).getByteSize();
            }
            return totalSize;
        }
        LogUtil.logWarn("PARA_OUC", "getAllUpdateParaSize fileInfoList is null");
        return 0L;
    }

    /**
     * 写入冷分区是否需要重启的属性
     *
     * @param needReboot 属性值
     */
    public static void writeNeedReboot(String needReboot) {
        LogUtil.logInfo("PARA_OUC", "writeNeedReboot: " + needReboot);
        // Writes the value as given. isNoRebootNeeded reads it back as a boolean, so only strings
        // the property reader treats as true mean a reboot is needed.
        SystemPropertiesEx.set("mscw.tallavex.para_update.need_reboot", needReboot);
    }

    /**
     * 获取所有包中最大的下载电量阈值
     *
     * @return 电量阈值，最小为5
     */
    public static int getBatteryDownloadThreshold() {
        List<ParaComponent> dbComponents = ParaInfoManager.getInstance().getAllComponents();
        if (dbComponents == null || dbComponents.isEmpty()) {
            return 5;
        }
        // Sorting in descending order puts the largest threshold first. For example, thresholds
        // [10, 20] give 20, and [3] is raised to the floor of 5.
        List<Integer> batteryThresholds = dbComponents.stream()
                .map(ParaComponent::getBatteryDownloadThreshold)
                .sorted(Comparator.reverseOrder())
                .collect(Collectors.toList());
        if (batteryThresholds.isEmpty()) {
            return 5;
        }
        return Math.max(batteryThresholds.get(0), 5);
    }

    /**
     * classifyList为正序，对list逆序排列
     *
     * @return classifyList
     */
    public static List<Integer> getClassifyList() {
        List<ParaComponent> dbComponents = new ArrayList<>();
        // The component state to read is chosen from the current show state. Installing (3)
        // combines states 3 and 6, and reboot pending (9) takes every component whose download
        // state is not 8.
        if (isParaStateIdle()) {
            dbComponents = ParaInfoManager.getInstance().getComponentsByState(0);
        } else if (isParaStateChecking()) {
            dbComponents = ParaInfoManager.getInstance().getComponentsByState(1);
        } else if (isParaStateDownloaded()) {
            dbComponents = ParaInfoManager.getInstance().getComponentsByState(5);
        } else if (ParaShowStateUtils.getParaShowState() == 3) {
            dbComponents.addAll(ParaInfoManager.getInstance().getComponentsByState(3));
            dbComponents.addAll(ParaInfoManager.getInstance().getComponentsByState(6));
        } else if (ParaShowStateUtils.getParaShowState() == 9) {
            for (ParaComponent component : ParaInfoManager.getInstance().getAllComponents()) {
                if (component.getDownloadState() != 8) {
                    dbComponents.add(component);
                }
            }
        }else if (ParaShowStateUtils.getParaShowState() == 8) {
            dbComponents = ParaInfoManager.getInstance().getComponentsByState(8);
        }

        List<Integer> classifyList = new ArrayList<>();
        if (dbComponents == null) {
            return classifyList;
        }
        // Classify strings are parsed, de-duplicated and sorted in descending order; values that
        // do not parse are logged and skipped. For example, "2", "1", "2" give [2, 1].
        for (ParaComponent component : dbComponents) {
            String componentClassify = component.getClassify().trim();
            if (!TextUtils.isEmpty(componentClassify)) {
                try {
                    int classify = Integer.parseInt(componentClassify);
                    if (!classifyList.contains(classify)) {
                        classifyList.add(classify);
                    }
                } catch (NumberFormatException e) {
                    LogUtil.logError("PARA_OUC", "classify format error");
                }
            }
        }
        classifyList.sort(Comparator.reverseOrder());

        LogUtil.logDebug("PARA_OUC", "classifyList size = " + classifyList.size()
                + "classifyList[0] = " + (classifyList.isEmpty() ? "null" : classifyList.get(0)));

        return classifyList;
    }

    /**
     * 获取注册文件的版本号
     *
     * @return 注册信息的版本号
     */
    public static List<ParaRegisterInfo> getInstallPathVersionList() {
        LogUtil.logInfo("PARA_OUC", "getInstallPathVersionList");
        File installFolder = new File("/data/cota/para");
        List<ParaRegisterInfo> versionList = new ArrayList<>();
        if (!installFolder.exists()) {
            return versionList;
        }
        HashMap<String, ParaRegisterInfo> registerInfoList
                = ParaRegisterManager.getInstance().getCachedInfoMap();
        VersionFileRegisterReader reader = new VersionFileRegisterReader();
        // Only cached register entries with an item id and an existing
        // /data/cota/para/<itemId>/version.txt are considered.
        for (Map.Entry<String, ParaRegisterInfo> entry : registerInfoList.entrySet()) {
            ParaRegisterInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            String itemId = info.getItemId();
            if (TextUtils.isEmpty(itemId)) {
                continue;
            }
            File registerFile = new File("/data/cota/para", itemId + File.separator + "version.txt");
            if (!registerFile.exists()) {
                continue;
            }
            String[] dataAndVersion = reader.readDestAndVersion(itemId);
            String oldDest = dataAndVersion[0];
            // The recorded destination must lie under /data/cota/para, otherwise the entry is
            // skipped.
            if (TextUtils.isEmpty(oldDest) || !oldDest.contains("/data/cota/para")) {
                continue;
            }
            // A missing policy version file gives "", which formats to "0", so any positive
            // installed version passes the comparison below.
            String oldVersion = VeldaRoUtils.readCfgPolicyVersion(reader, itemId);
            String newVersion = dataAndVersion[1];
            try {
                long installedVersion = Long.parseLong(VeldaRoUtils.formatVersionNumber(newVersion));
                long oldVersionLong = Long.parseLong(VeldaRoUtils.formatVersionNumber(oldVersion));
                // The entry is skipped when the policy version is the same or newer. If either
                // value fails to parse, the error is logged and the entry is not skipped.
                if (oldVersionLong >= installedVersion) {
                    continue;
                }
            } catch (NumberFormatException e) {
                LogUtil.logError("PARA_OUC", "NumberFormatException error");
            }
            ParaRegisterInfo registerInfo = new ParaRegisterInfo();
            reader.readVersionFile(registerFile.getPath(), registerInfo);
            registerInfo.setItemId(itemId);
            // The full version file must give both a name and a destination path before the entry
            // is returned.
            if (TextUtils.isEmpty(registerInfo.getName()) || TextUtils.isEmpty(registerInfo.getDestPath())) {
                continue;
            }
            versionList.add(registerInfo);
        }

        return versionList;
    }

    /**
     * 版本号最多取前4段，除首段外不足3位的段补齐为3位后拼接，如 8888.8.8 -> 8888008008
     */
    public static String formatVersionNumber(String version) {
        if (TextUtils.isEmpty(version)) {
            return "0";
        }
        StringBuilder builder = new StringBuilder();
        int segmentSize = VERSION_SEGMENT_COUNT;
        String[] versionSegments = version.split("\\.");
        if (versionSegments.length < VERSION_SEGMENT_COUNT) {
            segmentSize = versionSegments.length;
        }
        for (int i = 0; i < segmentSize; i++) {
            // The first segment is kept as is, and segments of three or more characters are
            // appended unpadded. For example, "10.123.4" becomes "10123004".
            if (i == 0 || versionSegments[i].length() >= VERSION_PART_LIMIT) {
                builder.append(versionSegments[i]);
            } else {
                String dashString = versionSegments[i];
                String additionalString = "000";
                builder.append(padVersionSegment(additionalString + dashString));
            }
        }

        return builder.toString();
    }

    private static String padVersionSegment(String versionPart) {
        // Takes the last three characters, so "0008" becomes "008". The input always has "000" in
        // front, so it is at least three long.
        return SafeSubstringUtils.safeSubstringFrom(versionPart, versionPart.length() - 3, versionPart);
    }

    //多语言需要提取数字字符串，用于格式化显示
    public static String extractVersionNumber(ParaComponent component) {
        if(component == null) return "";
        String displayVersionNumber = component.getDisplayVersionNumber();
        if (TextUtils.isEmpty(displayVersionNumber)) {
            return "";
        }
        // Takes the first dotted number in the display text. For example, "Version 2.1.0 (beta)"
        // gives "2.1.0", while "Version 5" gives "" because there is no dot group.
        Matcher matcher = VERSION_PATTERN.matcher(displayVersionNumber);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

    /**
     * 获取系统默认版本号, 从显示版本号中截取前三段字符串
     * eg. MagicOS 9.0.0.631(C00E608R3P15) 返回 9.0.0
     */
    public static String getSystemVersionShort() {
        String systemVersionRaw = CommonUtils.getRomVersion();
        StringBuilder systemVersionBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(systemVersionRaw)) {
            // The raw version must split into exactly two space-separated parts, and its second
            // part must have more than three dot segments. "OS 9.0.0" gives "" because it has only
            // three.
            String[] split = systemVersionRaw.split(" ");
            if (split.length == 2) {
                String systemVersion = split[1];
                if (!TextUtils.isEmpty(systemVersion)) {
                    String[] versionParts = systemVersion.split("\\.");
                    if (versionParts.length > 3) {
                        systemVersionBuilder.append(versionParts[0]).append(".").append(versionParts[1]).append(".").append(versionParts[2]);
                    }
                }
            }
        }
        return systemVersionBuilder.toString();
    }

    private static String readCfgPolicyVersion(VersionFileRegisterReader reader, String itemId) {
        if (reader == null) {
            return "";
        }
        // The policy directories are searched in the order returned, and the first one holding
        // <itemId>/version.txt supplies the version.
        String[] policyVersionDirs = HwCfgFilePolicy.getCfgPolicyDir(0);
        for (String dir : policyVersionDirs) {
            String versionFilePath = dir + File.separator + itemId + File.separator + "version.txt";
            File dataVersion = new File(versionFilePath);
            if (dataVersion.exists()) {
                ParaRegisterInfo pdmVerInfo = new ParaRegisterInfo();
                reader.readVersionFile(versionFilePath, pdmVerInfo);
                return pdmVerInfo.getVersion();
            }
        }
        return "";
    }


    /**
     * 获取注册信息中的versionNumber，为空时取version的第一段
     *
     * @param item 读取出来的内容
     * @return 版本号字符串
     */
    public static String getVersionNumberOf(ParaRegisterInfo item) {
        if (item == null) {
            return "0";
        }
        String displayVersion = item.getVersionNumber();
        // Falls back to the first dot segment of version, for example "12.0.1" gives "12". When
        // both fields are empty the result is "0".
        if (TextUtils.isEmpty(displayVersion)) {
            String version = item.getVersion();
            if (!TextUtils.isEmpty(version)) {
                String[] versions = version.split("\\.");
                if (versions.length > 0) {
                    displayVersion = versions[0];
                }
            } else {
                displayVersion = "0";
            }
        }
        return displayVersion;
    }

    /**
     * 解析延迟重启时间，不在5到30范围内时返回0
     *
     * @param rebootDelayTime 秒数
     * @return 延迟重启时间
     */
    public static long parseRestartDelayTime(String rebootDelayTime) {
        if (TextUtils.isEmpty(rebootDelayTime)) {
            return 0;
        }
        try {
            long time = Long.parseLong(rebootDelayTime);
            // Accepts 5 to 30 inclusive. For example, "30" gives 30, while "4", "31" or
            // non-numeric text give 0.
            if (time <= 30L
                    && time >= 5L) {
                return time;
            }
        } catch (NumberFormatException e) {
            LogUtil.logDebug("HnUpdateService", "get restart delay time exception");
        }
        return 0;
    }

    /**
     * 获取包附加信息中的目标版本号，取不到时返回默认值
     */
    public static String getBlAdditionalInfoOrDefault(ParaComponent paraComponent, String defaultValue) {
        // A null at any step, whether component, additional info, version info or target number,
        // gives defaultValue.
        return Optional.ofNullable(paraComponent)
                .map(ParaComponent::getBlAdditionalInfo)
                .map(BlVerifyInfo::getVersionInfo)
                .map(BlVersionInfo::getTargetBlVersionNumber)
                .orElse(defaultValue);
    }
    /**
     * 获取本进程内缓存的随机uuid
     *
     * @return uuid
     */
    public static String getDeviceUuid() {
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = UUID.randomUUID().toString();
        }
        return deviceUuid;
    }

    /**
     * 获取包的类名
     * @param classify 编号，对应类型ID
     * @return 类型名称
     */
    public static String getClassifyName(Context context, int classify) {
        if(context == null) return "";
        String classifyName = "";
        // Only classify ids 1, 2 and 3 have names; any other id, and a null context, give "".
        switch (classify) {
            case 1:
                classifyName = context.getString(R.string.para_classify_device_optimize);
                break;
            case 2:
                classifyName = context.getString(R.string.para_classify_time_zone);
                break;
            case 3:
                classifyName = context.getString(R.string.para_classify_carrier);
                break;
            default:
                break;
        }
        return classifyName;
    }

    /**
     * 获取包存储路径的文件夹名
     * @return 文件夹名
     */
    public static String getSafeDirNameFromPath() {
        String filePath = CommonUtils.getCurrentFilePath();
        if(TextUtils.isEmpty(filePath)){
            return "";
        }
        // Every "/" becomes "_", for example "/data/x" becomes "_data_x".
        return filePath.replace("/", "_");
    }

    /**
     * Package-private entry point used by handleColdParaResult after a successful cold reboot.
     */
    static void clearTvParaIfNeeded() {
        clearTvParaAfterCheck();
    }
}
