/*
 * Asks the install facade to verify every package file, in parallel, with the fixed tag
 * "resource". The step fails with -333 if any package is rejected.
 */
package com.hihonor.dataupdate.multi.install.steps;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.dataupdate.action.install.steps.ActionEndProgress;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;

import java.util.List;

/**
 * 验证版本
 */
public class VerifyVersionStep extends InstallStep {
    /**
     * Each package is checked by its stored file path, and the facade's verdict is returned
     * unchanged.
     */
    private static boolean isResourceValid(MultiVersionComponent multiVersionComponent) {
        return installFacade.verifyAuth(multiVersionComponent.getStorePath(),
                "resource");
    }

    @Override
    public InstallStep.StepResult doAction(NewVersionComponent componentVersion,
                                           List<MultiVersionComponent> multiVersionComponents,
                                           InstallStepFactory.InstallCallback callback) {
        // An empty package list passes because allMatch is true on an empty stream; the first
        // rejection ends the check.
        if (multiVersionComponents.parallelStream().allMatch(VerifyVersionStep::isResourceValid)) {
            return StepResult.success();
        } else {
            return StepResult.of(-333, "");
        }
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        return ActionEndProgress.VERIFY_VERSION.getValue();
    }

    @Override
    protected int getCurrentStep() {
        return 40;
    }
}
