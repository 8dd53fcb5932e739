/*
 * Checks the package against the server update through installFacade.verifyAuth with the fixed
 * "resource" type, and fails with -333 when that check returns false.
 */
package com.hihonor.dataupdate.action.install.steps;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;

/**
 * 校验后台更新与本地版本
 */

public class VerifyVersionStep extends InstallStep {
    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        // The check receives only the package path and the type string, no other component data.
        return installFacade.verifyAuth(version.getStorePath(), "resource") ?
                StepResult.success() :
                StepResult.of(-333, "");
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        return ActionEndProgress.VERIFY_VERSION.getValue();
    }

    @Override
    protected int getStartStep() {
        return 40;
    }
}
