/*
 * Final step: gathers the whole batch into one ConfigHolder, hands it to the shared installer's
 * installApk, and maps the result to a step result. The holder carries the package name, the
 * install flags after clearFlags, whether any component's rules match, priority 1, plugin names
 * and APK paths in matching order, the originating uid, and a map of version codes per plugin.
 */
package com.hihonor.pluginupdateservice.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.installmodule.install.InstallErrorCode;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.install.PluginInstallPipeline;
import com.hihonor.pluginupdateservice.install.PluginInstallStep;
import com.hihonor.pluginupdateservice.utils.PluginUpdateUtils2;
import app.settings.ConfigHolder;
import app.update.rule.PluginRuleUtils;
import merge.MergeResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallRequestStep extends PluginInstallStep {

    /**
     * Components whose version code parses to zero or less are left out. An empty plugin name is
     * stored as "baseapk", and a repeated name keeps the last code. Example: names "" and "x" with
     * codes "5" and "0" give {baseapk=5}.
     */
    private Map<String, Long> buildVersionMap(List<NewVersionPlugin> components) {
        Map<String, Long> map = new HashMap<>();
        for (NewVersionPlugin item : components) {
            long versionCode = StringUtils.parseLongOrDefault(item.getPluginVersionCode());
            if (versionCode <= 0) {
                continue;
            }

            String key = item.getPluginName();
            if (TextUtils.isEmpty(key)) {
                map.put("baseapk", versionCode);
            } else {
                map.put(key, versionCode);
            }
        }
        return map;
    }

    // 安装控制的前提，在安装阶段判断
    private static boolean isRuleMatched(NewVersionPlugin component) {
        return PluginRuleUtils.createRuleAttributes(component.getHighRuleAttr(),
                component.getLowRuleAttr()).isMatched();
    }

    private static void collectPluginInfo(List<String> plugins, List<String> paths,
            NewVersionPlugin component) {
        // 准备安装参数
        plugins.add(component.getPluginName());
        // A path that cannot be resolved is added as an empty string, so the paths list stays
        // index-aligned with the plugin names.
        paths.add(PluginUpdateUtils2.getInstallApkPath(component)
                .orElse(""));
    }

    @Override
    public StepResult process(PluginUpdateParams installParameters,
            PluginInstallPipeline.InstallCallback cb) {
        cb.onProgress(10, 0, "start install");
        List<NewVersionPlugin> components = installParameters.getPlugins();
        // This check comes after the progress report, so callers see status 10 even for an empty
        // batch.
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return StepResult.of(-11, -1,
                    "components is empty");
        }

        ConfigHolder cfg = new ConfigHolder();
        cfg.setTitle(installParameters.getPackageName());
        cfg.setVersion(PluginUpdateUtils2.clearFlags(installParameters.getInstallFlags()));
        // True when at least one component's high and low rule attributes match.
        boolean isMatch = components.stream()
                .anyMatch(InstallRequestStep::isRuleMatched);
        cfg.setEnabled(isMatch);
        cfg.setPriority(1);

        List<String> plugins = new ArrayList<>();
        cfg.setTags(plugins);
        List<String> apks = new ArrayList<>();
        cfg.setNames(apks);
        components.forEach(item -> collectPluginInfo(plugins, apks, item));

        cfg.setLimit(installParameters.getOriginatingUid());
        cfg.setCounters(buildVersionMap(components));

        // 等待安装结果
        MergeResult mergeResult = installer.installApk(cfg);
        // On failure the installer's own code and info are passed through, with status -11.
        if (mergeResult.getCode() != InstallErrorCode.SUCCESS.getCode()) {
            return StepResult.of(-11, mergeResult.getCode(),
                    mergeResult.getInfo());
        }
        return StepResult.success();
    }

    @Override
    protected int getPriority() {
        // Highest priority, so this step runs last.
        return 80;
    }
}
