/*
 * Reconciles extension-package components (package type 13) in the component database with the
 * extension items that need upgrading, and starts their download or installation. integrityVerify
 * is the entry point. It takes one group of type-13 components from the database and derives
 * candidate components from locally parsed feature info that matches the last component's version.
 * It then filters these against ExtItemProvider items and compares the result by key with the
 * other stored group. It deletes stored entries that are no longer wanted and hands missing ones
 * to dispatchByLocation, which saves them and then either downloads, shows a launcher dialog, or
 * refreshes an install alarm. Other helpers compute download sizes, start or retry downloads and
 * report upgrade readiness, all through application-wide singletons rather than fields of this
 * class.
 */
package com.hihonor.android.tallavex.cloudrom.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.biz.impl.reveiver.AutoDownloadReceiverBiz;
import com.hihonor.android.tallavex.check.utils.CheckUtils;
import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtItem;
import com.hihonor.android.tallavex.cota2.provider.Cota2StateChecker;
import com.hihonor.android.tallavex.cota2.provider.Cota2StateProvider;
import com.hihonor.android.tallavex.newUtils.NewUtilsConfig;
import com.hihonor.android.tallavex.newUtils.download.DownloadManager;
import com.hihonor.android.tallavex.newUtils.protocol.download.task.DownloadTaskInfo;
import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component;
import com.hihonor.android.tallavex.provider.AutoInstallPolicy;
import com.hihonor.android.tallavex.provider.DownloadService;
import com.hihonor.android.tallavex.provider.FirmwareBiz;
import com.hihonor.android.tallavex.provider.UpdateCheckManager;
import com.hihonor.android.tallavex.util.ActivityUtils;
import com.hihonor.android.tallavex.util.CursorUtils;
import com.hihonor.android.tallavex.util.NetworkTypeHelper;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallHelper;
import com.hihonor.android.tallavex.util.config.AppConfig;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import componentdb.ComponentDbManager;
import componentstore.ComponentStore;
import feature.FeatureInfo;
import packageinfo.PackageInfoItem;

/**
 * Static-only utility; the private constructor blocks instantiation, and all state is read from
 * singletons such as ComponentDbManager and AppConfig on each call.
 */
public final class ExtVerifyUtils {
    private static final String TAG = "CLOUD_OUC";

    private ExtVerifyUtils() {
    }

    /**
     * Tells integrityVerify's dispatch where it was triggered: DETAIL_INSTALL only saves
     * components, while every other value goes through the foreground and auto-download decision.
     */
    public enum LocationType {
        DETAIL_INSTALL,
        DOWNLOAD_COMPLETE,
        INSTALL_RECEIVER,
        NIGHT_RECEIVER,
        COUNT_DOWN
    }

    /**
     * Starts a download for the first stored component whose state is 0, provided
     * checkIncrementUpdate reports enough space for a new download.
     */
    private static void startIncrementDownload() {
        TallaVexApplication tallaVexApplication = TallaVexApplication.getInstance();
        ComponentStore componentStore = ComponentDbManager.getInstance();
        List<Component> componentList = componentStore.getComponents(tallaVexApplication);
        List<Component> incrementList = new ArrayList<>();
        // Only components still in state 0 are collected; their database order is kept, so the
        // earliest such component is the one downloaded.
        for (Component component : componentList) {
            int fwState = component.getState();
            TallaVexLog.d(TAG, "isIncrementCheck fwState is " + fwState);
            if (fwState == 0) {
                incrementList.add(component);
            }
        }
        Component component = incrementList.get(0);
        // Passing true asks the space check to treat this as a new download, unlike startDownload,
        // which passes false.
        if (hasEnoughSpace(true)) {
            TallaVexLog.i(TAG, "isIncrementCheck start new download");
            if (component != null) {
                TallaVexLog.i(TAG, "downloadUpdatePackage");
                componentStore.downloadComponent(component, tallaVexApplication, true);
            }
        } else {
            TallaVexLog.i(TAG, "space not enough do not start new download");
        }
    }

