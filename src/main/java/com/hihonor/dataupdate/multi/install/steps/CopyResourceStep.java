/*
 * Moves an unpacked component from its source directory (getVersionDirPath with true) to its
 * target directory (with false), after saving the component's config JSON into the source. On
 * vendor installs with an existing target, each top-level subdirectory is copied to a CopyTemp_
 * sibling and then renamed over its counterpart, so other target subdirectories stay. Otherwise
 * the whole source is renamed into place. On data installs, target subdirectories the source lacks
 * are first copied into the source so they survive the move. Failures return -338, and failed
 * copies or renames also remove the source.
 */
package com.hihonor.dataupdate.multi.install.steps;

import android.text.TextUtils;

import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.DirCopyUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.UpdateCenterUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.action.install.steps.ActionEndProgress;
import com.hihonor.dataupdate.multi.install.InstallStep;
import com.hihonor.dataupdate.multi.install.InstallStepFactory;
import com.hihonor.dataupdate.multi.install.MultiInstallHelper;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import app.update.report.StatusReporter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 拷贝资源文件步骤
 */
public class CopyResourceStep extends InstallStep {
    private static final String TEMP_PREFIX = "CopyTemp_";
    
    /**
     * Returns the first path segment of fullPath below baseDirPath, or null when the entry sits
     * directly in the base. Example: base /a with /a/img/x.png leaves img/x.png and returns img,
     * while /a/x.png leaves x.png and returns null.
     */
    private static String extractTopDirName(String baseDirPath, String fullPath) {
        String relativePath = fullPath.replace(baseDirPath + File.separator, "");
        int firstSlashIndex = relativePath.indexOf(File.separator);
        return firstSlashIndex != -1 ? relativePath.substring(0, firstSlashIndex) : null;
    }

    /**
     * Nothing is copied here: any existing target is removed through the native bridge and install
     * is renamed onto it. Empty arguments return false without touching either path.
     */
    private boolean copyDir(String install, String target) {
        if (TextUtils.isEmpty(install) || TextUtils.isEmpty(target)) {
            return false;
        }
        if (TallaVexNativeBridge.isVendorPathExist(target)) {
            TallaVexNativeBridge.removeVendorDir(target);
        }
        return TallaVexNativeBridge.renameVendorDir(install, target);
    }

    /**
     * Data-partition counterpart of copyDir. It sets permissions on installDir first, and a
     * failure there fails the move. It then deletes whatever is at newPath and uses File.renameTo,
     * which returns false rather than throwing.
     */
    private boolean moveDir(String installDir, String newPath) {
        if (TextUtils.isEmpty(installDir) || TextUtils.isEmpty(newPath)) {
            return false;
        }
        File file = new File(installDir);
        if (!ResourceUpdateUtils.setFilePermissions(file)) {
            return false;
        }
        if (VendorFileUtils.existsFile(newPath)) {
            VendorFileUtils.removePath(newPath, false);
        }
        return file.renameTo(new File(newPath));
    }

    /**
     * Progress callback for syncCopyDir; copy progress is not passed on.
     */
    private static void onCopyProgress(int progress) {
    }

