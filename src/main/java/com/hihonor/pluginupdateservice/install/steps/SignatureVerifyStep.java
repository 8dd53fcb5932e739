/*
 * Checks each plugin APK with isApkVerifyPass and fails the batch with status -10 when any one
 * does not pass; otherwise it reports progress 9.
 */
package com.hihonor.pluginupdateservice.install.steps;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.install.PluginInstallPipeline;
import com.hihonor.pluginupdateservice.install.PluginInstallStep;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;

import java.util.List;

public class SignatureVerifyStep extends PluginInstallStep {

    @Override
    public StepResult process(PluginUpdateParams installParameters,
            PluginInstallPipeline.InstallCallback cb) {
        // 合成后安装包签名校验
        List<NewVersionPlugin> components = installParameters.getPlugins();
        final long successCount = components.stream()
                .filter(PluginUpdateUtils2::isApkVerifyPass)
                .count();

        // 每一个插件安装包都需要校验
        if (successCount != components.size()) {
            LogUtil.logWarn("Plugin_OUC", "apk sha256 verify failed, success count: " + successCount);
            return StepResult.of(-10, -1,
                    "apk sha256 verify failed");
        }

        cb.onProgress(9, 0, "merge verify success");
        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        // Runs after DiffMergeStep (60) and before InstallRequestStep (80).
        return 70;
    }
}
