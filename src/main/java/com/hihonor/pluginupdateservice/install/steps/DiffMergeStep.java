/*
 * Rebuilds full APKs for incremental plugins by merging a diff file from each unzipped package
 * onto the installed old APK. Full packages are skipped. Each incremental component that fails a
 * check or the merge adds one error segment and the loop continues, so every failure in a batch is
 * gathered into one message. Any error fails the step with status -9 and code -336; otherwise it
 * reports progress 8 and succeeds.
 */
package com.hihonor.pluginupdateservice.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.installmodule.install.InstallErrorCode;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.install.PluginInstallPipeline;
import com.hihonor.pluginupdateservice.install.PluginInstallStep;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import merge.MergeResult;

import java.util.List;

public class DiffMergeStep extends PluginInstallStep {

    // 差分合成，循环遍历插件进行差分合成，合成后返回结果
    private String buildDiffError(NewVersionPlugin component, String error) {
        // 记录插件安装失败
        PluginUpdateUtils2.recordInstallFailure(component);
        // Segments start with a bar, so two failures give text like "|a diff file not found|b old
        // app not exist".
        return "|" + component.getPluginName() + " " + error;
    }

    @Override
    public StepResult process(PluginUpdateParams installParameters,
            PluginInstallPipeline.InstallCallback cb) {
        StringBuilder errorBuilder = new StringBuilder();
        List<NewVersionPlugin> components = installParameters.getPlugins();
        for (NewVersionPlugin component : components) {
            // Only packageType "increment" needs merging; any other value, including null, is
            // treated as a full package.
            if (!"increment".equals(component.getPackageType())) {
                LogUtil.logInfo("Plugin_OUC", "full package");
                continue;
            }

            // The unzip directory is the store path without its extension, the same path UnzipStep
            // extracts into.
            String diffDirPath = VendorFileUtils.stripExtension(component.getStorePath());
            String diffPath = PluginUpdateUtils2.getDiffFilePath(diffDirPath)
                    .orElse("");
            if (TextUtils.isEmpty(diffPath)) {
                errorBuilder.append(buildDiffError(component, "diff file not found"));
                continue;
            }

            String realHash = PluginUpdateUtils2.getRealHashFromUnzip(diffDirPath)
                    .orElse("");
            if (TextUtils.isEmpty(realHash)) {
                errorBuilder.append(buildDiffError(component, "real hash not found"));
                continue;
            }

            // 判断安装路径，拿不到就从旧插件路径获取，仍拿不到则失败；是apk才进行合成，不是apk则失败
            String oldPath = component.getPluginInstallPath();
            if (!VendorFileUtils.existsFile(oldPath)) {
                // Falls back to the old plugin path, looked up by package and plugin name, when
                // the recorded install path has no file.
                oldPath = PluginUtils.getOldPluginPath(component.getPackageName(), component.getPluginName());
                if (!VendorFileUtils.existsFile(oldPath)) {
                    errorBuilder.append(buildDiffError(component, "old app not exist"));
                    continue;
                }
            }
            // The extension check ignores case, so "APK" also passes.
            if (!"apk".equalsIgnoreCase(VendorFileUtils.getFileExtension(oldPath))) {
                errorBuilder.append(buildDiffError(component, "old app not apk"));
                continue;
            }
            // 完成差分合成
            String unzipPath = PluginUpdateUtils2.getInstallApkPath(component)
                    .orElse("");
            // Writes the merged APK to the path that InstallRequestStep later reads through
            // getInstallApkPath; realHash is passed along with the diff.
            MergeResult mergeResult = installer.installModuleWithKey(diffPath, oldPath,
                    unzipPath, realHash);

            if (mergeResult.getCode() != InstallErrorCode.SUCCESS.getCode()) {
                errorBuilder.append(buildDiffError(component, mergeResult.getInfo()));
            }
        }

        String diffError = errorBuilder.toString();
        // An empty builder means no incremental component failed, which includes a batch made only
        // of full packages.
        if (!TextUtils.isEmpty(diffError)) {
            return StepResult.of(-9, -336,
                    diffError);
        } else {
            cb.onProgress(8, 0, "merge success");
            return StepResult.success();
        }
    }

    @Override
    protected int getPriority() {
        // Runs after unzip (50) and before signature verify (70).
        return 60;
    }
}
