/*
 * Runs COTA upgrades on top of the hot-install flow. It inherits that flow's allowance check,
 * clean-up, prepare, pre-install notice and success handling. It replaces readiness, package
 * existence, space, completion and failure handling with checks backed by CotaManager,
 * CotaSettings and CotaFileUtils. When the update is COTA-only and some apps still need
 * downloading, the package and space checks also count the app files. Because the inherited
 * onInstallSuccess schedules restartApp through a method reference, the restartApp override here
 * is the one that runs for COTA.
 */
package com.hihonor.android.tallavex.install.impl;

import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.install.info.NewVersionInfo;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.SpaceCheckUtil;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

/**
 * COTA 升级流程执行器。
 */
public class CotaUpgradeInstaller extends HotInstallUpgradeInstaller {
    @Override
    public boolean isInstallReady(boolean isAutoInstall) {
        // A verified COTA is always ready. Otherwise the COTA must be ready to install and the
        // call must be an auto install or have the resume flag set. Example: not verified, auto
        // false, flag false gives false even when CotaManager reports ready.
        boolean isExpireUpgrade = (isAutoInstall || BooleanTypeConfigEnum.HOT_INSTALL_RESUME_FLAG.read())
            && CotaManager.getInstance().isCotaReadyToInstall();
        return CotaManager.isCotaVerified(context) || isExpireUpgrade;
    }

    @Override
    public ArrayList<String> getInstallPackages(List<NewVersionInfo> list) {
        // Returns an empty list rather than null, so callers get nothing to install from this
        // path.
        return new ArrayList<String>(0);
    }

    @Override
    public boolean isUpdatePackageExist(UpgradeInfo upgradeInfo) {
        // Uses this class's isInstallFinished, which returns false for null, so a null info falls
        // through to the file checks instead of throwing.
        if (isInstallFinished(upgradeInfo) || CotaManager.getInstance().isCotaReadyToInstall()) {
            OucLog.info("COTA_OUC", "isUpdatePackageExist complete, return true");
            return true;
        }

        // In COTA-only mode, an install already in progress counts as having its package, so the
        // check does not fail partway through.
        if (UpdateTypeUtils.isCotaOnly() && CotaSettings.getInstance().isInstallInProgress()) {
            OucLog.info("COTA_OUC", "isUpdatePackageExist installing, return true");
            return true;
        }

        // 安装文件不为空且全部校验通过
        List<String> initInstallFiles = CotaFileUtils.getInitInstallFilePaths(context);
        // An empty list fails before verification runs. A non-empty list must pass
        // verifyFirmwarePackage as a whole.
        if (initInstallFiles.isEmpty() || !CotaFileUtils.verifyFirmwarePackage(initInstallFiles)) {
            return false;
        }

        // App files are required only in COTA-only mode with pending app downloads; otherwise
        // verified firmware files are enough.
        if (UpdateTypeUtils.isCotaOnly() && ApkDataAccess.hasValidNeedDownloadApk()) {
            // 存在需下载的应用时，校验应用安装包是否存在
            return CotaUtils.isCotaAppFileExists();
        }
        return true;
    }

    @Override
    public void notifyUpgradeResult(UpgradeInfo upgradeInfo) {
        OucLog.debug("COTA_OUC", "notifyUpgradeResult cota");
        // Unlike the other installers, this one tolerates a null info and just logs it.
        if (upgradeInfo == null) {
            OucLog.debug("COTA_OUC", "notifyUpgradeResult cota info null");
            return;
        }

        // The failure notification is shown only for status 7 when the update is not a combined
        // HOTA and COTA one. Other statuses and combined updates show nothing here.
        if (upgradeInfo.getStatus() == 7 && !UpdateTypeUtils.isHotaAndCotaUpdate()) {
            OucLog.debug("COTA_OUC", "notifyUpgradeResult cota fail.");
            CotaManager.showUpdateFailNotification(TallaVexApplication.getInstance());
        }
    }

    @Override
    public long getInstallSpace(UpgradeInfo upgradeInfo) {
        // Example: COTA-only with pending apps, download size D and app space A, returns D + A;
        // without pending apps it returns D.
        if (isInstallFinished(upgradeInfo)) {
            OucLog.info("COTA_OUC", "getInstallSpace complete, return 0");
            return 0;
        }
        if (UpdateTypeUtils.isCotaOnly() && CotaSettings.getInstance().isInstallInProgress()) {
            OucLog.info("COTA_OUC", "getInstallSpace installing, return 0");
            return 0;
        }
        if (UpdateTypeUtils.isCotaOnly() && ApkDataAccess.hasValidNeedDownloadApk()) {
            // 存在需下载的应用时，额外预留应用所需空间
            return SpaceCheckUtil.getRequiredDownloadSize() + CotaUtils.getRequiredSpace();
        }
        return SpaceCheckUtil.getRequiredDownloadSize();
    }

    @Override
    public void onInstallFail(UpgradeInfo upgradeInfo) {
        // Drops the stored COTA download info on any failure, whatever the info passed in.
        CotaManager.getInstance().clearCotaDownloadInfo(TallaVexApplication.getInstance(), true);
    }

    @Override
    public boolean isInstallFinished(UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) {
            return false;
        }

        // With reboot type 0, status 8 or 7 means finished; with any other reboot type only 8
        // does. Example: the info generated below has reboot type 1, so status 7 does not count as
        // finished.
        if (upgradeInfo.getRebootType() == 0) {
            return upgradeInfo.getStatus() == 8
                || upgradeInfo.getStatus() == 7;
        } else {
            return upgradeInfo.getStatus() == 8;
        }
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        // Type 3 matches the factory code that creates this installer.
        upgradeInfo.setType(3);
        upgradeInfo.setRebootType(1);
        return upgradeInfo;
    }

    @Override
    public void restartApp() {
        // Flags the app for restart, clears upgrade state and open activities, then relaunches the
        // main entrance. NEW_TASK is needed because the context is the application, not an
        // activity.
        TallaVexApplication.getConfig().setNeedRestart(1);
        CommonUtils.clearLastUpgradeState();
        BaseOucActivity.clearActivities(true);
        Intent intent = new Intent(context, MainEntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    @Override
    public int getPriority() {
        // Priority 300; the hot-install parent returns 400.
        return 300;
    }

    @Override
    public int getExecutePriority() {
        // Execute priority 200, against the parent's 100 and the base 300.
        return 200;
    }
}
