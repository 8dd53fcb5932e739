/*
 * Handles the restart step. It is allowed when either the auto-download or the install policy is
 * active, and notifyRestart shows a restart notice only in the opposite case. Other steps use the
 * base defaults.
 */
package com.hihonor.android.tallavex.install.impl;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;

import app.para.policy.VeldaRoPolicy;

/**
 * 重启升级流程执行器。
 */
public class RestartUpgradeInstaller extends BaseUpgradeInstaller {
    @Override
    public boolean isUpgradeAllowed() {
        return VeldaRoPolicy.isAutoDownloadEnabled() || VeldaRoPolicy.isInstallPolicyActive();
    }

    @Override
    public void notifyRestart() {
        // The notice appears only when neither policy flag is set, a reboot is still needed and a
        // cold reboot is ready.
        if (!isUpgradeAllowed() && !VeldaRoUtils.isNoRebootNeeded() && VeldaRoUtils.isColdRebootReady()) {
            ParaNotifier.getInstance().showNotify(TallaVexApplication.getInstance(), NotifyConstant.NotifyType.RESTART);
        }
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        // Type 13 matches the factory code for this installer.
        upgradeInfo.setType(13);
        upgradeInfo.setRebootType(1);
        return upgradeInfo;
    }

    @Override
    public int getPriority() {
        // 1100, the highest priority among the shown installers.
        return 1_100;
    }
}
