/*
 * Runs one parameter-package install on the thread pool and reports how it went. start queues
 * execute, which reports the start state and calls runInstall to pass the zip path, install
 * location and cfg directory to the update utility. On a zero result it copies the changelog and
 * notifies the search resource manager; on any other result it reports the failure state and a
 * failure event. The callback always comes last. ParaInstaller fills and drains the static TASKS
 * map, so a repeated request for the same key only swaps the callback.
 */
package com.hihonor.dataupdate.para.install;

import android.text.TextUtils;

import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.UpdateCenterUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.para.report.LordeBexMonitor;
import com.hihonor.dataupdate.para.report.ParaEventReporter;
import com.hihonor.dataupdate.para.report.ParaStateReporter;
import com.hihonor.searchmodule.resource.SearchResourceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ParaInstallTask
 *
 */
public class ParaInstallTask {
    /**
     * Root under which copyChangeLog writes itemId_versionNumber/changelog.xml.
     */
    private static final String PARA_ROOT_DIR = "/data/update/TallaVex/UPDATE_PARA";

    /**
     * Running tasks keyed by itemId followed directly by versionNumber; ParaInstaller adds an
     * entry before start and removes it when the result is applied.
     */
    public static final ConcurrentHashMap<String, ParaInstallTask> TASKS = new ConcurrentHashMap<>();

    // 需要安装的信息
    private volatile NewVersionComponent component;

    /**
     * Volatile because setCallback can replace it from another thread while execute runs; execute
     * reads it only after the install, so the latest handler gets the result.
     */
    private volatile InstallResultCallback callback;

    /**
     * ParaInstallTask
     *
     * @param component component
     * @param callback  callback
     */
    public ParaInstallTask(NewVersionComponent component, InstallResultCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    /**
     * Returns -1 without calling the utility when the component is missing, or when cfgDir,
     * installLocation or storePath is empty; that empty case also reports error 130202. Otherwise
     * it returns the utility's code.
     */
    private int runInstall() {
        if (component == null) {
            return -1;
        }
        String cfgDir = component.getCfgDir();
        String installLocation = component.getInstallLocation();
        String path = component.getStorePath();
        if (TextUtils.isEmpty(cfgDir) || TextUtils.isEmpty(installLocation) || TextUtils.isEmpty(path)) {
            LogUtil.logInfo("PARA_OUC", "install params error cfgDir:"
                    + cfgDir + ",installLocation:" + installLocation + ",path:" + path);
            ParaEventReporter.reportInstallFailure(component, LordeBexMonitor.ErrorCodes.ERROR_CODE_130202, "");
            return -1;
        }
        int installResult = UpdateCenterUtils.startUpdateParaZip(path, installLocation, cfgDir);
        LogUtil.logInfo("PARA_OUC", "install para result cfgDir:"
                + cfgDir + ",installLocation:" + installLocation + ",path:" + path + ",result：" + installResult);
        return installResult;
    }

    /**
     * A null component still triggers the callback, with an empty version id and false.
     */
    private void execute() {
        if (component == null) {
            callback.onInstallResult("", false);
            return;
        }
        ParaStateReporter.reportState(component, "paraStartInstall", null);
        int installResult = runInstall();
        // Only 0 counts as success. A return of 5 is reported as state paraInstallFailed "5" and
        // as event 130201 with info "5", and the callback gets false. A parameter error arrives
        // here as -1 after runInstall has already sent 130202, so both codes get reported.
        if (installResult == 0) {
            ParaStateReporter.reportState(component, "paraInstallSuccess", null);
            // Copy errors are only logged, so the install still counts as a success if the copy
            // fails.
            copyChangeLog();
            SearchResourceManager.onParaInstallSuccess(component.getBlAdditionalInfo(), component.getItemId());
        } else {
            ParaStateReporter.reportState(component, "paraInstallFailed", String.valueOf(installResult));
            SearchResourceManager.onParaInstallFailed(component.getBlAdditionalInfo(), component.getItemId());
            // 安装失败
            ParaEventReporter.reportInstallFailure(component, LordeBexMonitor.ErrorCodes.ERROR_CODE_130201,
                    String.valueOf(installResult));
        }
        callback.onInstallResult(component.getVersionId(), installResult == 0);
    }

    /**
     * Copies <app files dir>/<versionId>.xml to <root>/<itemId>_<versionNumber>/changelog.xml,
     * sets its permissions, then hands the path and cfgDir to saveParaChangeLog.
     */
    private void copyChangeLog() {
        if (component == null) {
            return;
        }
        Path source = Paths.get(VendorFileUtils.getAppFilesDirPath(), component.getVersionId() + ".xml");
        Path target = Paths.get(PARA_ROOT_DIR, component.getItemId() + "_" + component.getVersionNumber(), "changelog.xml");
        try {
            // The old target is deleted first because Files.copy without REPLACE_EXISTING throws
            // when the target exists.
            Files.deleteIfExists(target);
            Files.copy(source, target);
            FileUtilsEx.setPermissions(target.toString(), 493, -1, -1);
            String cfgDir = component.getCfgDir();
            int result = UpdateCenterUtils.saveParaChangeLog(target.toString(), cfgDir);
            LogUtil.logInfo("PARA_OUC", "saveChangeLogToParaPackage cfgDir:"
                    + cfgDir + ",targetPath:" + target + ",result:" + result);
        } catch (IOException e) {
            LogUtil.logInfo("PARA_OUC", "saveChangeLogToParaPackage" + e.getMessage());
        }
    }

    /**
     *  异步执行
     */
    public void start() {
        ThreadPoolManager.getInstance().execute(this::execute);
    }

    /**
     * 设置回调
     *
     * @param callback callback
     */
    public void setCallback(InstallResultCallback callback) {
        // A null argument is ignored, so the current callback stays in place.
        if (callback != null) {
            this.callback = callback;
        }
    }
}
