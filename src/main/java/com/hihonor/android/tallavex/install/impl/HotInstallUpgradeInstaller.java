/*
 * Runs hot-install (HOTA) upgrades and is the parent of the COTA and hot-patch installers.
 * Readiness and package checks scan the firmwares table through isAllInstallTasksOfType, and the
 * package list comes from HotInstallFlags, which also writes the collected task types back to the
 * database. On success it clears flags and reminder counts, reports the result and schedules a
 * night task that restarts the app through restartApp. On failure it records the patch files, then
 * clears and refreshes the app cache. The factory also returns this class for unknown update
 * types.
 */
package com.hihonor.android.tallavex.install.impl;

import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.dbcache.FirmwaresTableOperator;
import com.hihonor.android.tallavex.hotinstall.HotInstallFlags;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.install.info.NewVersionInfo;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.notify.manager.RemindManager;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;

import cache.AppCacheManager;
import factory.ServiceFactory;
import upgrade.night.NightUpgradeScheduler;
import bean.UpgradeRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * HOTA 升级流程执行器。
 */
public class HotInstallUpgradeInstaller extends BaseUpgradeInstaller {
    @Override
    public boolean isUpgradeAllowed() {
        // Replaces the base device-ready and network check with the hot-install allowance alone.
        return CommonUtils.isHotInstallAllowed();
    }

    @Override
    public boolean isInstallReady(boolean isAutoInstall) {
        // Ready when every counted task has type 5. Tasks of type 7 are accepted only for an auto
        // install or when the resume flag is set.
        boolean isExpireUpgrade = (isAutoInstall || BooleanTypeConfigEnum.HOT_INSTALL_RESUME_FLAG.read())
            && isAllInstallTasksOfType(7);
        return isAllInstallTasksOfType(5) || isExpireUpgrade;
    }

    @Override
    public ArrayList<String> getInstallPackages(List<NewVersionInfo> list) {
        // startAutoInstallTask fills both lists. updateDbStatus must run after it so that it sees
        // the collected task types. The version list argument is not used.
        ArrayList<String> updatePatches = new ArrayList<>();
        ArrayList<Integer> taskTypes = new ArrayList<>();
        HotInstallFlags.startAutoInstallTask(context, updatePatches, taskTypes, true);
        HotInstallFlags.updateDbStatus(context, taskTypes);
        return updatePatches;
    }

    @Override
    public void clearBeforeInstall() {
        // Install flags are cleared before the upgrade state is reset.
        CommonUtils.clearInstallFlags();
        CommonUtils.resetUpgradeState();
    }

    @Override
    public boolean isUpdatePackageExist(UpgradeInfo upgradeInfo) {
        // upgradeInfo must not be null, since this class's isInstallFinished reads its status
        // directly. Counted tasks that are all type 7 are treated as having their packages.
        if (isInstallFinished(upgradeInfo) || isAllInstallTasksOfType(7)) {
            OucLog.log("[isUpdatePackageExist] installing true");
            OucLog.info("HOTA_OUC", "isUpdatePackageExist complete, return true");
            return true;
        }

        // True only when the patch list is non-empty and every file in it is valid; an empty list
        // returns false without validation.
        List<String> patchList = CommonUtils.getUpdatePatchList(context, false, null);
        return !(patchList.isEmpty() || !CommonUtils.isAllFilesValid(patchList));
    }

    @Override
    public void prepareInstall() {
        // Runs only when auto install is on: it clears auto-install state, marks hot install done,
        // then resets auto install.
        if (AutoInstallUtils.isAutoInstallEnabled(context)) {
            AutoInstallUtils.clearAutoInstallState(context);
            TallaVexApplication.getConfig().setHotInstallDone(true);
            AutoInstallUtils.resetAutoInstall();
        }
    }

    @Override
    public void notifyBeforeInstall() {
        UpgradeRemindDialogs.showInstallNotify();
    }

    @Override
    public long getInstallSpace(UpgradeInfo upgradeInfo) {
        if (isInstallFinished(upgradeInfo)) {
            OucLog.info("HOTA_OUC", "getInstallSpace complete, return 0");
            return 0;
        }
        // When not finished, the space comes from CommonUtils.getSpaceRequired with argument 0.
        return CommonUtils.getSpaceRequired(0);
    }