    /**
     * 分发类型
     */
    private static void dispatchByLocation(LocationType locationType, List<Component> components) {
        TallaVexLog.i(TAG, "autoDownloadOrShowDialog type is " + locationType);
        // The four receiver-style locations share one branch, so adding a new enum value needs its
        // own case or it falls into the default and does nothing.
        switch (locationType) {
            // 夜间拉起、触发安装、自升级完成后续触发
            case NIGHT_RECEIVER:
            case INSTALL_RECEIVER:
            case DOWNLOAD_COMPLETE:
            case COUNT_DOWN:
                // In the foreground no components are saved; only the install alarm is refreshed,
                // and the early break skips the save entirely.
                if (CursorUtils.isInForeground()) {
                    TallaVexLog.i(TAG, "It's in foreground, refresh install alarm");
                    CursorUtils.refreshInstallAlarm();
                    break;
                } else {
                    // Auto download needs both the AppConfig foreground flag to be off and
                    // isSupportAutoDownload to pass; otherwise the user is asked through the
                    // launcher dialog instead.
                    if (!TallaVexApplication.getAppConfig().isForeground() && isSupportAutoDownload()) {
                        TallaVexLog.i(TAG, "It's autoDownload, not in foreground, " + "Wifi is open , autoDownload");
                        CursorUtils.resetDialogState();
                        // Components must be saved before startIncrementDownload, because that
                        // method reads its candidates back from the database rather than from the
                        // passed list.
                        insertFirmwareToDb(components);
                        startIncrementDownload();
                    } else {
                        TallaVexLog.i(TAG, "It's manual install or not" + " supportAutoDownload, showDialog in launcher");
                        CursorUtils.resetDialogState();
                        insertFirmwareToDb(components);
                        showLauncherDialog();
                    }
                }
                break;

            // From the detail screen the components are only saved; no download or dialog is
            // started here.
            case DETAIL_INSTALL:
                TallaVexLog.i(TAG, "showDialog in activity");
                CursorUtils.resetDialogState();
                insertFirmwareToDb(components);
                break;

            default:
                break;
        }
    }

    /**
     * 将扩展包信息与需升级的扩展项关联，去掉未变化的扩展包，计算需要升级的扩展包
     */
    private static Map<String, Component> buildNeedUpgradeMap(List<Component> baseComponentList,
        List<CloudRomExtItem> extItemList) {
        // Keyed by buildComponentKey, so components that produce the same key overwrite each
        // other, and the last one matched wins.
        HashMap<String, Component> needUpgradeMap = new HashMap<>();
        for (CloudRomExtItem extItem : extItemList) {
            // Each extension item can match zero or more components; items with no match
            // contribute nothing.
            List<Component> totalList = CheckUtils.getMatchedComponents(extItem, baseComponentList);
            if (totalList.isEmpty()) {
                continue;
            }
            // Drops components whose packageStr equals "unchange" in any letter case, so only
            // changed packages reach the map.
            totalList.removeIf((Component component) -> isUnchangedComponent(component));
            totalList.forEach((Component component) -> {
                putComponent(needUpgradeMap, component);
            });
        }
        return needUpgradeMap;
    }

    /**
     * Acts only when a download is pending: it clears the download flag and the pending mark, runs
     * the new-download space check, and schedules a retry. The space result is not used to decide
     * anything here.
     */
    public static void retryIncrementDownload() {
        if (CursorUtils.isDownloadPending()) {
            TallaVexApplication.getAppConfig().setDownloadFlag(false);
            CursorUtils.clearDownloadPending();
            hasEnoughSpace(true);
            CursorUtils.scheduleRetry();
        }
    }

