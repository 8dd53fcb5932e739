/*
 * Final step of the chain: groups the batch by package name, builds one ConfigHolder per package
 * listing plugin names and install APK paths, and passes the whole list to the shared installer in
 * a single installApks call. It first sends progress code 10. An installer failure returns -10
 * with the installer's code and info; on success the installer's info becomes the result detail,
 * which InstallStep forwards as the final message.
 */
package com.hihonor.characterupdateservice.install.steps;

import android.text.TextUtils;

import app.settings.ConfigHolder;
import mivalor.BetaVersionInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.install.InstallStep;
import com.hihonor.characterupdateservice.install.InstallStepChain.InstallCallback;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.installmodule.install.InstallErrorCode;
import merge.MergeResult;
import model.UpdateInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fifth and final install step (80): hands the packages to the installer.
 *
 * <p>Splits components by package name. Each package group becomes one
 * {@link ConfigHolder}; the assembled list is passed to the installer in one call.
 */
public class PmsInstallStep extends InstallStep {
    /**
     * Builds a map of {@code pluginName → value} from the given components, where the
     * value is parsed from the component's checksum. Only positive values are included;
     * an empty plugin name is stored under {@code "baseapk"}.
     */
    private Map<String, Long> collectPluginSizes(List<BetaVersionInfo> componentList) {
        // Components with the same plugin name overwrite each other, and all components with an
        // empty plugin name share the "baseapk" key, so the last one wins. Values that are not
        // positive are left out.
        Map<String, Long> countMap = new HashMap<>();
        for (BetaVersionInfo info : componentList) {
            long versionId = StringUtils.parseLongOrDefault(info.getChecksum());
            if (versionId <= 0) {
                continue;
            }

            String pluginName = info.getPluginName();
            if (TextUtils.isEmpty(pluginName)) {
                countMap.put("baseapk", versionId);
            } else {
                countMap.put(pluginName, versionId);
            }
        }
        return countMap;
    }

    /**
     * The key is unused; the signature fits computeIfAbsent, which creates a fresh list only the
     * first time a package name appears.
     */
    private static List<BetaVersionInfo> newPackageList(String key) {
        return new ArrayList<>();
    }

    /**
     * Both lists are filled together, so index i in tags and in versionIds refers to the same
     * component.
     */
    private static void addPluginInfo(List<String> tags, List<String> versionIds, BetaVersionInfo info) {
        tags.add(info.getPluginName());
        String apkPath = DorreNoUtils.getInstallApkPath(info).orElse("");
        versionIds.add(apkPath);
    }

    /**
     * Every holder receives the same counter map, built from the whole batch passed in as
     * componentList, not only from componentListPkg.
     */
    private void addPackageParam(List<BetaVersionInfo> componentList, List<ConfigHolder> pmsList, String pkgName, List<BetaVersionInfo> componentListPkg) {
        ConfigHolder holder = new ConfigHolder();
        holder.setTitle(pkgName);
        holder.setVersion(128);
        holder.setPriority(1);
        holder.setEnabled(true);

        List<String> tagList = new ArrayList<>();
        holder.setTags(tagList);

        List<String> apkList = new ArrayList<>();
        holder.setNames(apkList);

        // Sorting by release note fixes the order of tags and APK paths regardless of the input
        // order.
        componentListPkg.sort(Comparator.comparing(BetaVersionInfo::getReleaseNote));
        componentListPkg.forEach(info -> {
            addPluginInfo(tagList, apkList, info);
        });

        // The limit is set to the uid of the running process.
        holder.setLimit(android.os.Process.myUid());

        Map<String, Long> versionMap = collectPluginSizes(componentList);
        holder.setCounters(versionMap);
        pmsList.add(holder);
    }

    /**
     * Assembles the install parameter list and passes it to the installer.
     */
    @Override
    public StepResult performStep(UpdateInfo installUpdateInfo, InstallCallback callback) {
        callback.onResult(10, 0, "start pms install");

        List<BetaVersionInfo> componentList = installUpdateInfo.getItems();
        // An empty batch fails with -10/-1 before any grouping.
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            return StepResult.create(-10, -1, "components is empty");
        }

        // HashMap iteration decides the order of holders in pmsList, not the input order.
        Map<String, List<BetaVersionInfo>> packageMap = new HashMap<>(componentList.size());
        for (BetaVersionInfo info : componentList) {
            // 组装每个包名的componentList
            String pkgName = info.getPackageName();
            List<BetaVersionInfo> componentListPkg = packageMap.computeIfAbsent(pkgName, PmsInstallStep::newPackageList);
            componentListPkg.add(info);
        }

        List<ConfigHolder> pmsList = new ArrayList<>();
        packageMap.forEach((pkgName, componentListPkg) -> {
            // 每个包名执行一遍
            addPackageParam(componentList, pmsList, pkgName, componentListPkg);
        });

        if (!SystemInfoUtils.isListNotEmpty(pmsList)) {
            return StepResult.create(-10, -1,
                "components is empty");
        }

        LogUtil.logInfo("InstallModule", "startApkUpdateList");
        MergeResult pmsResult = installer.installApks(pmsList);
        // The installer's own code becomes the subCode.
        if (pmsResult.getCode() != InstallErrorCode.SUCCESS.getCode()) {
            return StepResult.create(-10, pmsResult.getCode(), pmsResult.getInfo());
        }

        // The detail reaches the callback as the success message through
        // InstallStep.reportFailure.
        StepResult stepResult = StepResult.success();
        stepResult.setDetail(pmsResult.getInfo());
        return stepResult;
    }

    @Override
    protected int getPriority() {
        // 80 is the highest number in the chain, so this step runs last.
        return 80;
    }
}
