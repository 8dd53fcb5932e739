package com.hihonor.characterupdateservice.install.steps;

import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.characterupdateservice.install.InstallStep;
import com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback;
import model.UpdateInfo;

import java.util.List;

/**
 * First install step (10): verifies that the downloaded files of all
 * components exist before the rest of the chain runs.
 *
 * <p>If any file is missing, the step fails immediately and no further steps
 * are attempted.
 */
public class DownloadCheckStep extends InstallStep {

    /**
     * Returns whether the component's downloaded file is missing.
     */
    private static boolean isZipMissing(BetaVersionInfo component) {
        // Only existence is checked, not size or content.
        return !VendorFileUtils.existsFile(component.getStorePath());
    }

    @Override
    public StepResult performStep(UpdateInfo installUpdateInfo, InstallCallback callback) {
        List<BetaVersionInfo> componentList = installUpdateInfo.getItems();
        long needCount = componentList.stream().filter(DownloadCheckStep::isZipMissing).count();
        // Fails the batch if even one file is missing; an empty batch passes.
        if (needCount > 0) {
            return StepResult.create(-10, -330,
                "download zip not exist");
        }

        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        return 10;
    }
}
