/*
 * Turns delta packages into full APKs between unzip and verification. For each component whose
 * package type is "increment", it resolves the diff file, the real hash and an existing old APK,
 * then merges them into the path from DorreNoUtils.getInstallApkPath; other package types are
 * skipped. A failure for one component is appended to a shared error buffer and the loop moves on,
 * so every component is tried. Any recorded error makes the step return -8/-336 with the joined
 * text; otherwise it sends progress code 8 and succeeds.
 */
package com.hihonor.characterupdateservice.install.steps;

import android.text.TextUtils;

import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.characterupdateservice.install.InstallStep;
import com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.characterupdateservice.utils.DiffMerger;
import com.hihonor.installmodule.install.InstallErrorCode;
import merge.MergeResult;
import model.UpdateInfo;

import java.util.List;

/**
 * Third install step (60): merges delta differential files into
 * full installable APKs.
 *
 * <p>For each {@code increment} component: resolves diff file, real hash, old APK
 * and target path, then runs the merge.
 *
 * <p>Full packages are skipped (no merge needed).
 */
public class DiffMergeStep extends InstallStep {

    /**
     * Dispatches to the appropriate diff-merge implementation.
     * AppMarket uses {@link DiffMerger} directly; other components use the shared installer.
     */
    private MergeResult mergeDiff(boolean isAppMarket, String diffFile, String oldFile, String tempFile, String realHashCode) {
        // The int code from DiffMerger is mapped onto a MergeResult so that both branches are
        // checked the same way in performStep; any nonzero code becomes DIFF_MERGE_ERROR, so its
        // specific value is not passed on.
        if (isAppMarket) {
            int mergeCode = DiffMerger.getInstance().merge(oldFile, diffFile, tempFile, realHashCode);
            if (mergeCode == 0) {
                return InstallErrorCode.SUCCESS.getValue();
            }

            return InstallErrorCode.DIFF_MERGE_ERROR.getValue();
        }

        return installer.installModuleWithKey(diffFile, oldFile, tempFile, realHashCode);
    }

    /**
     * UnzipStep skips "appmarket" components, so their store path is the diff itself. Others
     * search the directory named by the store path without its extension, e.g. "/x/pkg.zip" gives
     * "/x/pkg". Returns "" when nothing is found, which performStep reports as an error.
     */
    private String resolveDiffPath(BetaVersionInfo info) {
        // appmarket的包直接获取 storePath 即可，其他包需要 unzip下
        if ("appmarket".equals(info.getVersionName())) {
            return info.getStorePath();
        }

        String filePathCut = VendorFileUtils.stripExtension(info.getStorePath());
        return PluginUtils.getDiffFilePathFromUnzip(filePathCut).orElse("");
    }

    /**
     * On failure this method appends its own message to errDetail and returns "", so the caller
     * only checks for empty and must not add a second message. The extension check ignores case,
     * so ".APK" passes.
     */
    private String resolveOldApkPath(BetaVersionInfo info, StringBuilder errDetail) {
        String oldPath = info.getPluginInstallPath();
        boolean isOldExist = VendorFileUtils.existsFile(oldPath);
        if (!isOldExist) {
            // Fall back to the old plugin location.
            oldPath = PluginUtils.getOldPluginPath(info.getPackageName(), info.getPluginName());
            isOldExist = VendorFileUtils.existsFile(oldPath);
            if (!isOldExist) {
                String detail = buildErrorMessage(info, "old app not exist");
                errDetail.append(detail);
                return "";
            }
        }

        String extension = VendorFileUtils.getFileExtension(oldPath);
        if (!"apk".equalsIgnoreCase(extension)) {
            String detail = buildErrorMessage(info, "old app not apk");
            errDetail.append(detail);
            return "";
        }

        return oldPath;
    }

    /**
     * For "appmarket" the hash is read from the region field; for the others it comes from the
     * unzipped directory. "" means not found.
     */
    private String resolveRealHash(BetaVersionInfo info) {
        if ("appmarket".equals(info.getVersionName())) {
            return info.getRegion();
        }

        String filePathCut = VendorFileUtils.stripExtension(info.getStorePath());
        return PluginUtils.getRealHashFromUnzip(filePathCut).orElse("");
    }

    /**
     * Each call also records an install failure for the component, so every error entry matches
     * one recorded failure. Entries start with "|", e.g. "|id1 diff file not found|id2 old app not
     * exist".
     */
    private String buildErrorMessage(BetaVersionInfo info, String message) {
        DorreNoUtils.recordInstallFailure(info);
        String componentId = "appmarket".equals(info.getVersionName()) ? info.getVersionId() : info.getItemId();
        return "|" + componentId + " " + message;
    }

    @Override
    public StepResult performStep(UpdateInfo installUpdateInfo, InstallCallback callback) {
        // Collects failures from all components; whether it is empty at the end decides the step
        // result.
        StringBuilder errDetail = new StringBuilder();

        List<BetaVersionInfo> componentList = installUpdateInfo.getItems();
        for (BetaVersionInfo info : componentList) {
            boolean isIncrement = "increment".equals(info.getPackageType());
            if (!isIncrement) {
                // 全量包直接跳过
                LogUtil.logInfo("Character_OUC", "full package");
                continue;
            }

            // 获取diff文件路径。appmaket用storePath，其他用 storePath unzip后的路径
            String diffFile = resolveDiffPath(info);
            if (TextUtils.isEmpty(diffFile)) {
                String detail = buildErrorMessage(info, "diff file not found");
                errDetail.append(detail);
                continue;
            }

            // real hash code
            String realHashCode = resolveRealHash(info);
            if (TextUtils.isEmpty(realHashCode)) {
                String detail = buildErrorMessage(info, "real hash not found");
                errDetail.append(detail);
                continue;
            }

            // old apk: plugin install path, otherwise the old plugin location
            String oldFile = resolveOldApkPath(info, errDetail);
            if (TextUtils.isEmpty(oldFile)) {
                continue;
            }

            // newapk merge后存放路径
            String tempFile = DorreNoUtils.getInstallApkPath(info).orElse("");

            // 执行合并
            boolean isAppMarket = "appmarket".equals(info.getVersionName());
            MergeResult mergeResult = mergeDiff(isAppMarket, diffFile, oldFile, tempFile, realHashCode);
            // A failed merge does not stop the loop; the remaining components are still merged.
            if (mergeResult.getCode() != InstallErrorCode.SUCCESS.getCode()) {
                String detail = buildErrorMessage(info, mergeResult.getInfo());
                errDetail.append(detail);
                // 合并失败，不影响其他包
            }
        }

        // 有合并异常，直接返回失败
        String detail = errDetail.toString();
        // One failed component fails the whole step, and InstallStep then stops the chain and sets
        // state 302.
        if (!TextUtils.isEmpty(detail)) {
            return StepResult.create(-8, -336, detail);
        }

        // Code 8 is positive, so InstallTask treats it as progress and keeps the task running.
        callback.onResult(8, 0, "merge success");
        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        // 60 runs after UnzipStep (50) and before VerifySha256Step (70); if the batch's recorded
        // install step is above 60, this work is skipped.
        return 60;
    }
}
