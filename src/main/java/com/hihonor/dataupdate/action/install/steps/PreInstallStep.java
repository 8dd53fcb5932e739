/*
 * Prepares for installation. It fails with -330 when the downloaded package is missing. For
 * non-vendor installs it also ensures that the data directory for the component type exists with
 * its permissions set.
 */
package com.hihonor.dataupdate.action.install.steps;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;

import java.io.File;

/**
 * 安装前置步骤
 */

public class PreInstallStep extends InstallStep {
    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        if (!FileUtils.existsFile(version.getStorePath())) {
            return StepResult.of(-330, "");
        }
        boolean isVendor = Boolean.parseBoolean(version.getInstallLocation());
        LogUtil.logInfo("HnUpdateService", "res preinstall, isVendor:" + isVendor);
        // Vendor installs need no data directory, so they succeed here.
        if (isVendor) {
            return StepResult.success();
        }
        File resDataInstallDir = new File("/data/res/" + version.getType());
        // An existing directory is accepted as is. A new one must be created and must then get
        // modes 0775 and 0664 with group CACHE_GID; if either part fails, the step fails with
        // -330.
        if (!resDataInstallDir.exists() &&
            (!resDataInstallDir.mkdirs() || !FileUtils
                    .setModeOwnerAndGroupRecursive(resDataInstallDir, 0775, 0664, -1, FileUtils.CACHE_GID))) {
            return StepResult.of(-330, "");
        }
        return StepResult.success();
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        return ActionEndProgress.PRE_INSTALL.getValue();
    }

    @Override
    protected int getStartStep() {
        return 10;
    }
}