    /**
     * 启动下载流程
     */
    public static void startDownload() {
        final Context context = TallaVexApplication.getInstance();
        final AppConfig appConfig = TallaVexApplication.getAppConfig();
        // The download flag is reset before any check, so it stays false even when the method
        // returns early for network or space reasons.
        appConfig.setDownloadFlag(false);

        if (!CursorUtils.isNetworkAvailable(context)) {
            TallaVexLog.i(TAG, "startDownload network not available" + " showNetworkErrorToast");
            CursorUtils.showNetworkErrorToast(context);
            return;
        }

        // False here means an existing download rather than a new one; on failure it simply
        // returns, and any user message comes from the space check itself.
        if (!hasEnoughSpace(false)) {
            TallaVexLog.d(TAG, "startDownload not enough space");
            return;
        }

        FirmwareBiz firmwareBiz = FirmwareBiz.getInstance();
        // The actual start is deferred until FirmwareBiz calls onContinue, so nothing below runs
        // unless that check lets the flow continue.
        firmwareBiz.checkFirmware(false, false, new FirmwareBiz.FirmwareBizCallback() {
            @Override
            public void onContinue() {
                TallaVexLog.d(TAG, "startDownload firmwareBiz.isOpenWifi is true");
                // A pending download is resumed through the auto-download path with mode 3;
                // otherwise DownloadService is started directly.
                if (CursorUtils.isDownloadPending()) {
                    CursorUtils.prepareFirmwareDownload();
                    appConfig.setAutoDownloadMode(3);
                    AutoDownloadReceiverBiz.startAutoDownload(context, false);
                } else {
                    CursorUtils.prepareDownloadService();
                    context.startService(new Intent(context, DownloadService.class));
                }
            }
        });
    }

    /**
     * Returns type-13 components whose sub-package type is not a base sub-package according to
     * CursorUtils.isBaseSubPackage.
     */
    private static List<Component> getBaseComponents() {
        return getComponentsByType(false);
    }

    /**
     * 构建扩展包的key值
     */
    @NonNull
    private static String buildComponentKey(Component component) {
        // Every map in this class is keyed by this value, and diffComponents recomputes it from
        // map values, so both sides of a comparison must use this same method.
        return CloudRomUtils.buildKey(component.getPackageName(), component.getPackageStr(), component.getVersionId());
    }

    @NonNull
    private static List<Component> getComponentsByType(boolean isUseBase) {
        List<Component> components = ComponentDbManager.getInstance().getComponents(TallaVexApplication.getInstance());
        List<Component> filteredComponents = new ArrayList<>();
        for (Component component : components) {
            int subPackageType = component.getSubPackageType();
            int packageType = component.getPackageType();
            // Components of any other package type are skipped without logging; only type-13 ones
            // outside the requested group reach the warning.
            if (packageType == 13) {
                if (isUseBase && CursorUtils.isBaseSubPackage(subPackageType)) {
                    filteredComponents.add(component);
                } else if (!isUseBase && !CursorUtils.isBaseSubPackage(subPackageType)) {
                    filteredComponents.add(component);
                } else {
                    TallaVexLog.w(TAG, "invalid component");
                }
            }
        }
        return filteredComponents;
    }

    /**
     * Builds a key-to-component map of stored type-13 base sub-package components, which
     * integrityVerify treats as already downloaded; null entries are skipped.
     */
    private static Map<String, Component> getDownloadedComponentMap() {
        Map<String, Component> hasDownloadMap = new HashMap<>();
        List<Component> componentList = getComponentsByType(true);
        for (Component component : componentList) {
            if (component == null) {
                continue;
            }
            hasDownloadMap.put(buildComponentKey(component), component);
        }
        return hasDownloadMap;
    }

