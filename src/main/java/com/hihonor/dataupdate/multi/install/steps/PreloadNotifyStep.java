/*
 * Final step. Once the target version directory exists, it calls the install callback with that
 * path on the thread pool under a timeout. It then sets the version status to 301, reports the
 * notify success, clears unused versions and cleans the install with 0. The callback's outcome,
 * whether a false result or an empty one, only affects logging, so the step succeeds whenever the
 * target exists. A missing target cleans the install with -1 and fails with -340.
 */
package com.hihonor.dataupdate.multi.install.steps;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;
import com.hihonor.dataupdate.multi.install.MultiInstallHelper;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import app.update.report.StatusReporter;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 预加载通知步骤
 */
public class PreloadNotifyStep extends InstallStep {
    private static final int TIMEOUT_MARGIN_MS = 5 * 1000; // 预留5秒
    private static final int PRELOAD_TIMEOUT_MS = 60 * 1000;

    /**
     * Runs on the pool thread; the callback receives true, the target path, 0 and an empty
     * message.
     */
    private static DataUpdateResultInfo preloadResource(InstallStepFactory.InstallCallback callback, String targetInstallDir) throws Exception {
        return callback.onResult(true, targetInstallDir, 0, "");
    }

    @Override
    protected StepResult doAction(NewVersionComponent componentVersion,
                                  List<MultiVersionComponent> multiVersionComponents,
                                  InstallStepFactory.InstallCallback callBack) {
        LogUtil.logInfo("MULTI_RES_OUC", "notifyPreload, " + componentVersion.getVersionId());
        String versionPath = ResourceUpdateUtils.getVersionDirPath(componentVersion, false).orElse("");
        if (!VendorFileUtils.existsPath(versionPath, Boolean.parseBoolean(componentVersion.getInstallLocation()))) {
            MultiInstallHelper.cleanInstall(componentVersion, multiVersionComponents, -1);
            return StepResult.of(-340, "target file not exist");
        }
        // The timeout in milliseconds is the install timeout in seconds plus a 5 s margin, or 60 s
        // plus the margin when that is zero or negative. Example: 30 gives 30000 + 5000 = 35000
        // ms, and 0 gives 65000 ms.
        final int writeTimeOut = componentVersion.getInstallTimeOut();
        long delay;
        if (writeTimeOut > 0) {
            delay = TimeUnit.SECONDS.toMillis(writeTimeOut) + TIMEOUT_MARGIN_MS;
        } else {
            delay = PRELOAD_TIMEOUT_MS + TIMEOUT_MARGIN_MS;
        }
        DataUpdateResultInfo resultInfo = ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> PreloadNotifyStep.preloadResource(callBack, versionPath)), delay).orElse(null);
        if (resultInfo != null && !resultInfo.result) {
            LogUtil.logInfo("MULTI_RES_OUC", "checkPreloadResult, resultInfo.result is false");
        }
        ResourceUpdateUtils.updateVersionStatus(componentVersion, 301);
        StatusReporter.reportInformSuccess(componentVersion);
        ResourceUpdateUtils.clearUnusedVersions(componentVersion, Collections.singletonList(componentVersion.getVersionNumber()));
        MultiInstallHelper.cleanInstall(componentVersion, multiVersionComponents, 0);
        return StepResult.success();
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        // A target of 100 makes this the last step on the progress scale.
        return 100;
    }

    @Override
    protected int getCurrentStep() {
        return 80;
    }
}
