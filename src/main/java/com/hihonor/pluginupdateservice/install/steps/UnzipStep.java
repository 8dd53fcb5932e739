/*
 * Extracts each component's downloaded package into a directory named after its store path without
 * the extension, reporting progress 6 before and 7 after.
 */
package com.hihonor.pluginupdateservice.install.steps;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.installmodule.install.InstallErrorCode;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.install.PluginInstallPipeline;
import com.hihonor.pluginupdateservice.install.PluginInstallStep;

import java.util.List;

public class UnzipStep extends PluginInstallStep {

    // 解压步骤
    @Override
    public StepResult process(PluginUpdateParams installParameters,
            PluginInstallPipeline.InstallCallback cb) {
        cb.onProgress(6, 0, "start unzip");
        List<NewVersionPlugin> components = installParameters.getPlugins();
        for (NewVersionPlugin component : components) {
            // 解压安装包
            String zipPath = component.getStorePath();
            String unzipPath = VendorFileUtils.stripExtension(zipPath);
            // Full and incremental packages are both unzipped; DiffMergeStep later reads from the
            // same directory.
            InstallErrorCode unzipErrorCode = installer.unzipPluginPackage(zipPath, unzipPath);
            // Stops at the first failed unzip, with status -8 and the installer's code and info;
            // components after it are not unzipped.
            if (unzipErrorCode != InstallErrorCode.SUCCESS) {
                return StepResult.of(-8, unzipErrorCode.getCode(),
                        unzipErrorCode.getInfo());
            }
        }
        cb.onProgress(7, 0, "unzip success");
        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        return 50;
    }
}
