/*
 * Supplies default behaviour that each concrete installer inherits and partly overrides. An
 * upgrade is allowed only when the device is ready and a network is available. An install counts
 * as finished when its status is 6 or 7. Readiness and package checks return true, the package
 * list is null, the required space is 0, and the lifecycle hooks do nothing. The class leaves
 * getPriority unimplemented, so every subclass must provide it.
 */
package com.hihonor.android.tallavex.install.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.install.info.NewVersionInfo;
import com.hihonor.android.tallavex.install.info.UpgradeInfo;
import com.hihonor.android.tallavex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级安装器的默认空实现基类。
 */
public abstract class BaseUpgradeInstaller implements UpgradeInstaller {
    /**
     * Read once per instance from the application singleton; subclasses use it for file, database,
     * settings and activity-launch calls.
     */
    protected Context context = TallaVexApplication.getInstance();

    @Override
    public boolean isUpgradeAllowed() {
        return CommonUtils.isDeviceReady(context) && CommonUtils.isNetworkAvailable(context);
    }

    @Override
    public boolean isInstallFinished(UpgradeInfo upgradeInfo) {
        // upgradeInfo must not be null, because its status is read with no guard.
        return upgradeInfo.getStatus() == 6
            || upgradeInfo.getStatus() == 7;
    }

    @Override
    public UpgradeInfo generateUpgradeInfo() {
        return new UpgradeInfo();
    }

    @Override
    public boolean isInstallReady(boolean isAutoInstall) {
        return true;
    }

    @Override
    @Nullable
    public ArrayList<String> getInstallPackages(List<NewVersionInfo> list) {
        // Returns null rather than an empty list, as the annotation says, so callers must check
        // for null before iterating.
        return null;
    }

    @Override
    public void clearBeforeInstall() {
    }

    @Override
    public boolean isUpdatePackageExist(UpgradeInfo upgradeInfo) {
        return true;
    }

    @Override
    public void prepareInstall() {
    }

    @Override
    public void notifyBeforeInstall() {
    }

    @Override
    public void notifyRestart() {
    }

    @Override
    public void notifyUpgradeResult(UpgradeInfo upgradeInfo) {
    }

    @Override
    public long getInstallSpace(UpgradeInfo upgradeInfo) {
        return 0;
    }

    @Override
    public void onInstallFail(UpgradeInfo upgradeInfo) {
    }

    @Override
    public void onInstallSuccess() {
    }

    @Override
    public int getExecutePriority() {
        // Default execute priority; the hot-install and COTA installers override it with 100 and
        // 200.
        return 300;
    }
}
