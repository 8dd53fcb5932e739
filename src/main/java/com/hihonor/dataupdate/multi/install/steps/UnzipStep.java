/*
 * Unpacks every downloaded package of a component into its source version directory in parallel
 * and reports progress as it goes. It fails with -330 when any package file is missing or the
 * directory cannot be resolved. It fails with -1 unless every package unpacks successfully. Each
 * package gets an equal share of the span between the current progress and this step's target.
 */
package com.hihonor.dataupdate.multi.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.action.install.steps.ActionEndProgress;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.installmodule.install.InstallErrorCode;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UnzipStep extends InstallStep {
    private static boolean isZipFileExist(MultiVersionComponent multiVersionComponent) {
        return VendorFileUtils.existsFile(multiVersionComponent.getStorePath());
    }

    /**
     * Sends only the growth since the last sent value, scaled by ratio, and only once that reaches
     * 1. Smaller changes stay pending because the stored value is not updated. Example: ratio
     * 0.15, last 0 and progress 5 give 0.75, so nothing is sent; progress 7 gives 1.05, sends 1
     * and stores 7.
     */
    private void updateProgress(AtomicInteger atomicInteger, float ratio, InstallStepFactory.InstallCallback callback, int progress) {
        int value = atomicInteger.get();
        float progressLocal = (progress - value) * ratio;
        if (progressLocal < 1) { // 如果小于说明进度没有变化
            return;
        }
        atomicInteger.set(progress);
        reportProgress(callback, (int) progressLocal);
    }

    private void unzipOne(String versionPath, boolean isVendor, float ratio, InstallStepFactory.InstallCallback callback, AtomicInteger[] result, MultiVersionComponent componentVersion) {
        // Each package keeps its own last progress, so the parallel unzips do not mix their
        // counts.
        AtomicInteger lastProgress = new AtomicInteger();
        VendorFileUtils.deleteFile(componentVersion.getInstallTempPath());
        String srcPath = componentVersion.getStorePath();
        String fileName = componentVersion.getFileName();
        // Strips the extension to name the subfolder, e.g. res.zip gives res. A name without a dot
        // makes lastIndexOf return -1, and then substring throws.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        String dstPath = ResourceUpdateUtils.getTempPathOrDefault(false, srcPath, versionPath + File.separator + fileName);
        InstallErrorCode code = installFacade.unzipDataPackage(srcPath, dstPath, isVendor, (progress -> this.updateProgress(lastProgress, ratio, callback, progress)));
        if (code == InstallErrorCode.SUCCESS) {
            // result[0] counts successes and result[1] failures; they are atomic because unzipOne
            // runs on parallel stream threads.
            result[0].incrementAndGet();
        } else {
            result[1].incrementAndGet();
        }
    }

    @Override
    public InstallStep.StepResult doAction(NewVersionComponent componentVersion,
                                           List<MultiVersionComponent> multiVersionComponents,
                                           InstallStepFactory.InstallCallback callback) {
        if (multiVersionComponents.stream().allMatch(UnzipStep::isZipFileExist)) {
            String versionPath = ResourceUpdateUtils.getVersionDirPath(componentVersion, true).orElse(null);
            if (TextUtils.isEmpty(versionPath)) {
                return StepResult.of(-330, "unzip error, targetInstallDir is null");
            }

            int size = multiVersionComponents.size();
            BigDecimal decimal = new BigDecimal(getTargetStep(componentVersion) - getProgress());
            // Ratio maps each package's 0–100 progress onto its share of the remaining span,
            // rounded to four decimals. Example: a target of 50, current progress 30 and two
            // packages give 20 / 200 = 0.1.
            float ratio = decimal.divide(new BigDecimal(size * 100), 4, RoundingMode.HALF_UP).floatValue();
            AtomicInteger[] statistics = new AtomicInteger[]{new AtomicInteger(), new AtomicInteger()};
            boolean isVendor = Boolean.parseBoolean(componentVersion.getInstallLocation());
            multiVersionComponents.parallelStream()
                    .forEach((multiVersionComponent -> unzipOne(versionPath, isVendor, ratio, callback, statistics, multiVersionComponent)));
            if (statistics[0].get() == size) {
                return StepResult.success();
            } else {
                return StepResult.of(-1, "unZip error");
            }
        }
        return StepResult.of(-330, "unzip error, zip file not exist");
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        return ActionEndProgress.MERGE_UN_CYCLE_CALL.getValue();
    }

    @Override
    protected int getCurrentStep() {
        return 50;
    }
}
