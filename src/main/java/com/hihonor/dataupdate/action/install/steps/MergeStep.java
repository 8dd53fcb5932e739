/*
 * Applies an incremental package by merging it against the currently installed version, while
 * reporting progress up to its stage target. Full packages need no merge and pass through with
 * success. When a vendor install's current directory is the read-only preset directory, the preset
 * tree is first copied into a writable vendor temp directory. The merge then runs on that copy,
 * and the copy is deleted afterwards. Copy progress and merge progress share the step's progress
 * range. The copy is given its share first, and the merge ratio is computed afterwards from what
 * is left.
 */
package com.hihonor.dataupdate.action.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.utils.DirCopyUtils;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.installmodule.install.InstallErrorCode;
import merge.MergeResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 差分合并
 */

public class MergeStep extends InstallStep {
    private static final String TEMP_DIR_PREFIX = "CopyTemp_";
    /**
     * The copy's share of the range ends this many points below the step target, which leaves room
     * for the merge.
     */
    private static final int PROGRESS_BASE = 20;

    /**
     * Copies the preset directory into tmpDir synchronously. Each copy percentage is converted by
     * reportProgressDelta into the absolute points it adds. The copy's share ends 20 points below
     * the step target.
     */
    private boolean copyPresetVersion(NewVersionComponent componentBean, String tmpDir,
                                      InstallChainFactory.InstallCallback chain) {
        int startProgress = getProgress();
        int stageProgress = getStepProgress(componentBean) - PROGRESS_BASE - getProgress();
        return new DirCopyUtils().syncCopyDir(componentBean.getPresetDir(), tmpDir,
                progress -> reportProgressDelta(stageProgress, startProgress, chain, progress));
    }

    /**
     * Builds the per-item temp directory under the vendor resource tree, from the component type
     * and item id, with a trailing slash.
     */
    private String getTempDir(NewVersionComponent componentBean) {
        return "/data/vendor/res/" + componentBean.getType() + "/" + TEMP_DIR_PREFIX + componentBean.getItemId() + "/";
    }

    /**
     * Adds progress only once the scaled gain since the last reported percent reaches one whole
     * point. For example, with a ratio of 0.3, moving from 0 to 5 percent gives 1.5, which adds 1
     * and stores 5. Moving to 7 gives 0.6, which is skipped. Moving to 9 gives 1.2, which adds 1.
     * Any fraction below one point is dropped.
     */
    private void reportMergeProgress(AtomicInteger lastProgress, float mergeRatio,
                                     InstallChainFactory.InstallCallback chain, int mergePercent) {
        float delta = (mergePercent - lastProgress.get()) * mergeRatio;
        if (delta < 1) {
            return;
        }
        lastProgress.set(mergePercent);
        addProgress(chain, (int) delta);
    }

    /**
     * Maps a copy percentage onto absolute progress. It computes stage × percent/100 +
     * startProgress and adds only the gap above the current progress, so the reported value never
     * goes backwards. For example, with target 70 and progress 20 at the start, the stage is 30.
     * At 50 percent copied this gives 15 + 20 = 35, so 15 is added if progress is still 20.
     */
    private void reportProgressDelta(int stageProgress, int startProgress, InstallChainFactory.InstallCallback chain,
                                     int progress) {
        BigDecimal bigDecimal = new BigDecimal(stageProgress);
        BigDecimal decimal = new BigDecimal(progress).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        int deltaProgress = (int) (bigDecimal.multiply(decimal).floatValue() + startProgress - getProgress());
        if (deltaProgress > 0) {
            addProgress(chain, deltaProgress);
        }
    }

    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        String srcPath = version.getStorePath();
        if (!FileUtils.existsFile(srcPath)) {
            return StepResult.of(-330, "merge error, zip file not exist");
        }
        String callerTarget = ResourceUpdateUtils.getCurrentInstallDir(version);
        boolean isVendor = Boolean.parseBoolean(version.getInstallLocation());
        // A leftover temp copy for this item is removed on every vendor install before any later
        // check can return.
        if (isVendor) {
            TallaVexNativeBridge.removeVendorDir(getTempDir(version));
        }
        // Full packages pass through here; for them UnzipStep already reports up to the merge
        // target.
        if (!ResourceUpdateUtils.isIncrementPackage(srcPath)) {
            return StepResult.success();
        }
        String encryptDir = ResourceUpdateUtils.getVersionDirPath(version, true).orElse(null);
        String originFileDir = ResourceUpdateUtils.getTempPathOrDefault(true, version.getStorePath(), encryptDir);
        // A copy is needed only when the current install directory is the preset directory itself.
        boolean needCopy = TextUtils.equals(callerTarget, version.getPresetDir());
        
        // 预置版本只读, 需要拷贝至可写目录进行合并操作
        if (isVendor && needCopy) {
            callerTarget = getTempDir(version);
            if (!copyPresetVersion(version, callerTarget, chain)) {
                // A partial copy is removed before the -337 failure is returned.
                TallaVexNativeBridge.removeVendorDir(callerTarget);
                return StepResult.of(-337, "preset version copy fail");
            }
        }

        // The ratio is computed after the copy, so it covers only the points left up to the
        // target. For example, with target 70 and progress 52 the ratio is 0.18.
        float mergeScale = new BigDecimal(getStepProgress(version) - getProgress())
                .divide(new BigDecimal(100), 4, RoundingMode.HALF_UP).floatValue();
        AtomicInteger lastProgress = new AtomicInteger();
        MergeResult mergeResult = installFacade.installModule(originFileDir, callerTarget, encryptDir, isVendor,
                progress -> reportMergeProgress(lastProgress, mergeScale, chain, progress));

        // 删除预置版本的临时拷贝目录
        if (isVendor && needCopy) {
            // The temp copy is removed whatever the merge result, before the result is inspected.
            TallaVexNativeBridge.removeVendorDir(callerTarget);
        }

        // 错误码为合并出错, 且预置版本已更新时
        boolean isMergeError = mergeResult.getCode() == InstallErrorCode.DIFF_MERGE_ERROR.getCode()
                || mergeResult.getCode() == InstallErrorCode.DIFF_MERGE_SYSTEM_ERROR.getCode();
        // A merge failure that worked from the preset copy is reported as -341 when the preset
        // version is found to have changed. Any other result passes through with its own code and
        // info.
        if (isMergeError && needCopy &&
            ResourceUpdateUtils.isPresetVersionUpdated(version.getPresetDir(), version.getCurrentVersion(), isVendor)) {
            return StepResult.of(-341, "preset version updated");
        }
        return StepResult.of(mergeResult.getCode(), mergeResult.getInfo());
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        // For the isOucProcess caller the step ends at 70, leaving room for later stages; for
        // other callers it ends at 99.
        if (ResourceUpdateUtils.isOucProcess(version.getCallProcessName())) {
            return ActionEndProgress.MERGE.getValue();
        } else {
            return ActionEndProgress.MERGE_UN_CYCLE_CALL.getValue();
        }
    }

    @Override
    protected int getStartStep() {
        return 60;
    }
}
