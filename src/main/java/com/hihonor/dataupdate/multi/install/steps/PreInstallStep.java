/*
 * Prepares the install target before the other steps. It fails with -330 when there are no
 * packages. Vendor installs need nothing more. Otherwise /data/res/ followed by the component type
 * must exist or be created.
 */
package com.hihonor.dataupdate.multi.install.steps;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.action.install.steps.ActionEndProgress;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;

import java.io.File;
import java.util.List;

/**
 * 预安装步骤
 */
public class PreInstallStep extends InstallStep {
    @Override
    public InstallStep.StepResult doAction(NewVersionComponent componentVersion,
                                           List<MultiVersionComponent> multiVersionComponents,
                                           InstallStepFactory.InstallCallback callback) {
        // An empty package list fails before installLocation is read.
        if (!SystemInfoUtils.isListNotEmpty(multiVersionComponents)) {
            return StepResult.of(-330, "");
        }
        boolean isVendorAndroid =
                Boolean.parseBoolean(componentVersion.getInstallLocation());
        LogUtil.logInfo("MULTI_RES_OUC", "res preinstall, isVendor:" + isVendorAndroid);
        if (isVendorAndroid) {
            return StepResult.success();
        }

        // A directory that already exists is accepted as is; modes and group are set only when
        // this step creates it.
        File file = new File("/data/res/" + componentVersion.getType());
        boolean exists = file.exists();
        if (!exists) {
            boolean mkdirs = file.mkdirs();
            // If mkdirs fails, or applying the modes and cache group recursively fails, exists
            // stays false and the step returns -330.
            if (mkdirs) {
                // 775/664
                exists = VendorFileUtils.setModeOwnerAndGroupRecursive(file, 0775, 0664, -1, VendorFileUtils.CACHE_GID);
            }
        }
        if (!exists) {
            return StepResult.of(-330, "");
        }
        return StepResult.success();
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        return ActionEndProgress.PRE_INSTALL.getValue();
    }

    @Override
    protected int getCurrentStep() {
        return 10;
    }
}
