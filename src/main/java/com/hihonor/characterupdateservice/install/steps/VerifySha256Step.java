/*
 * Checks every component with DorreNoUtils.isApkVerifyPass and fails the step with -9/-1 unless
 * all of them pass, which stops the chain before PmsInstallStep. On success it sends progress code
 * 9.
 */
package com.hihonor.characterupdateservice.install.steps;

import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.characterupdateservice.install.InstallStep;
import com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import model.UpdateInfo;

import java.util.List;

/**
 * Fourth install step (70): verifies the SHA-256 of all install-ready APKs.
 *
 * <p>Fails the entire batch if any component fails verification.
 */
public class VerifySha256Step extends InstallStep {

    @Override
    public StepResult performStep(UpdateInfo installUpdateInfo, InstallCallback callback) {
        List<BetaVersionInfo> componentList = installUpdateInfo.getItems();
        // Counts passes instead of stopping at the first failure, so the warning can log how many
        // passed. For an empty list 0 equals 0, so the check passes.
        long verifyPassNum = componentList.stream().filter(DorreNoUtils::isApkVerifyPass).count();
        if (verifyPassNum != componentList.size()) {
            LogUtil.logWarn("Character_OUC", "apk sha256 verify failed, success count: " + verifyPassNum);
            return StepResult.create(-9, -1,
                "apk sha256 verify failed");
        }

        callback.onResult(9, 0, "merge verify success");
        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        // 70 runs after DiffMergeStep (60) and before PmsInstallStep (80).
        return 70;
    }
}
