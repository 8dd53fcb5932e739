/*
 * Extracts update zip packages into a target directory and reports the result as an
 * InstallErrorCode. Both public entry points delegate to unzipToTarget. It checks the paths, opens
 * the archive, checks free space, extracts while forwarding progress, and releases the archive on
 * every path once it has opened. Data packages pass on the caller's size flag and listener; plugin
 * packages pass false and no listener. Both use "package/" as the excluded directory.
 */
package merge;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.installmodule.install.InstallErrorCode;

import app.update3.ZipHelper;

public class PackageUnzipper {
    private static final String PLUGIN_PACKAGE_DIR = "package/";

    private static final String DATA_PACKAGE_DIR = "package/";

    /**
     * Passed unchanged to ZipHelper.extractTo as its mode argument.
     */
    private static final int ZIP_MODE = 3;

    private InstallErrorCode unzipToTarget(String zipFilePath, String targetUnzipDir, String targetExcludeDir,
                                           boolean isZeroSize, ProgressListener progressListener) {
        // A null or empty path fails with ACCESS_ZIP_FILE_ERROR before the file is touched.
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(targetUnzipDir)) {
            return InstallErrorCode.ACCESS_ZIP_FILE_ERROR;
        }
        // An empty Optional means the archive could not be opened, and it is reported with the
        // same error code as a bad path.
        ZipHelper zipHelper = ZipHelper.open(zipFilePath).orElse(null);
        if (zipHelper == null) {
            return InstallErrorCode.ACCESS_ZIP_FILE_ERROR;
        }

        // The space check considers the excluded directory. The helper is released before this
        // early return because nothing later would close it.
        if (!zipHelper.isEnoughSpace(targetExcludeDir)) {
            LogUtil.logWarn("HnUpdateService", "unzip space un enough");
            zipHelper.release();
            return InstallErrorCode.UNZIP_SPACE_UN_ENOUGH;
        }

        LogUtil.logInfo("HnUpdateService", "unzip to target, targetUnzipDir: " + targetUnzipDir);
        boolean result = zipHelper.extractTo(targetUnzipDir, targetExcludeDir, ZIP_MODE, isZeroSize,
            percent -> notifyProgress(progressListener, percent));
        // The archive is released before the result is checked, so it is closed whether extraction
        // succeeded or failed.
        zipHelper.release();
        if (!result) {
            LogUtil.logWarn("HnUpdateService", "unzip failed");
            // Removes partial output after a failed extraction. isZeroSize is passed to this
            // cleanup just as it was to extractTo.
            VendorFileUtils.removePath(targetUnzipDir, isZeroSize);
            return InstallErrorCode.UNZIP_TO_TARGET_ERROR;
        }
        return InstallErrorCode.SUCCESS;
    }

    private static void notifyProgress(ProgressListener progressListener, int percent) {
        // The plugin path passes a null listener, so progress is dropped there instead of causing
        // a NullPointerException.
        if (progressListener != null) {
            progressListener.onProgress(percent);
        }
    }

    /**
     * Unzip data package to target directory
     */
    public InstallErrorCode unzipDataPackage(String zipFilePath, String targetUnzipDir, boolean isZeroSize,
                                             ProgressListener progressListener) {
        LogUtil.logInfo("HnUpdateService", "Unzip data package starting");
        InstallErrorCode result = unzipToTarget(zipFilePath, targetUnzipDir, DATA_PACKAGE_DIR, isZeroSize,
            progressListener);
        LogUtil.logInfo("HnUpdateService", "Unzip data package ended");
        return result;
    }

    /**
     * Unzip plugin package to target directory
     */
    public InstallErrorCode unzipPluginPackage(String zipFilePath, String targetUnzipDir) {
        LogUtil.logInfo("HnUpdateService", "Unzip plugin package starting");
        InstallErrorCode result = unzipToTarget(zipFilePath, targetUnzipDir, PLUGIN_PACKAGE_DIR, false, null);
        LogUtil.logInfo("HnUpdateService", "Unzip plugin package ended");
        return result;
    }
}
