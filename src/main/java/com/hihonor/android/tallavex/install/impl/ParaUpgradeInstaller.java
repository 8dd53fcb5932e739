/*
 * Handles PARA upgrades with the base defaults for packages, clean-up and hooks. It widens the
 * allowance check with VeldaRoPolicy and bases readiness on night-update components. Result
 * notifications and completion both depend on the reboot type of the info, and the generated
 * reboot type depends on whether the night update needs a reboot.
 */
package com.hihonor.android.tallavex.install.impl;

import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.install.InstallPrecheck;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import app.para.policy.VeldaRoPolicy;

/**
 * PARA 升级流程执行器。
 */
public class ParaUpgradeInstaller extends BaseUpgradeInstaller {
    @Override
    public boolean isUpgradeAllowed() {
        // Allowed either under the base device-and-network check or when the policy reports auto
        // update, so a missing network alone does not block it.
        return super.isUpgradeAllowed() || VeldaRoPolicy.isAutoUpdateAvailable();
    }

    @Override
    public boolean isInstallReady(boolean isAutoInstall) {
        // isAutoInstall is ignored; readiness depends only on night-update components.
        return VeldaRoUtils.hasNightUpdateComponents();
    }

    @Override
    public void notifyUpgradeResult(UpgradeInfo upgradeInfo) {
        // Reboot type 0 maps status 6 to the success notice and 7 to the failure notice. Reboot
        // type 1 only reports failure on 7. Other reboot types are logged.
        if (upgradeInfo.getRebootType() == 0) {
            if (upgradeInfo.getStatus() == 6) {
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.INSTALL_SUCCESS);
            } else if (upgradeInfo.getStatus() == 7) {
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.INSTALL_FAIL);
            } else {
                OucLog.debug("PARA_OUC", "notifyUpgradeResult info.getStatus() = " + upgradeInfo.getStatus());
            }
        } else if (upgradeInfo.getRebootType() == 1) {
            if (upgradeInfo.getStatus() == 7) {
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.INSTALL_FAIL);
            }
        } else {
            OucLog.debug("PARA_OUC",
                "notifyUpgradeResult info.getRebootType() = " + upgradeInfo.getRebootType());
        }
    }

    @Override
    public long getInstallSpace(UpgradeInfo upgradeInfo) {
        if (isInstallFinished(upgradeInfo)) {
            return 0;
        }
        // Space is estimated from the components related to id 5.
        return InstallPrecheck.estimateNeededSpace(ParaInfoManager.getInstance().getComponentsByRelatedId(5));
    }

    @Override
    public boolean isInstallFinished(UpgradeInfo upgradeInfo) {
        // Example: reboot type 1 with status 7 is not finished, so getInstallSpace still returns
        // an estimate.
        if (upgradeInfo.getRebootType() == 0) {
            return upgradeInfo.getStatus() == 6
                || upgradeInfo.getStatus() == 7;
        }
        return upgradeInfo.getStatus() == 8;
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.setType(1);
        // Reboot type 1 when the night update needs a reboot, otherwise 0.
        if (VeldaRoUtils.isNightUpdateNeedReboot()) {
            upgradeInfo.setRebootType(1);
        } else {
            upgradeInfo.setRebootType(0);
        }
        return upgradeInfo;
    }

    @Override
    public int getPriority() {
        // Priority 100.
        return 100;
    }
}