    /**
     * 以基础包版本为准，将扩展包信息与基础包信息对应关联
     */
    private static List<Component> buildFeatureComponents(List<Component> baseComponentList,
        List<FeatureInfo> featureXmlList) {
        // Only feature entries whose component version equals the last base component's version
        // are used; the list must be non-empty, which integrityVerify checks first.
        String baseComMaxVersion = getLastComponentVersion(baseComponentList);
        List<Component> featureComponentList = new ArrayList<>();
        for (FeatureInfo feature : featureXmlList) {
            if (feature == null) {
                TallaVexLog.d(TAG, "isBuildComponentsSuccess feature is null");
                continue;
            }
            Component component = feature.getComponent();
            // TextUtils.equals is null-tolerant, so a null version on either side simply fails the
            // match instead of throwing.
            if (component == null || !TextUtils.equals(baseComMaxVersion, component.getVersion())) {
                continue;
            }
            List<PackageInfoItem> pkgInfoList = feature.getPackageInfoList();
            if (pkgInfoList == null || pkgInfoList.isEmpty()) {
                TallaVexLog.d(TAG, "isBuildComponentsSuccess pkgInfoList null");
                continue;
            }
            for (PackageInfoItem pkgInfo : pkgInfoList) {
                if (pkgInfo == null) {
                    TallaVexLog.d(TAG, "isBuildComponentsSuccess pkgInfo null");
                    continue;
                }
                // One component is built per non-null package info item, so a feature with three
                // package items can yield up to three components.
                Component component1 = CheckUtils.buildComponent(feature.getComponent(),
                    feature, null, pkgInfo);
                if (component1 == null) {
                    continue;
                }
                // Forcing type 13 lets getComponentsByType find these components after
                // insertFirmwareToDb saves them.
                component1.setPackageType(13);
                featureComponentList.add(component1);
            }
        }
        return featureComponentList;
    }

    /**
     * Takes the version of the list's last element as the base version, assuming the list is
     * ordered so that the last entry is the one to match.
     */
    private static String getLastComponentVersion(List<Component> baseComponentList) {
        String baseComMaxVersion;
        // An empty list would make this index -1 and get() would throw, so callers must pass a
        // non-empty list.
        int lastIndex = baseComponentList.size() - 1;
        Component lastComponent = baseComponentList.get(lastIndex);
        if (lastComponent == null) {
            baseComMaxVersion = "";
        } else {
            baseComMaxVersion = lastComponent.getVersion();
        }
        return baseComMaxVersion;
    }

    /**
     * Sums the byte sizes of stored components in a downloadable state (0, 1 or 10). For the full
     * total it also adds the current download task's size if that task is in a downloadable state.
     */
    public static long getTotalByteSize(boolean isBaseSubPackage) {
        TallaVexApplication tallaVexApplication = TallaVexApplication.getInstance();
        List<Component> componentList = ComponentDbManager.getInstance().getComponents(tallaVexApplication);
        DownloadTaskInfo downloadTaskInfo = DownloadManager.getInstance().getDownloadTaskInfo(tallaVexApplication);
        // No stored components yields 0, even if a download task exists.
        if (componentList == null || componentList.isEmpty()) {
            return 0;
        }
        long totalByte = 0;
        if (downloadTaskInfo != null && isDownloadableState(downloadTaskInfo.getDownloadState())) {
            totalByte += downloadTaskInfo.getDownloadSize();
        }
        long totalBaseSubByte = 0;
        // Example: a base sub-package in state 0 of 100 bytes, a non-base one in state 1 of 50
        // bytes, a state-5 one of 200 bytes, and a task in state 0 of 30 bytes give 180 for the
        // total and 100 for base sub-packages.
        for (Component component : componentList) {
            if (isDownloadableState(component.getState())) {
                if (CursorUtils.isBaseSubPackage(component.getSubPackageType())) {
                    totalBaseSubByte += component.getByteSize();
                }
                totalByte += component.getByteSize();
            }
        }
        // The base-only sum never includes the download task's size, only component sizes.
        if (isBaseSubPackage) {
            return totalBaseSubByte;
        } else {
            return totalByte;
        }
    }

    /**
     * Formats getTotalByteSize into a readable size string using the application context.
     */
    public static String getFormattedTotalSize(boolean isBaseSubPackage) {
        return Formatter.formatFileSize(TallaVexApplication.getInstance(), getTotalByteSize(isBaseSubPackage));
    }

    /**
     * States 0, 1 and 10 count as still needing download, both for size totals and for download
     * task state.
     */
    public static boolean isDownloadableState(int componentState) {
        return (componentState == 0)
            || (componentState == 1)
            || (componentState == 10);
    }

