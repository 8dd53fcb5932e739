/*
 * Maps an update-type code to a new installer instance on every call. Several codes share one
 * class: 3 and 103 give COTA, 4, 100 and 105 give hot install, and 17 and 104 give COTA apps.
 */
package com.hihonor.android.tallavex.install.impl;

/**
 * 升级安装器工厂。
 */
public class UpgradeInstallerFactory {
    /**
     * 创建升级安装器。
     *
     * @param updateType 升级类型
     * @return 升级安装器
     */
    public static UpgradeInstaller createInstaller(int updateType) {
        switch (updateType) {
            case 1:
                return new ParaUpgradeInstaller();
            case 2:
                return new HotPatchUpgradeInstaller();
            case 3:
            // Code 103 shares the COTA installer with code 3.
            case 103:
                return new CotaUpgradeInstaller();
            case 4:
            case 100:
            case 105:
                return new HotInstallUpgradeInstaller();
            case 9:
                return new PriorityOverrideUpgradeInstaller();
            case 13:
                return new RestartUpgradeInstaller();
            case 15:
                return new RollbackUpgradeInstaller();
            case 17:
            case 104:
                return new UpgradeCotaApkInstaller();
            default:
                // Any unlisted code falls back to hot install; for example, code 0 gives the same
                // installer as code 4.
                return new HotInstallUpgradeInstaller();
        }
    }
}
