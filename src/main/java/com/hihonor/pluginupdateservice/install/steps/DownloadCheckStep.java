/*
 * First step of the chain: fails the batch with status -11 and code -330 if any component's
 * downloaded package file is missing at its store path.
 */
package com.hihonor.pluginupdateservice.install.steps;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.install.PluginInstallPipeline;
import com.hihonor.pluginupdateservice.install.PluginInstallStep;

public class DownloadCheckStep extends PluginInstallStep {

    // 下载校验逻辑，判断安装包是否存在
    private static boolean isStoreMissing(NewVersionPlugin item) {
        return !VendorFileUtils.existsFile(item.getStorePath());
    }

    @Override
    public StepResult process(PluginUpdateParams installParameters,
            PluginInstallPipeline.InstallCallback cb) {
        // 检查是否有下载失败
        long count = installParameters.getPlugins().stream()
                .filter(DownloadCheckStep::isStoreMissing)
                .count();
        // A single missing file among many is enough, since the count is only compared with zero.
        if (count > 0) {
            return StepResult.of(-11,
                    -330, "download zip not exist");
        }

        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        // Lowest priority, so this step runs only when no later step has been recorded for the
        // batch.
        return 10;
    }
}