    /**
     * Persists the given components through ComponentDbManager; dispatchByLocation calls it before
     * any download or dialog so that later steps can read them back.
     */
    private static void insertFirmwareToDb(List<Component> componentList) {
        TallaVexLog.i(TAG, "insertToDbFirmware componentList size is "
            + componentList.size());
        ComponentDbManager.getInstance().saveComponents(componentList, TallaVexApplication.getInstance());
    }

    /**
     * 完整性校验
     *
     * @return true 无需增量下载扩展包，false 有需要增量下载的扩展包
     */
    public static boolean integrityVerify(LocationType locationType) {
        // With the integrity check disabled, the method reports true, meaning no incremental
        // extension download is needed.
        if (!CloudRomUtils.isIntegrityCheckEnabled()) {
            return true;
        }
        // 基础包
        List<Component> baseComponentList = getBaseComponents();
        // Without the first component group there is nothing to match feature versions against,
        // and getLastComponentVersion would fail on an empty list.
        if (baseComponentList.isEmpty()) {
            TallaVexLog.d(TAG, "integrityVerify not has baseComponent, return true");
            return true;
        }
        // 本地解析的扩展信息
        List<FeatureInfo> featureXmlList = CheckUtils.getFeatureInfoList(TallaVexApplication.getInstance());
        // 换算匹配加入数据库的扩展包信息
        List<Component> featureComponentList = buildFeatureComponents(baseComponentList, featureXmlList);
        if (featureComponentList.isEmpty()) {
            TallaVexLog.d(TAG, "integrityVerify not has featureXmlList, return true");
            return true;
        }
        // 匹配是否真的需要自动下载
        Map<String, Component> needUpgradeMap = buildNeedUpgradeMap(featureComponentList, ExtItemProvider.getExtItems());
        // Example: needUpgradeMap has keys A and B, and hasDownloadMap has B and C. Then C is
        // deleted, A is dispatched for download, and the method returns false.
        Map<String, Component> hasDownloadMap = getDownloadedComponentMap();
        TallaVexLog.d(TAG,
            "integrityVerify hasDownloadMap size is " + hasDownloadMap.size() + ",needUpgradeMap size "
                + needUpgradeMap.size());

        // 已下载但不再需要的扩展包，需删除
        List<Component> needDeleteList = diffComponents(hasDownloadMap, needUpgradeMap);
        // Stale stored entries are removed before the download decision, and this happens even
        // when the method then returns true.
        if (!needDeleteList.isEmpty()) {
            for (Component componentItem : needDeleteList) {
                CloudRomUtils.deleteExtComponent(TallaVexApplication.getInstance(), componentItem);
            }
        }

        // Holds the wanted components whose keys are not yet stored; only these are saved and
        // dispatched.
        List<Component> needDownloadMap = diffComponents(needUpgradeMap, hasDownloadMap);
        if (!needDownloadMap.isEmpty()) {
            TallaVexLog.i(TAG, "integrityVerify has increment download ext, size is " + needDownloadMap.size()
                + ",needDeleteList size is " + needDeleteList.size() + ", return false");
            // The return value of false is independent of what the dispatch does, including just
            // refreshing the alarm while in the foreground.
            dispatchByLocation(locationType, needDownloadMap);
            return false;
        }
        TallaVexLog.i(TAG, "integrityVerify not has increment download ext,"
            + " return true,needDeleteList size is =" + needDeleteList.size());
        return true;
    }