    @Override
    public StepResult doAction(NewVersionComponent component,
                               List<MultiVersionComponent> multiVersionComponents,
                               InstallStepFactory.InstallCallback callback) {
        if (component == null) {
            return StepResult.of(-338, "component is null");
        }
        // An absent path becomes an empty string, so the emptiness check below catches it.
        String versionDir = ResourceUpdateUtils.getVersionDirPath(component, true).orElse("");
        if (TextUtils.isEmpty(versionDir)) {
            return StepResult.of(-338, "encryptInstallDir dir is empty");
        }
        boolean isVendorAndroid =
                Boolean.parseBoolean(component.getInstallLocation());
        if (!VendorFileUtils.existsPath(versionDir, isVendorAndroid)) { // 文件或者文件夹不存在
            return StepResult.of(-338, "encrypt file not exist");
        }

        String versionPath = ResourceUpdateUtils.getVersionDirPath(component, false).orElse("");
        // 拷贝资源同时在安装目录中保存配置文件
        MultiInstallHelper.saveConfigJson(versionDir, component);
        if (isVendorAndroid) {
            boolean isExist = TallaVexNativeBridge.isVendorPathExist(versionPath);
            if (isExist) {
                // Only entries inside a subdirectory yield a top-level name, so files lying
                // directly in the source are not copied on this path and are removed with the
                // source at the end.
                List<String> paths = VendorFileUtils.getVendorEntryList(versionDir);
                if (!SystemInfoUtils.isListNotEmpty(paths)) {
                    return StepResult.of(-338, "no files to copy");
                }

                List<String> allTopDirs = paths.stream().map(path -> extractTopDirName(versionDir, path)).filter(
                        Objects::nonNull).distinct().collect(Collectors.toList());

                for (String topDirName : allTopDirs) {
                    String installDirPath = versionDir + File.separator + topDirName;
                    // Copying into a CopyTemp_ sibling keeps the current target subdirectory in
                    // place until a full copy exists; only after that does copyDir replace it.
                    String targetDirPath = versionPath + File.separator + TEMP_PREFIX + topDirName;
                    DirCopyUtils dirCopyUtils = new DirCopyUtils();
                    if (dirCopyUtils.syncCopyDir(installDirPath, targetDirPath, CopyResourceStep::onCopyProgress)) {
                        // An existing directory of the same name is replaced. If the rename fails,
                        // the temp copy and the install dir are removed and the step fails.
                        if (!copyDir(targetDirPath,
                                versionPath + File.separator + topDirName)) {
                            TallaVexNativeBridge.removeVendorDir(targetDirPath);
                            TallaVexNativeBridge.removeVendorDir(versionDir);
                            return StepResult.of(-338, topDirName + " rename error");
                        }
                    } else {
                        LogUtil.logError("MULTI_RES_OUC", "copy dir error: " + topDirName + " to " + targetDirPath);
                        TallaVexNativeBridge.removeVendorDir(targetDirPath);
                        TallaVexNativeBridge.removeVendorDir(versionDir);
                        return StepResult.of(-338, topDirName + " copy error");
                    }
                }
                // Every subdirectory is in place, so the source is dropped. Unlike the two rename
                // paths, this path does not report install success.
                TallaVexNativeBridge.removeVendorDir(versionDir);
                return StepResult.success();
            } else {
                // No target exists yet, so the whole source is renamed into place and the reported
                // value is fixed at 0.
                if (copyDir(versionDir, versionPath)) {
                    StatusReporter.reportInstallSuccess(component, String.valueOf(0));
                    return StepResult.success();
                }
            }
        } else {
            // Target subdirectories the source lacks are copied into the source before the move,
            // because moveDir deletes the old target. Subdirectories found in both keep the source
            // version, and a failed copy is only logged.
            if (VendorFileUtils.existsFile(versionPath)) {
                List<File> allTopDirs = Arrays.stream(Optional.ofNullable(
                        new File(versionPath).listFiles()).orElse(new File[0]))
                        .filter(File::isDirectory).collect(Collectors.toList());
                for (File subDir : allTopDirs) {
                    File targetSubDir = new File(versionDir + File.separator + subDir.getName());
                    if (targetSubDir.exists()) {
                        LogUtil.logDebug("MULTI_RES_OUC",
                                "copy src:" + subDir.getName() + " to target:" + targetSubDir.getName() + " target file exist");
                        continue;
                    }
                    boolean copyResult = VendorFileUtils.copyDirectory(subDir, targetSubDir);
                    LogUtil.logDebug("MULTI_RES_OUC",
                            "copy src:" + subDir.getName() + " to target:" + targetSubDir.getName() + " result:" + copyResult);
                }
            }

            if (moveDir(versionDir, versionPath)) {
                // The reported value is the result of changing ownership of the moved directory,
                // passed as a string.
                StatusReporter.reportInstallSuccess(component, String.valueOf(UpdateCenterUtils.changeOwner(versionPath)));
                return StepResult.success();
            }
        }

        // Reached when a whole-directory rename fails. The source is removed and the error message
        // is empty.
        VendorFileUtils.removePath(versionDir, isVendorAndroid);
        return StepResult.of(-338, "");
    }

    @Override
    protected int getTargetStep(NewVersionComponent componentVersion) {
        return ActionEndProgress.NOTIFY_PRELOAD.getValue();
    }

    @Override
    protected int getCurrentStep() {
        // Progress value 70 places this step between unzip (50) and preload notify (80).
        return 70;
    }
}
