/*
 * Tells the rest of the system that the new version is in place, then checks whether the new
 * version was actually loaded. It first requires the target version directory to exist. For the
 * isOucProcess caller it broadcasts, sleeps and reads the current versions. For other callers it
 * hands the target directory to the chain through onResult in a pool task bounded by the wait
 * time, then reads the versions. If the target version is not among them, one more
 * broadcast-and-wait round decides the outcome. finishPreload then records the status, reports it,
 * cleans up and delivers the result. The field isReadNewVersion is set by isVersionUpdated and
 * read later by finishPreload, so those calls must run in that order.
 */
package com.hihonor.dataupdate.action.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import app.update.report.DownloadReporter;
import app.update.report.StatusReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 通知预加载模块
 */

public class PreloadNotifyStep extends InstallStep {
    /**
     * The default wait, used when the component gives no positive install timeout.
     */
    private static final int WAIT_TIMEOUT_MS = 60 * 1000;
    /**
     * Added to every wait, whether the wait comes from the timeout or from the default.
     */
    private static final int EXTRA_WAIT_MS = 5 * 1000;
    private static final int SUCCESS_FLAG = 1;

    /**
     * True when the last read version map contained the component's APK package name. It decides
     * whether a failed preload deletes the new target directory.
     */
    private boolean isReadNewVersion;

    /**
     * Records status 301 when the preload succeeded and 302 when it failed. On success it reports
     * the result and clears versions that are not in the flattened current list. On failure it
     * reports both directories and deletes the new target directory only when the package was seen
     * in the map. The isOucProcess caller then gets progress 100 and an onResult call: either the
     * target directory with code 0, or the current directory with -340. Other callers have their
     * package and database cleaned with code 0 or -340 and get no further callback here.
     */
    private void finishPreload(boolean preloadResult, List<String> currentVersions, NewVersionComponent version,
                               InstallChainFactory.InstallCallback chain) {
        ResourceUpdateUtils.updateVersionStatus(version, preloadResult ? 301 : 302);
        String currentDir = ResourceUpdateUtils.getCurrentInstallDir(version);
        String targetDir = ResourceUpdateUtils.getVersionDirPath(version, false).orElse("");
        if (preloadResult) {
            StatusReporter.reportInformSuccess(version);
            ResourceUpdateUtils.clearUnusedVersions(version, currentVersions);
        } else {
            StatusReporter.reportInformFailed(version, "1006:current and target Version Number different, "
                    + "isReadNewVersion=" + isReadNewVersion);
            DownloadReporter.reportResourceStatus(version.getVersionPackageType(),
                    7011, version.getVersionId(),
                    currentDir + "|" + targetDir + "|isReadNewVersion=" + isReadNewVersion);
            if (isReadNewVersion) {
                LogUtil.logInfo("HnUpdateService", "delete new package: " + targetDir);
                FileUtils.removePath(targetDir, Boolean.parseBoolean(version.getInstallLocation()));
            }
        }
        if (ResourceUpdateUtils.isOucProcess(version.getCallProcessName())) {
            setProgress(chain, 100);
            if (preloadResult) {
                ResourceUpdateUtils.cleanPackageAndDb(version, 0);
                chain.onResult(true, targetDir, 0, "");
            } else {
                chain.onResult(false, currentDir, -340, "check preload result failed");
            }
        } else {
            int code = preloadResult ? 0 : -340;
            ResourceUpdateUtils.cleanPackageAndDb(version, code);
        }
    }

    /**
     * Returns false when the map is null or empty, or lacks the APK package name; in that case
     * isReadNewVersion is cleared. Otherwise the flag is set, and the method matches the target
     * version string against every package's list, not only against the list for this APK.
     */
    private boolean isVersionUpdated(NewVersionComponent version, Map<String, List<String>> currentVersions) {
        LogUtil.logInfo("HnUpdateService", "isVersionUpdated, currentVersions: " + currentVersions);
        if (currentVersions == null || currentVersions.size() == 0 ||
            !currentVersions.containsKey(version.getApkPackageName())) {
            isReadNewVersion = false;
            return false;
        }
        isReadNewVersion = true;
        String targetVersion = ResourceUpdateUtils.getVersionInfo(version).orElse(null);
        if (TextUtils.isEmpty(targetVersion)) {
            LogUtil.logWarn("RES_OUC", "waitPreloadResult, targetVersion is empty");
            return false;
        }
        return currentVersions.values().stream().anyMatch(versions -> versions.contains(targetVersion));
    }

