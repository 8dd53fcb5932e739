/*
 * Checks the downloaded package's signature with TallaVexNativeBridge and fails the install with
 * -332 unless the check returns 0.
 */
package com.hihonor.dataupdate.action.install.steps;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;

/**
 * 签名验证
 */

public class VerifySignStep extends InstallStep {
    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        LogUtil.logInfo("HnUpdateService", "verify package signature");
        int verifySignature = TallaVexNativeBridge.verifySignature(version.getStorePath());
        LogUtil.logInfo("HnUpdateService", "verify, verifySignature: " + verifySignature);
        // Only 0 counts as a valid signature; every other value gives the same error with empty
        // info.
        return verifySignature == 0 ?
                StepResult.success() :
                StepResult.of(-332,
                        "");
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        return ActionEndProgress.VERIFY_SIGN.getValue();
    }

    @Override
    protected int getStartStep() {
        return 30;
    }
}
