/*
 * Handles installing COTA apps on their own. The package check relies on the app files, the space
 * is the total size of apps still to download, and failure clears COTA data. Completion uses the
 * base rule (status 6 or 7), unlike CotaUpgradeInstaller's status-8 rule. Each overridden method
 * logs its entry.
 */
package com.hihonor.android.tallavex.install.impl;

import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * COTA 应用升级流程执行器。
 */
public class UpgradeCotaApkInstaller extends BaseUpgradeInstaller {
    /**
     * Construction only logs; the inherited context field is set as in the base.
     */
    public UpgradeCotaApkInstaller() {
        OucLog.info("COTA_OUC", "UpgradeCotaApk ");
    }

    @Override
    public int getPriority() {
        OucLog.info("COTA_OUC", "getPriority  return 300");
        return 300;
    }

    @Override
    public boolean isUpdatePackageExist(UpgradeInfo upgradeInfo) {
        OucLog.info("COTA_OUC", "isUpdatePackageExist");
        // The base isInstallFinished is used, so a null info throws here. A COTA that is ready to
        // install also counts as having its package.
        if (isInstallFinished(upgradeInfo) || CotaManager.getInstance().isCotaReadyToInstall()) {
            OucLog.info("COTA_OUC", "isUpdatePackageExist complete, return true");
            return true;
        }

        return CotaUtils.isCotaAppFileExists();
    }

    @Override
    public long getInstallSpace(UpgradeInfo upgradeInfo) {
        OucLog.info("COTA_OUC", "getInstallSpace");

        if (isInstallFinished(upgradeInfo)) {
            OucLog.info("COTA_OUC", "getInstallSpace complete, return 0");
            return 0;
        }

        // In COTA-only mode, an app install status of 15 returns 0, like an install already under
        // way.
        if (UpdateTypeUtils.isCotaOnly()
            && CotaSettings.getInstance().getCota2AppPmsInstallStatus() == 15) {
            OucLog.info("COTA_OUC", "getInstallSpace installing, return 0");
            return 0;
        }

        // Otherwise the space is the total size of apps still needing download.
        return ApkDataAccess.getNeedDownloadTotalSize();
    }

    @Override
    public void onInstallFail(UpgradeInfo upgradeInfo) {
        OucLog.info("COTA_OUC", "onInstallFail");
        // Clears COTA data on any failure, whatever the info passed in.
        CotaUtils.clearCotaData();
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        OucLog.info("COTA_OUC", "UpgradeCotaApk generateUpgradeInfo");
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.setType(17);
        // Type 17 with reboot type 0, matching factory code 17.
        upgradeInfo.setRebootType(0);
        return upgradeInfo;
    }
}