    private static DataUpdateResultInfo callbackPreload(InstallChainFactory.InstallCallback chain, String targetDir)
            throws Exception {
        return chain.onResult(true, targetDir, 0, "");
    }

    /**
     * Broadcasts the update, blocks the calling thread for the whole wait and then reads whatever
     * versions are present, so each call takes at least waitMilli.
     */
    private Map<String, List<String>> waitPreloadResult(NewVersionComponent version, long waitMilli) {
        LogUtil.logInfo("HnUpdateService", "waitPreloadResult, waitTime: " + waitMilli);
        ResourceUpdateUtils.sendResUpdatedBroadcast(version);
        try {
            Thread.sleep(waitMilli);
        } catch (InterruptedException e) {
            LogUtil.logError("HnUpdateService", "waitPreloadResult InterruptedException");
        }
        return ResourceUpdateUtils.readCurrentVersions(version);
    }

    @Override
    protected StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        LogUtil.logInfo("HnUpdateService", "notifyPreload, " + version.getVersionId());
        String targetDir = ResourceUpdateUtils.getVersionDirPath(version, false).orElse("");
        boolean isVendor = Boolean.parseBoolean(version.getInstallLocation());
        if (!FileUtils.existsPath(targetDir, isVendor)) {
            return StepResult.of(-340, "target file not exist");
        }
        // For example, an install timeout of 30 seconds gives 30000 + 5000 = 35000 ms. A timeout
        // of zero or below gives 65000 ms.
        int installTimeOut = version.getInstallTimeOut();
        long waitMilli;
        if (installTimeOut > 0) {
            waitMilli = TimeUnit.SECONDS.toMillis(installTimeOut) + EXTRA_WAIT_MS;
        } else {
            waitMilli = WAIT_TIMEOUT_MS + EXTRA_WAIT_MS;
        }
        Map<String, List<String>> currentVersions;
        boolean preloadResult = true;
        if (ResourceUpdateUtils.isOucProcess(version.getCallProcessName())) {
            scheduleProgress(chain, waitMilli * 1 + waitMilli, 100);
            currentVersions = waitPreloadResult(version, waitMilli);
        } else {
            // The caller's onResult runs in a pool task bounded by waitMilli, and an empty outcome
            // becomes null.
            FutureTask<DataUpdateResultInfo> future = new FutureTask<>(() -> callbackPreload(chain, targetDir));
            DataUpdateResultInfo resultInfo = ThreadPoolManager.getInstance().executeWithTimeout(future, waitMilli)
                    .orElse(null);
            // A false result is only logged; the outcome is still decided by reading the current
            // versions.
            if (resultInfo != null && !resultInfo.result) {
                LogUtil.logInfo("HnUpdateService", "checkPreloadResult, resultInfo.result is false");
            }
            currentVersions = ResourceUpdateUtils.readCurrentVersions(version);
        }
        // If the first check fails, a second broadcast-and-wait round takes its place, and only
        // that second check sets preloadResult. When the first check passes, preloadResult stays
        // true.
        if (!isVersionUpdated(version, currentVersions)) {
            currentVersions = waitPreloadResult(version, waitMilli);
            preloadResult = isVersionUpdated(version, currentVersions);
        }
        // Merges all packages' version lists into one list, so clearUnusedVersions sees every
        // version that is still reported.
        List<String> versions = new ArrayList<>();
        for (List<String> versionList : currentVersions.values()) {
            versions.addAll(versionList);
        }
        finishPreload(preloadResult, versions, version, chain);
        return StepResult.success();
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        // Returns 100, the same value as NOTIFY_PRELOAD.
        return 100;
    }

    @Override
    protected int getStartStep() {
        return 80;
    }
}