    @Override
    public void onInstallFail(UpgradeInfo upgradeInfo) {
        // Reads the patch list with true as the second argument, where the existence check passes
        // false. The list is recorded before the cache is cleared and then refreshed.
        AppCacheManager appCacheCacheManager = ServiceFactory.create();
        List<String> patchList = CommonUtils.getUpdatePatchList(context, true, null);
        CommonUtils.recordUpgradeFiles(patchList);
        appCacheCacheManager.clearAppCache(context);
        appCacheCacheManager.refreshAppCache(context);
    }

    @Override
    public boolean isInstallFinished(UpgradeInfo upgradeInfo) {
        // Only status 8 counts as finished, with no null guard; subclasses replace this rule.
        return upgradeInfo.getStatus() == 8;
    }

    @Override
    public void onInstallSuccess() {
        // Upgrade flags and both reminder counters are reset before the report and the restart
        // scheduling.
        CommonUtils.clearUpgradeFlags();
        // 重置提醒相关信息
        RemindManager.resetRemindShowTimes();
        RemindManager.resetRemindTimes();
        // The report runs asynchronously with the installed patch list and the string "7".
        HiAnalyticsReporter.reportNightUpdateNotEffectiveAsync(
            context, CommonUtils.getInstallPatchList(context), String.valueOf(7));
        // The restart is deferred to a night task rather than done now. The method reference
        // dispatches virtually, so a subclass's restartApp override runs.
        NightUpgradeScheduler.scheduleNightTask(context, 115,
            this::restartAfterInstall);
    }

    /**
     * 热升实际重启逻辑
     */
    private void restartAfterInstall() {
        // Wraps restartApp so it can be passed as the scheduler callback.
        restartApp();
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.setType(4);
        // A hot-patch-only update gets reboot type 0; any other gets 2.
        if (HotPatchUtil.isHotPatchOnlyUpdate()) {
            upgradeInfo.setRebootType(0);
        } else {
            upgradeInfo.setRebootType(2);
        }
        return upgradeInfo;
    }

    /**
     * 重启应用。
     */
    public void restartApp() {
        // Sets the need-restart config to 1 and clears the last upgrade state and all activities
        // before relaunching. NEW_TASK is required because the context is not an activity.
        TallaVexApplication.getConfig().setNeedRestart(1);
        CommonUtils.clearLastUpgradeState();
        BaseOucActivity.clearActivities(true);
        Intent intent = new Intent(context, MainEntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * 是否全部同类。
     *
     * @param type 任务类型
     * @return 同类返回true
     */
    public boolean isAllInstallTasksOfType(int type) {
        // Builds a new table operator and reads every row on each call; the COTA and HOTA
        // readiness checks may call this up to twice.
        FirmwaresTableOperator dao = new FirmwaresTableOperator(TallaVexApplication.getInstance());
        List<UpgradeRecord> records = dao.queryAll();
        if (!records.isEmpty()) {
            int total = 0;
            int matched = 0;
            for (UpgradeRecord packageLocal : records) {
                // 只统计处于以下状态的记录
                switch (packageLocal.getState()) {
                    case 1:
                    case 2:
                    case 10:
                    case 11:
                    case 13:
                    case 14:
                    case 15:
                    case 22:
                    case 23:
                        break;
                    default:
                        continue;
                }
                total++;
                // The first counted record of a different package type ends the scan with false.
                if (type != packageLocal.getPackageType()) {
                    return false;
                }
                matched++;
            }
            // Reaching here means every counted record matched, so the result only needs at least
            // one counted record. Example: states 1 (type 5) and 3 (type 7), asked for 5: state 3
            // is skipped, total 1, true.
            if (total == matched && total > 0) {
                return true;
            }
        }
        // An empty table, or one with no record in a counted state, returns false.
        return false;
    }

    @Override
    public int getPriority() {
        // Priority 400 for hot install; the COTA and hot-patch subclasses override it.
        return 400;
    }

    @Override
    public int getExecutePriority() {
        // Execute priority 100, which the hot-patch subclass inherits.
        return 100;
    }
}