    /**
     * 兼容cota2.0
     */
    public static boolean isReadyForUpgrade() {
        // Readiness depends on the network type value. Type 2 adds download-availability and COTA
        // state requirements depending on which mode is active, type 0 needs only
        // allComponentsReady, and any other type is never ready.
        switch (NetworkTypeHelper.getNetworkType()) {
            case 2: {
                // When COTA 2 is active, the COTA state must be 5 and DownloadManager availability
                // is not consulted.
                if (Cota2StateChecker.isCota2Active()) {
                    return allComponentsReady()
                        && (Cota2StateProvider.getCota2State() == 5);
                } else if (NewUtilsConfig.isNewUtilsEnabled() && Cota2StateChecker.isCota2Valid()) {
                    return allComponentsReady() && DownloadManager.isDownloadAvailable(
                        TallaVexApplication.getInstance())
                        && (Cota2StateProvider.getCota2State() == 5);
                } else {
                    return allComponentsReady()
                        && DownloadManager.isDownloadAvailable(TallaVexApplication.getInstance());
                }
            }
            case 0: {
                return allComponentsReady();
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Auto download is allowed either when it is forcible and the policy allows forcing, or when
     * it is allowed and the mode is not 1. In both cases auto install must be supported and
     * upgrades must not be blocked.
     */
    private static boolean isSupportAutoDownload() {
        final TallaVexApplication app = TallaVexApplication.getInstance();
        int mode = CursorUtils.getAutoDownloadMode(app);
        boolean isForcibleDownload = AutoInstallHelper.isForcibleDownload();
        TallaVexLog.i(TAG, "isSupportAutoDownload isForcibleDownload is " + isForcibleDownload);
        boolean isForcibleOrAllowed = (isForcibleDownload && AutoInstallPolicy.isForcible(app))
            || (CursorUtils.isAutoDownloadAllowed()
            && mode != 1);
        return isForcibleOrAllowed && AutoInstallHelper.isAutoInstallSupported(app)
            && !CursorUtils.isUpgradeBlocked();
    }

    /**
     * Gets the required space from CursorUtils and returns whatever checkIncrementUpdate decides
     * for that amount; isNewDownload is passed through unchanged.
     */
    private static boolean hasEnoughSpace(boolean isNewDownload) {
        TallaVexApplication tallaVexApplication = TallaVexApplication.getInstance();
        long requiredSpace = CursorUtils.getRequiredSpace(tallaVexApplication);
        return UpdateCheckManager.getInstance().checkIncrementUpdate(tallaVexApplication, requiredSpace, isNewDownload);
    }

    /**
     * True when every stored component is either a base sub-package or in state 5; an empty
     * database also gives true.
     */
    private static boolean allComponentsReady() {
        List<Component> componentList = ComponentDbManager.getInstance().getComponents(TallaVexApplication.getInstance());
        for (Component component : componentList) {
            int subPackageType = component.getSubPackageType();
            int state = component.getState();
            boolean isBaseComponent = CursorUtils.isBaseSubPackage(subPackageType);
            boolean isCloudPrepare = (state == 5);
            // Returns at the first non-base component that is not in state 5, so a single such
            // component makes the device not ready.
            if (!isBaseComponent && !isCloudPrepare) {
                return false;
            }
        }
        return true;
    }

    private static boolean isUnchangedComponent(Component component) {
        return "unchange".equalsIgnoreCase(component.getPackageStr());
    }

    /**
     * Stores the component under its computed key, replacing any earlier component with the same
     * key.
     */
    private static void putComponent(HashMap<String, Component> needUpgradeMap, Component component) {
        needUpgradeMap.put(buildComponentKey(component), component);
    }

    /**
     * Sets dialog type 17 before launching the launcher activity, which presumably reads it to
     * decide which dialog to show.
     */
    private static void showLauncherDialog() {
        ActivityUtils.setDialogType(17);
        ActivityUtils.showLauncherActivity(TallaVexApplication.getInstance());
    }

    /**
     * Returns the values of totalMap whose key is absent from subMap; null values are skipped and
     * the result follows the map's iteration order.
     */
    private static List<Component> diffComponents(Map<String, Component> totalMap, Map<String, Component> subMap) {
        List<Component> diffList = new ArrayList<>();
        Set<Entry<String, Component>> entrySet = totalMap.entrySet();
        for (Entry<String, Component> componentEntry : entrySet) {
            Component totalItem = componentEntry.getValue();
            if (totalItem == null) {
                continue;
            }
            // The key is rebuilt from the value rather than taken from the entry, which gives the
            // same result for maps filled through buildComponentKey.
            Component subItem = subMap.get(buildComponentKey(totalItem));
            if (subItem == null) {
                diffList.add(totalItem);
            }
        }
        return diffList;
    }
}
