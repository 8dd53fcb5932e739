/*
 * Handles rollback: allowed only when auto download is enabled and ready only when a rollback
 * version exists. Other steps use the base defaults; the generated info has type 15 and reboot
 * type 1.
 */
package com.hihonor.android.tallavex.install.impl;

import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.para.rollback.ParaRollbackHelper;

import app.para.policy.VeldaRoPolicy;

/**
 * 回滚升级流程执行器。
 */
public class RollbackUpgradeInstaller extends BaseUpgradeInstaller {
    @Override
    public boolean isUpgradeAllowed() {
        return VeldaRoPolicy.isAutoDownloadEnabled();
    }

    @Override
    public boolean isInstallReady(boolean isAutoInstall) {
        // isAutoInstall is ignored.
        return ParaRollbackHelper.checkRollbackVersionExists();
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.setType(15);
        upgradeInfo.setRebootType(1);
        return upgradeInfo;
    }

    @Override
    public int getPriority() {
        // 50, the lowest priority among the shown installers.
        return 50;
    }
}
