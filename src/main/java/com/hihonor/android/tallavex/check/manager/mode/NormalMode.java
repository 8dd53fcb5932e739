/*
 * Standard check mode that turns the raw check results into stored upgrade state. start resets
 * everything on partition cleanup, empty results, a forbidden or undone upgrade, or a foreground
 * auto check. It also drops some types for forced or postponed upgrades and self update, then
 * prunes the COTA and dcota entries. finish analyses what is left: with a new version it saves
 * components, the notification, the red point and the auto-install state, otherwise it clears
 * stored data unless the check was undone or a foreground auto check. Both methods always end in
 * the base start or finish.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import factory.ServiceFactory;
import app.installation.InstallationTableOperator;
import cota.CotaApkResult;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.bean.ApkRequestResultComponents;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStatusUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.notify.manager.RemindInfoSaver;
import com.hihonor.android.tallavex.notify.utils.NotifyRuleHelper;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.OemInfoManager;
import com.hihonor.android.tallavex.util.OucTracker;
import com.hihonor.android.tallavex.util.RetailDemoUtil;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.bl.check.VersionRuleAttr;
import com.hihonor.tallavex.bl.utils.OucBlUtility;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.vab.util.SpaceClearUtil;
import com.hihonor.tallavex.vab.util.OvmodeStateReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class NormalMode extends BaseCheckMode {
    /**
     * Reused by saveComponents, which clears and refills it on each call; isSameWithDb uses its
     * own local list of the same name.
     */
    private List<XmlManager.NewVersionInfoXml.Component> components = new ArrayList<>();

    /**
     * Saved components and COTA data are always cleared first; the COTA install flag, the new-COTA
     * status and the COTA DB are reset only when a new version exists or COTA init is complete.
     * Both finish branches call this: the new-version branch calls it just before saveComponents
     * writes the fresh data.
     */
    private void saveToDb() {
        // 清除已保存的升级信息
        ServiceFactory.create().clearComponents(context);
        CotaUtils.clearCotaData();

        boolean dataResult = CotaManager.getInstance().isCotaInitComplete(context);
        OucLog.info(TAG, "saveToDb, hasNewVersion:" + hasNewVersion + ",isCotaInit:" + dataResult);
        if (hasNewVersion || dataResult) {
            CotaSettings.getInstance().setInstallInProgress(false);
            CotaStatusUtils.setStatusForNewCotaFound(context, 0);
            CotaManager.getInstance().clearCotaDbData(context);
        }
    }

    /**
     * The red point is turned off before the wipe and switched back on when local APK records
     * still exist after saveToDb, so a leftover APK keeps its marker.
     */
    private void deleteDbWhenNoVersion() {
        // 清空红点和之前的查询结果
        CommonUtils.setRedPointStatus(context, 0);
        saveToDb();
        if (ApkDataAccess.hasLocalApkRecords()) {
            OucLog.debug(TAG, "deleteDbWhenNoVersion has coat apk set red point.");
            CommonUtils.setRedPointStatus(context, 1);
        }
    }

    /**
     * Acts only when hasSendFlag is set: if any app, base or enterprise upgrade is also present,
     * type 4 is dropped. Example: hasSendFlag true and hasBaseUpgrade true give setNoVersion(4);
     * with all three flags false nothing changes.
     */
    private void filterDcota() {
        if (!hasSendFlag) {
            return;
        }
        // 判断是否有非dcota包
        boolean remove = hasAppUpgrade || hasBaseUpgrade || hasEnterpriseUpgrade;
        if (remove) {
            OucLog.warn(TAG, "filter, has non dcota package, remove dcota");
            setNoVersion(4);
        }
    }

    /**
     * Resets the install reminder counts and disables auto check on every finish; the Google COTA
     * install state is reset only when a new version exists and that install is older than seven
     * days.
     */
    private void cleanPreviousState() {
        CotaStatusUtils.resetInstallRemindTimes();
        fileLoadManager.setAutoCheckEnabled(false);

        if (hasNewVersion && GooglePaiCota.isCotaInstallOver7Days()) {
            GooglePaiCota.resetCotaInstallState();
        }
    }

    /**
     * The auto-install state and flag are always reset first, so a no-version finish (ifNeed
     * false) only clears them. Installation starts only when ifNeed is true, auto install is
     * allowed and none is already pending.
     */
    private void handleAutoInstall(boolean ifNeed) {
        // 复位标记
        AutoInstallUtils.resetAutoInstallState();
        AutoInstallUtils.setAutoInstallFlag(context, false);
        if (ifNeed && AutoInstallUtils.isAutoInstallAllowed(context) && !AutoInstallUtils.isAutoInstallPending()) {
            AutoInstallUtils.startAutoInstall();
        }
    }

    /**
     * Two exclusive paths: if type 6 package infos exist, type 6 is removed when the check info
     * says never update COTA and those packages can be installed; otherwise, if an app list
     * exists, type 6 is removed when that list is never-remind. With neither, only a log line is
     * written.
     */
    private void filterRemindCota() {
        List<CotaXmlParser.AutoVersionInfo.ComponentInfo> packageInfos = getPackageInfosForTypes(
            Arrays.asList(6));
        AppList appList = getAppList();
        if (packageInfos != null && !packageInfos.isEmpty()) {
            OucLog.info(TAG, "determine whether to remind");
            if (checkInfo.isNeverUpdateCota() && UpgradeCheckUtils.canInstallCota(packageInfos)) {
                OucLog.info(TAG, "filter, never remind cota lite.");
                removeVersion(6);
            }
        } else if (appList != null) {
            if (CotaUtils.isNeverRemindLiteMarketApp(appList)) {
                OucLog.info(TAG, "filter, never remind app lite.");
                removeVersion(6);
            }
        } else {
            OucLog.info(TAG, "no new version");
        }
    }

    /**
     * Only with a pending install: type 6 is removed when a COTA lite result or COTA lite APK is
     * among the results and the check info says never update COTA.
     */
    private void filterCotaRemove() {
        // 有待安装的包时，判断cota包是否需要移除
        if (hasInstallPending) {
            if ((UpgradeCheckUtils.isCotaLiteInCheckResult(results) || UpgradeCheckUtils.isCotaLiteApk(results)) && checkInfo.isNeverUpdateCota()) {
                OucLog.debug(TAG, "filter, remove cota.");
                removeVersion(6);
            }
        } else {
            OucLog.info(TAG, "filter, done.");
        }
    }

    /**
     * Writes the red point flag only on a change: a new version while the status is 0 sets it to 1
     * and stores the current time, and no new version while the status is nonzero sets it to 0.
     * The other two combinations write nothing.
     */
    private void updateLocalFlag(final boolean hasNewVersion) {
        int redPointStatus = CommonUtils.getRedPointStatus(context);
        if (hasNewVersion && (redPointStatus == 0)) {
            // 更新红点
            CommonUtils.setRedPointFlag(1);
            // 红点时间
            fileLoadManager.saveRedPointTime(System.currentTimeMillis());
        }
        if (!hasNewVersion && (redPointStatus != 0)) {
            CommonUtils.setRedPointFlag(0);
        }
    }

    /**
     * Optional falls back to an empty string when the first entry, its rule attribute or the
     * auto-install value is null, and that string goes through parseIntOrZero; an empty list gives
     * 0 directly. Only a value of 1 sets first version type 4. Example: "1" gives type 4, while
     * "0" changes nothing.
     */
    private void checkServerDisableSwitch(List<XmlManager.NewVersionInfoXml.Component> components) {
        int switchValue;
        if (OucBlUtility.isNotEmpty(components)) {
            switchValue = OucBlUtility.parseIntOrZero(Optional.ofNullable(components.get(0))
                .map(XmlManager.NewVersionInfoXml.Component::getRuleAttr)
                .map(VersionRuleAttr::getOtaFirstUpdateAutoinstall)
                .orElse(""));
        } else {
            switchValue = 0;
        }
        OucLog.info(TAG, "server disable switch" + ": " + switchValue);
        if (switchValue == 1) {
            CommonUtils.setFirstVersionType(4);
        }
    }

    /**
     * Checked in order: partition cleanup, then the checks in shouldRemoveOnInvalid, then an
     * undone upgrade; the first one that is true stops the rest.
     */
    private boolean shouldRemoveAll() {
        // 正在清理分区
        if (handleVabCleanup()) {
            OucLog.log("[NormalMode]vab clean up, blocked check new version");
            return true;
        }
        if (shouldRemoveOnInvalid()) {
            return true;
        }
        if (checkInfo.isUndone()) {
            OucLog.info(TAG, "isUndone is true, remove all");
            OucLog.log("isUndone is true, remove all");
            return true;
        }

        return false;
    }

    /**
     * 判断结果是否和DB 相同
     */
    private boolean isSameWithDb() {
        // Compares the new version ids of types 15, 4 and 2 with the saved ids, and compares app
        // data only when COTA is pending download or local APK records exist. Returns true only if
        // every new id is saved and every app check passes; an empty new list counts as the same.
        List<String> oldVersionIdList = TvUpdateHelper.getSavedVersionIds(context);
        List<String> newResultVersionList = new ArrayList<>();
        List<XmlManager.NewVersionInfoXml.Component> components = new ArrayList<>();
        if (hasEnterpriseUpgrade) {
            components.addAll(getComponents(15));
        }
        if (hasPatchUpgrade) {
            components.addAll(getComponents(4));
        }
        if (hasBaseUpgrade) {
            components.addAll(getComponents(2));
        }
        OucLog.info(TAG, "isSameWithDb, components.size:" + components.size());
        for (XmlManager.NewVersionInfoXml.Component component : components) {
            if (component != null) {
                newResultVersionList.add(component.getVersionId());
            }
        }

        // This is a subset test, not equality: saved ids [a, b, c] with new ids [a, b] count as
        // the same, but a new id c against saved [a, b] does not.
        boolean allExist = new HashSet<>(oldVersionIdList).containsAll(newResultVersionList);
        boolean allAppExist = true;
        if (hasAppUpgrade) {
            // 无待下载的cota且无本地apk记录时，只比较版本号
            if (CotaStatusUtils.isCotaPendingDownload() || ApkDataAccess.hasLocalApkRecords()) {
                List<String> downloadVersions = CotaManager.getInstance().getAllComponentFromDb(context, 3);
                List<String> newAppVersions = new ArrayList<>();
                List<CotaXmlParser.AutoVersionInfo.ComponentInfo> packageInfos = getPackageInfosForTypes(Arrays.asList(6));
                if (packageInfos != null && !packageInfos.isEmpty()) {
                    newAppVersions = packageInfos.stream().map(CotaXmlParser.AutoVersionInfo.ComponentInfo::getVersionId).collect(Collectors.toList());
                }
                HashMap<String, String> newAppResults = new HashMap<>();
                AppList appList = getAppList();
                if (appList != null) {
                    List<ApkRequestResultComponents> appInfo = appList.getAppInfos();
                    for (ApkRequestResultComponents component : appInfo) {
                        if (component == null) {
                            continue;
                        }
                        // A repeated appId keeps its last versionCode.
                        newAppResults.put(component.getAppId(), component.getVersionCode());
                    }
                }
                List<CotaApkResult> cotaInfos = ApkDataAccess.getAllApkInfoList();
                HashMap<String, String> appVersions = new HashMap<>();
                if (SystemInfoUtils.isListNotEmpty(cotaInfos)) {
                    for (CotaApkResult cotaApk : cotaInfos) {
                        if (cotaApk == null) {
                            continue;
                        }
                        appVersions.put(cotaApk.getAppId(), cotaApk.getVersionCode());
                    }
                }
                // Both checks must pass: every type 6 version id must be in the DB's type 3
                // component list, and every appId and versionCode pair from the app list must
                // match a stored APK entry exactly; for example, stored app X at version 5 fails
                // against a new X at version 4.
                allAppExist = new HashSet<>(downloadVersions).containsAll(newAppVersions);
                allAppExist = allAppExist && appVersions.entrySet().containsAll(newAppResults.entrySet());
            }
        }
        return allExist && allAppExist;
    }


    /**
     * Stores the HiCare version list only for a trial update and otherwise writes an empty string,
     * so a normal update clears any earlier list.
     */
    private void updateHicareVersionList() {
        String hicareVersions = UpgradeCheckUtils.isTrialUpdate(checkInfo) ? CommonUtils.getHicareVersionList() : "";
        StringTypeConfigEnum.HICARE_VERSION_LIST.writeValue(hicareVersions);
    }

    /**
     * An enterprise upgrade saves only the type 15 components and returns, skipping the patch,
     * base and app data. Otherwise type 4 and then type 2 components are saved together, and an
     * app upgrade also updates the COTA status, the ATL component DB and the APK list.
     */
    private void saveComponents() {
        components.clear();
        if (hasEnterpriseUpgrade) {
            // ecota
            components.addAll(getComponents(15));
            ServiceFactory.create().saveComponents(components, context);
            return;
        }
        // 判断是否允许本地升级
        if (hasPatchUpgrade) {
            // dcota
            List<XmlManager.NewVersionInfoXml.Component> dcotaComponents = getComponents(4);
            components.addAll(dcotaComponents);

            // The allLocalUpgrade result for the type 4 components is kept in config under
            // Is_allowed_local_priority_download.
            boolean isAllowedLocalPriorityUpgrade = allLocalUpgrade(dcotaComponents);
            //  Refresh isAllowedLocalPriorityUpgrade
            OucLog.info(TAG, "saveToDb, isAllowedLocalPriorityUpgrade = " + isAllowedLocalPriorityUpgrade);
            TallaVexApplication.getConfig().setBooleanValue("Is_allowed_local_priority_download", isAllowedLocalPriorityUpgrade);
        }
        if (hasBaseUpgrade) {
            components.addAll(getComponents(2));
        }
        OucLog.info(TAG, "saveToDb, components.size:" + components.size());

        ServiceFactory.create().saveComponents(components, context);
        if (hasAppUpgrade) {
            CotaStatusUtils.setStatusForNewCotaFound(context, 1);
            List<CotaXmlParser.AutoVersionInfo.ComponentInfo> packageInfos = getPackageInfosForTypes(
                Arrays.asList(6));
            if (packageInfos != null && !packageInfos.isEmpty()) {
                CotaManager.getInstance().saveAtlComponentsToDB(packageInfos, context);
            }

            // 更新云空间apk表
            AppList appList = getAppList();
            if (appList != null) {
                ApkDataAccess.updateApkList(appList.getAppInfos());
            }
        }
    }

    /**
     * Priority order: type 4, then type 2 (both through the server switch), then enterprise (first
     * version type 6), then app (type 7); only the first kind present is recorded.
     */
    private void logFirstVersionType() {
        if (hasPatchUpgrade) {
            checkServerDisableSwitch(getComponents(4));
        } else if (hasBaseUpgrade) {
            checkServerDisableSwitch(getComponents(2));
        } else if (hasEnterpriseUpgrade) {
            OucLog.info(TAG, "first version is ecota");
            CommonUtils.setFirstVersionType(6);
        } else if (hasAppUpgrade) {
            OucLog.info(TAG, "first version is cota");
            CommonUtils.setFirstVersionType(7);
        } else {
            OucLog.info(TAG, "no hota , no patch, no cota ,no ecota");
        }
    }

    /**
     * Order matters: analyzeResults runs before hasNewVersion and the upgrade flags are read, and
     * isSameWithDb compares against the stored component and COTA records before saveToDb and
     * saveComponents rewrite them.
     */
    @Override
    public BaseCheckMode finish() {
        analyzeResults();
        setResultMode(getMode());
        clearExtraInfoCache();
        // 保存包类型
        savePackageType();
        handleSixHourFlags();
        cleanPreviousState();
        HotPatchUtil.updatePatchVersion(false);
        // 记录升级策略
        saveStrategy();

        OucLog.info(TAG, "hasNewVersion:" + hasNewVersion + ", results.size:" + results.size());

        if (hasNewVersion) {
            if (hasPatchUpgrade) {
                SpaceClearUtil.resetCleanFlags(false);
            }

            // On smart home devices TvUpdateHelper gets the merged components' version ids so it
            // can reset when they changed.
            if (DeviceUtils.isSmartHome()) {
                TvUpdateHelper.resetIfVersionIdsChanged(context, getMergedComponents().stream()
                        .map(XmlManager.NewVersionInfoXml.Component::getVersionId).collect(Collectors.toList()));
            }
            CommonUtils.resetInstallState();

            OemInfoManager.onSystemVersionUpdated();
            int installStatus = OvmodeStateReader.getInstance().queryInstallStatus();
            OucLog.debug(TAG, "save, installStatus = " + installStatus);
            if (installStatus == 24) {
                CommonUtils.handleRebootInstallState();
            }

            // 判断新的升级包和之前记录的升级信息是否一致，不一致则重置升级信息
            if (!isSameWithDb()) {
                OucLog.info(TAG, "save isSameResultWithDb, new version is different");
                CommonUtils.resetInstallRecords();
            }
            // 清除安装上报数据
            new InstallationTableOperator().clearAll();

            saveToDb();
            saveComponents();
            // 发送通知
            saveNotifyInfo();
            CommonUtils.refreshOtaStatus();
            fileLoadManager.saveCheckTime(CommonUtils.getCurrentCheckTime());
            // 处理自动安装
            handleAutoInstall(true);
            updateLocalFlag(true);
            updateHicareVersionList();
            if (CommonUtils.isFirstVersionPending()) {
                logFirstVersionType();
            }
        } else {
            // An undone check, or an auto check with this app on top, keeps all stored data and
            // skips the no-version cleanup; the same conditions already made shouldRemoveAll reset
            // the results in start.
            if (checkInfo.isUndone() || (isAutoMode() && SystemInfoUtils.isTopAppSelf(TallaVexApplication.getInstance()))) {
                OucLog.info(TAG, "save, not delete data");
                return super.finish();
            }
            if (PreferenceUtils.getBoolean("SETTINGS_RECOMMEND_SUGGESTION_INFO", false)) {
                OucLog.info(TAG, "updateSuggestionInfo, SETTINGS_RECOMMEND_SUGGESTION_INFO is true");
                CommonUtils.setSuggestionInfo(true);
            }

            // 如果没有新版本，删除升级检测出来的升级包信息
            deleteDbWhenNoVersion();
            updateLocalFlag(false);

            handleAutoInstall(false);
            if (CommonUtils.isFirstVersionPending()) {
                OucLog.info(TAG, "first version is not found");
                CommonUtils.setFirstVersionType(2);
            }
        }

        // Tracks wait_download only when a patch upgrade exists without hasSendFlag; every other
        // case, including no new version, tracks no_package.
        if (OucTracker.enabled) {
            if (hasPatchUpgrade && !hasSendFlag) {
                OucTracker.track("wait_download");
            } else {
                OucTracker.track("no_package");
            }
        }

        if (RetailDemoUtil.isRetailDemo()) {
            RetailDemoUtil.clearStaleLaterClickTime();
        }

        return super.finish();
    }

    /**
     * Adds the shared extra info and then applies the base defaults; IntelligentMode and
     * LiteNormalMode inherit this unchanged.
     */
    @Override
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
        checkInfo.setExtraInfo(UpgradeCheckUtils.getOrCreateExtraInfo());
        super.modifyDefaultCheckInfo(checkInfo);
    }

    /**
     * Overridable. Returns true for empty results, a forbidden upgrade, or an auto check while
     * this app is in the foreground.
     */
    protected boolean shouldRemoveOnInvalid() {
        if (results.isEmpty()) {
            OucLog.info(TAG, "results is empty, remove all");
            return true;
        }

        if (checkInfo.isUpgradeForbidden()) {
            OucLog.log("it is upgradeForbidden, remove all");
            OucLog.info(TAG, "it is upgradeForbidden, remove all");
            return true;
        }

        if (isAutoMode() && SystemInfoUtils.isTopAppSelf(TallaVexApplication.getInstance())) {
            OucLog.log("autoCheck and in foreground, remove all");
            OucLog.info(TAG, "autoCheck and in foreground, remove all");
            return true;
        }

        return false;
    }

    /**
     * The first three checks end start early: a full reset (reported as 400316), a
     * postponed-upgrade reset (400315), and self update, which resets every result except type 4.
     * A forced priority install drops types 15 and 6, and a pending restart drops 6. After that,
     * analyzeResults and the COTA and dcota filters prune what remains.
     */
    @Override
    public BaseCheckMode start() {
        // 满足清除条件时，直接复位数据
        if (shouldRemoveAll()) {
            OucLog.info(TAG, "isClearAll remove all");

            UpgradeCheckUtils.postBizReport(4003, "", -1, "400316");
            resetAllResults();
            return super.start();
        }

        if (installByPriority()) {
            OucLog.info(TAG, "force upgrade,hota or patch is force upgrade");
            setNoVersion(15);
            setNoVersion(6);
        }

        if (AutoInstallUtils.isPostponed(checkInfo.getCddPolicyType(), isAutoMode(), getMergedComponents())) {
            OucLog.info(TAG, "it is postpone, remove all");
            resetAllResults();
            UpgradeCheckUtils.postBizReport(4003, "",
                -1, "400315");
            return super.start();
        }

        if (needSelfUpdate()) {
            OucLog.info(TAG, "self update,remove all except hota");
            resetResultsExcept(4);
            return super.start();
        }

        if (isReadyToRestart()) {
            // 如果有待安装的cota，去除cota，等待重启
            OucLog.info(TAG, "cota wait restart,remove current Cota");
            setNoVersion(6);
        }

        // Results are analysed after the removals above and before the filters that read
        // hasInstallPending, hasSendFlag and the upgrade flags.
        analyzeResults();
        // 检测cota(lite)，判断是否可安装
        filterCotaRemove();
        // 检测cota(lite)，判断是否可提醒
        filterRemindCota();
        // 检测dcota，判断是否可安装
        filterDcota();
        return super.start();
    }

    // 发送通知
    protected void saveNotifyInfo() {
        // Type 4 components are preferred; type 2 components are used only when there are no type
        // 4 ones.
        List<XmlManager.NewVersionInfoXml.Component> components = new ArrayList<>();
        List<XmlManager.NewVersionInfoXml.Component> dcotaCompList = getComponents(4);
        if (SystemInfoUtils.isListNotEmpty(dcotaCompList)) {
            components.addAll(dcotaCompList);
        } else {
            components.addAll(getComponents(2));
        }

        // 自我更新或不使用衰减通知或Components为空，直接清空消息信息。
        if (needSelfUpdate() || !NotifyRuleHelper.isNotifyEnabled() || components.isEmpty()) {
            OucLog.debug(TAG, "isSelfUpdate or not use decay notify type or Components empty, not saveNotifyInfo");
            StringTypeConfigEnum.VERSION_LOGO.writeValue("");
            StringTypeConfigEnum.AUTO_DOWNLOAD_FORM_SERVER.writeValue("enable");
            StringTypeConfigEnum.BRAND.writeValue("");
            return;
        }

        // 衰减通知
        RemindInfoSaver saver = new RemindInfoSaver();
        saver.saveRemindInfo(components, checkInfo);
    }

    /**
     * The check cycle is stored only outside product type 116 and demo versions, and only when
     * checkStep is within 60 to 43200 inclusive. For example, 1440 is stored and refreshed, while
     * 30 or 50000 is ignored.
     */
    protected void saveStrategy() {
        OucLog.debug(TAG, "saveStrategy");
        if (TallaVexApplication.getConfig().getProductType() != 116
            && !CommonUtils.isDemoVersion()) {
            // 检测周期在有效范围内才刷新
            if (this.checkStep >= 60
                && this.checkStep <= 43200) {
                OucLog.info(TAG, "saveStrategy refresh to " + this.checkStep);
                fileLoadManager.setCheckCycle(this.checkStep);
                CommonUtils.refreshCheckCycle();
            }
        } else {
            OucLog.debug(TAG, "saveStrategy:Automatic packet search at night and DemoVersiondoes not refresh the packet search cycle");
        }
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.NORMAL;
    }

    /**
     * Type 20 is requested on every call regardless of lastType; IntelligentMode and
     * LiteNormalMode inherit this.
     */
    @Override
    public int getNextType(int lastType) {
        return 20;
    }
}
