/*
 * Moves the merged or unpacked version from its encrypted staging directory into the final version
 * directory. Before the move it saves the changelog into the staging directory, so the changelog
 * ends up in the target. Vendor installs go through TallaVexNativeBridge: any existing target is
 * removed and the staging directory is renamed. Data installs set permissions and rename with
 * java.io.File. Success is reported as an install success. On any failure the staging directory is
 * removed and -338 is returned.
 */
package com.hihonor.dataupdate.action.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.UpdateCenterUtils;
import com.hihonor.dataupdate.action.install.InstallChainFactory;
import com.hihonor.dataupdate.action.install.InstallStep;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import app.update.report.StatusReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 拷贝到目标目录
 */

public class TargetCopyStep extends InstallStep {

    /**
     * Rejects empty paths. It replaces any existing vendor target before the native rename, so an
     * older directory at the target path never blocks the move.
     */
    private boolean copyFile(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        if (TallaVexNativeBridge.isVendorPathExist(dstPath)) {
            TallaVexNativeBridge.removeVendorDir(dstPath);
        }
        return TallaVexNativeBridge.renameVendorDir(srcPath, dstPath);
    }

    /**
     * Copies the changelog that was saved earlier under the app files directory, named by the
     * version id, into the staging directory. If that file is absent, nothing is done. Vendor
     * targets use the system-to-vendor copy. Data targets use a stream copy, and an IOException is
     * only logged, so a failed changelog copy never fails the step.
     */
    private void saveChangelog(NewVersionComponent version, String encryptDir) {
        String tempChangelogPath = FileUtils.getAppFilesDirPath() + version.getVersionId() + ".xml";
        if (!FileUtils.existsFile(tempChangelogPath)) {
            return;
        }
        String changelogPath = encryptDir + File.separator + "changelog.xml";
        if (Boolean.parseBoolean(version.getInstallLocation())) {
            FileUtils.copySystemFileToVendor(tempChangelogPath, changelogPath);
        } else {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(changelogPath);
                Files.copy(Paths.get(tempChangelogPath), outputStream);
            } catch (IOException e) {
                LogUtil.logInfo("HnUpdateService", "saveChangLogToEncryptInstallDir" + e.getMessage());
            } finally {
                IoUtils.closeStream(outputStream, "saveChangLogToTargetDir");
            }
        }
    }

    /**
     * Sets file permissions on the staging directory first and fails if that does not succeed. It
     * then deletes an existing target and renames the staging directory into place with
     * java.io.File.
     */
    private boolean renameFile(String srcPath, String dstPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File targetFile = new File(srcPath);
        if (!ResourceUpdateUtils.setFilePermissions(targetFile)) {
            return false;
        }
        if (FileUtils.existsFile(dstPath)) {
            FileUtils.removePath(dstPath, false);
        }
        return targetFile.renameTo(new File(dstPath));
    }

    @Override
    public StepResult executeStep(NewVersionComponent version, InstallChainFactory.InstallCallback chain) {
        // An empty path is used when no encrypted directory is resolved, so the existence check
        // below fails with -338.
        String encryptDir = ResourceUpdateUtils.getVersionDirPath(version, true).orElse("");
        boolean isVendor = Boolean.parseBoolean(version.getInstallLocation());
        if (!FileUtils.existsPath(encryptDir, isVendor)) {
            return StepResult.of(-338, "encrypt file not exist");
        }
        String targetDir = ResourceUpdateUtils.getVersionDirPath(version, false).orElse("");
        saveChangelog(version, encryptDir);
        if (isVendor) {
            if (copyFile(encryptDir, targetDir)) {
                StatusReporter.reportInstallSuccess(version, String.valueOf(0));
                return StepResult.success();
            }
        } else {
            if (renameFile(encryptDir, targetDir)) {
                // The install-success report carries the result of changing the target's owner, as
                // a string; for vendor installs the report carries 0.
                StatusReporter.reportInstallSuccess(version, String.valueOf(UpdateCenterUtils.changeOwner(targetDir)));
                return StepResult.success();
            }
        }
        FileUtils.removePath(encryptDir, isVendor);
        return StepResult.of(-338, "");
    }

    @Override
    protected int getStepProgress(NewVersionComponent version) {
        // For the isOucProcess caller the copy ends at 71, which leaves room for the preload
        // stage. For other callers it ends at 100.
        if (ResourceUpdateUtils.isOucProcess(version.getCallProcessName())) {
            return ActionEndProgress.EFFECTIVE_FILE.getValue();
        }
        return ActionEndProgress.NOTIFY_PRELOAD.getValue();
    }

    @Override
    protected int getStartStep() {
        return 70;
    }
}
