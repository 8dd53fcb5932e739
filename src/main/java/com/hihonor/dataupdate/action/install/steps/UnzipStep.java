/*
 * Unpacks the downloaded package and scales unzip progress into the step's share of the overall
 * progress. An incremental package goes to a temporary path, where MergeStep later reads it. Full
 * packages are unpacked toward the encrypted install directory. Unpacking into the vendor area
 * happens only for full packages whose install location is vendor. The unzip result code and info
 * are returned unchanged.
 */
package com.hihonor.dataupdate.action.install.steps;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.installmodule.install.InstallErrorCode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 解压缩动作
 */

public class UnzipStep extends InstallStep {
    /**
     * Adds progress only after the scaled gain reaches one whole point, and then stores the new
     * percent. For example, with a ratio of 0.16, going from 0 to 6 percent gives 0.96 and is
     * skipped. Reaching 7 percent gives 1.12, which adds 1.
     */
    private void reportUnzipProgress(AtomicInteger lastProgress, float unzipRatio,
                                     InstallChainFactory.InstallCallback chain, int unzipPercent) {
        float delta = (unzipPercent - lastProgress.get()) * unzipRatio;
        if (delta < 1) {
            return;
        }
        lastProgress.set(unzipPercent);
        addProgress(chain, (int) delta);
    }

    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        String srcPath = version.getStorePath();
        if (!FileUtils.existsFile(srcPath)) {
            return StepResult.of(-330,
                    "unzip error, zip file not exist");
        }
        // Whether the package is incremental decides both the destination path and the progress
        // target.
        boolean isIncremental = ResourceUpdateUtils.isIncrementPackage(srcPath);
        String encryptInstallDir = ResourceUpdateUtils.getVersionDirPath(version, true).orElse(null);
        // Deletes the component's install temp file before unpacking begins.
        FileUtils.deleteFile(version.getInstallTempFilePath());
        String dstPath = ResourceUpdateUtils
                .getTempPathOrDefault(isIncremental, version.getStorePath(), encryptInstallDir);
        // For example, an incremental package for the isOucProcess caller has target 20; at
        // progress 4 the ratio is 0.16.
        float unzipRatio = new BigDecimal(getStepProgress(version) - getProgress())
                .divide(new BigDecimal(100), 4, RoundingMode.HALF_UP).floatValue();
        AtomicInteger lastProgress = new AtomicInteger();
        // Incremental packages are never unpacked into the vendor area; only their later merge
        // output is written to the vendor install.
        boolean unzipInVendor = Boolean.parseBoolean(version.getInstallLocation()) && !isIncremental;
        InstallErrorCode unzipResult = installFacade.unzipDataPackage(srcPath, dstPath, unzipInVendor,
                progress -> reportUnzipProgress(lastProgress, unzipRatio, chain, progress));
        return StepResult.of(unzipResult.getCode(), unzipResult.getInfo());
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        // Incremental packages stop at 20 for the isOucProcess caller and at 30 otherwise. Full
        // packages skip the merge and go straight to 70 or 99.
        if (ResourceUpdateUtils.isIncrementPackage(version.getStorePath())) {
            if (ResourceUpdateUtils.isOucProcess(version.getCallProcessName())) {
                return ActionEndProgress.UNZIP.getValue();
            } else {
                return ActionEndProgress.UNZIP_UN_CYCLE_CALL.getValue();
            }
        } else {
            if (ResourceUpdateUtils.isOucProcess(version.getCallProcessName())) {
                return ActionEndProgress.MERGE.getValue();
            } else {
                return ActionEndProgress.MERGE_UN_CYCLE_CALL.getValue();
            }
        }

    }

    @Override
    protected int getStartStep() {
        return 50;
    }
}
