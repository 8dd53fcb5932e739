package com.hihonor.characterupdateservice.install.steps;

import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.characterupdateservice.install.InstallStep;
import com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback;
import com.hihonor.installmodule.install.InstallErrorCode;
import model.UpdateInfo;

import java.util.List;

/**
 * Second install step (50): extracts the downloaded archives next to their
 * store path.
 *
 * <p>Skips appmarket components. For each other component, calls
 * {@code installer.unzipPluginPackage} with the archive path and the path without extension.
 */
public class UnzipStep extends InstallStep {

    @Override
    public StepResult performStep(UpdateInfo installUpdateInfo, InstallCallback callback) {
        callback.onResult(6, 0, "start unzip");

        List<BetaVersionInfo> componentList = installUpdateInfo.getItems();
        for (BetaVersionInfo info : componentList) {
            // Appmarket components are skipped to match DiffMergeStep, which reads their storePath
            // directly.
            boolean isAppmarket = "appmarket".equals(info.getVersionName());
            if (isAppmarket) {
                // appmarket不需要解压
                continue;
            }

            String zipPath = info.getStorePath();
            // Extraction target is the archive path without extension, the same base DiffMergeStep
            // uses to find the diff and hash.
            String sdkParentPath = VendorFileUtils.stripExtension(zipPath);

            InstallErrorCode unzipResult = installer.unzipPluginPackage(zipPath, sdkParentPath);
            // The first failure stops the loop, so later components stay unextracted.
            if (unzipResult != InstallErrorCode.SUCCESS) {
                return StepResult.create(-7, unzipResult.getCode(), unzipResult.getInfo());
            }
        }

        // Progress codes 6 and 7 bracket this step.
        callback.onResult(7, 0, "unzip success");
        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        return 50;
    }
}
