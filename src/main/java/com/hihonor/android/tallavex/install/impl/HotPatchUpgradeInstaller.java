/*
 * Handles hot-patch installs. It reuses the hot-install readiness, package list, package
 * existence, space, failure and success handling, while changing result notification, the
 * completion rule and the generated info. Its completion rule of status 6 or 7 also changes how
 * the inherited existence and space checks treat a finished install.
 */
package com.hihonor.android.tallavex.install.impl;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchNotifier;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 热补丁升级流程执行器。
 */
public class HotPatchUpgradeInstaller extends HotInstallUpgradeInstaller {
    @Override
    public void notifyUpgradeResult(@NonNull UpgradeInfo upgradeInfo) {
        // The flag is set before any status check, so it is set for every status, including
        // unrecognised ones.
        HotPatchUtil.setFlag(true);
        // Status 6 shows notification kind 1 and status 7 shows kind 2; any other status is only
        // logged.
        if (upgradeInfo.getStatus() == 6) {
            HotPatchNotifier.showInstallNotification(TallaVexApplication.getInstance(), 1);
        } else if (upgradeInfo.getStatus() == 7) {
            HotPatchNotifier.showInstallNotification(TallaVexApplication.getInstance(), 2);
        } else {
            OucLog.debug("HO_OUC", "notifyUpgradeResult info.getStatus() = " + upgradeInfo.getStatus());
        }
    }

    @Override
    public boolean isInstallFinished(@NonNull UpgradeInfo upgradeInfo) {
        // Replaces the parent's status-8 rule. Example: status 6 makes the inherited
        // getInstallSpace return 0.
        return upgradeInfo.getStatus() == 6
            || upgradeInfo.getStatus() == 7;
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.setType(2);
        upgradeInfo.setRebootType(0);
        return upgradeInfo;
    }

    @Override
    public int getPriority() {
        // Priority 200, between the PARA (100) and COTA (300) installers.
        return 200;
    }
}
