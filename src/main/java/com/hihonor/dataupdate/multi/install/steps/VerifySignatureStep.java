/*
 * Checks the signature of every package file through the native bridge, in parallel. The step
 * fails with -332 if any check does not return 0.
 */
package com.hihonor.dataupdate.multi.install.steps;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.dataupdate.action.install.steps.ActionEndProgress;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;

import java.util.List;

/**
 * 验证签名
 */
public class VerifySignatureStep extends InstallStep {
    /**
     * Any nonzero native result counts as a failure; the raw value is logged for each package.
     */
    private static boolean verifySignature(MultiVersionComponent multiVersionComponent) {
        int res = TallaVexNativeBridge.verifySignature(multiVersionComponent.getStorePath());
        LogUtil.logInfo("MULTI_RES_OUC", "verify, verifySignature: " + res);
        return res == 0;
    }

    @Override
    public InstallStep.StepResult doAction(NewVersionComponent componentVersion,
                                           List<MultiVersionComponent> multiVersionComponents,
                                           InstallStepFactory.InstallCallback callback) {
        LogUtil.logInfo("MULTI_RES_OUC", "verify package signature");
        // allMatch stops at the first failure, so the remaining packages may go unchecked; an
        // empty list passes.
        if (multiVersionComponents.parallelStream().allMatch(VerifySignatureStep::verifySignature)) {
            return StepResult.success();
        }
        return StepResult.of(-332, "");
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        return ActionEndProgress.VERIFY_SIGN.getValue();
    }

    @Override
    protected int getCurrentStep() {
        // Progress value 30 places this after authorization (20) and before version verification
        // (40).
        return 30;
    }
}
