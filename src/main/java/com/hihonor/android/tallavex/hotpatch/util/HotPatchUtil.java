/*
 * Static helpers used around a hot patch install. HOT_PATCH_TYPES and RESULT_FILES are parallel
 * arrays, so index i pairs one type bit with its recovery result file under /cache/recovery/. The
 * running patch version comes from patch.prop or a system property and is compared with the
 * version stored in the config after the last install. The remaining methods look up the
 * downloaded patch in the firmware table, and write install outcomes and counters into the config
 * before the result notification is shown.
 */
package com.hihonor.android.tallavex.hotpatch.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Hot patch helpers: the patch-type bit map (apk 1, fwk 2, modem 8, kernel 64, modem cold 512),
 * the install timeouts, the patch version the device runs, and the install results kept in the
 * config.
 */
public final class HotPatchUtil {
    private static final String TAG = "P_OUC";

    /**
     * Order matters: each entry lines up with the RESULT_FILES entry at the same index, so a new
     * type needs a file name at the same position.
     */
    private static final int[] HOT_PATCH_TYPES = {1, 2, 8, 64, 512};

    private static final String KEY_INSTALLED_VERSION = "hotpatch_installed_version";

    private static final String PATCH_SERVICE_ACTION = "com.hihonor.systemserver.hotpatch.IPatchService";

    private static final String PATCH_SERVICE_PACKAGE = "android";

    private static final String RESULT_DIR = "/cache/recovery/";

    private static final String[] RESULT_FILES = {
        "last_hota_apk", "last_hota_fwk", "last_hota_mdmhot", "last_hota_kernel", "last_hota_mdmcold"
    };

    private HotPatchUtil() {
    }

    /**
     * True when the bit of patchBit is set in the patch-type map.
     */
    public static boolean hasPatchBit(int patchType, int patchBit) {
        // Comparing with patchBit instead of non-zero means a multi-bit patchBit needs all its
        // bits. Example: 10 (2|8) has bit 8, but 9 does not have 10, because 9 & 10 is 8. A
        // patchBit of 0 always matches.
        return (patchType & patchBit) == patchBit;
    }

    public static int[] getHotPatchTypes() {
        // A copy is returned so callers cannot reorder the shared array that the index lookups
        // below depend on.
        return HOT_PATCH_TYPES.clone();
    }

    /**
     * Framework patch install timeout, ms.
     */
    public static long getTimeoutOne() {
        return HotPatchConstants.TIMEOUT_90S;
    }

    /**
     * Kernel patch install timeout, ms.
     */
    public static long getTimeoutTwo() {
        return HotPatchConstants.TIMEOUT_90S;
    }

    /**
     * Modem patch result wait, ms.
     */
    public static long getTimeoutThree() {
        return HotPatchConstants.DELAY_60S;
    }

    /**
     * Patch generation by the update engine, ms.
     */
    public static long getTimeoutFour() {
        return HotPatchConstants.WAIT_90S;
    }

    public static long getHotApkOutTime() {
        return HotPatchConstants.TIMEOUT_90S;
    }

    public static void clearHotPatchUpdateResultFile(String path) {
        File file = new File(path);
        // A missing file counts as cleared; only a failed delete of an existing file is logged,
        // and nothing is thrown.
        if (file.exists() && !file.delete()) {
            OucLog.warn(TAG, "clearHotPatchUpdateResultFile failed " + path);
        }
    }

    /**
     * True when recovery left a result of one of the patch types in patchType.
     */
    public static boolean judgeReadResult(int patchType) {
        // Example: patchType 66 (2|64) checks last_hota_fwk and last_hota_kernel and returns true
        // if either exists; a mask with no known bit never matches.
        for (int i = 0; i < HOT_PATCH_TYPES.length; i++) {
            if (hasPatchBit(patchType, HOT_PATCH_TYPES[i]) && new File(RESULT_DIR + RESULT_FILES[i]).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of the file in which recovery leaves the result of one patch type.
     */
    public static String getResultFileName(int patchType) {
        for (int i = 0; i < HOT_PATCH_TYPES.length; i++) {
            if (HOT_PATCH_TYPES[i] == patchType) {
                return RESULT_FILES[i];
            }
        }
        // Any value not in the table, including a combined mask such as 3, falls back to the last
        // file, the modem cold result.
        return RESULT_FILES[RESULT_FILES.length - 1];
    }

    /**
     * The bind intent of the system's patch service.
     */
    public static Intent buildApkPatchIntent() {
        return new Intent(PATCH_SERVICE_ACTION).setPackage(PATCH_SERVICE_PACKAGE);
    }

    /**
     * The downloaded patch package to install, "" when there is none.
     */
    public static String getFirstPatchPath() {
        // Rows are scanned in _id order, and the first with a non-empty path that exists on disk
        // is returned; a null cursor or no existing file falls through to the return below.
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, new String[] {"fw_storePath"},
                "fw_storePath IS NOT NULL", null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    return path;
                }
            }
        }
        return "";
    }

    /**
     * The patch version the device runs (patch.prop, else the system property).
     */
    public static String readHotPatchVersion() {
        File prop = new File(HotPatchConstants.PATCH_PROP_PATH);
        // The system property is used when the file is absent, cannot be read, or has no non-empty
        // version entry; it is read with DEFAULT_PATCH_VERSION as its default.
        if (prop.exists()) {
            Properties properties = new Properties();
            try (InputStream in = new FileInputStream(prop)) {
                properties.load(in);
                String version = properties.getProperty(HotPatchConstants.PROP_PATCH_VERSION);
                if (!TextUtils.isEmpty(version)) {
                    return version;
                }
            } catch (IOException e) {
                OucLog.error(TAG, "readHotPatchVersion " + e.getMessage());
            }
        }
        return SystemProperties.get(HotPatchConstants.PROP_PATCH_VERSION, HotPatchConstants.DEFAULT_PATCH_VERSION);
    }

    public static String getPatchVersionSafe() {
        String version = readHotPatchVersion();
        // Replaces null with the default version so the version handed to reporting is always a
        // string.
        return version == null ? HotPatchConstants.DEFAULT_PATCH_VERSION : version;
    }

    /**
     * After an install: with isInstalled the running patch version is kept as installed, else
     * the record is cleared.
     */
    public static void updatePatchVersion(boolean isInstalled) {
        // On failure the stored record is overwritten, so isCurrentPatchVersionInstalled then
        // compares against a cleared value.
        TallaVexApplication.getConfig().putString(KEY_INSTALLED_VERSION, isInstalled ? readHotPatchVersion() : "");
    }

    /**
     * The device runs a patch, and it is the one the last install put on.
     */
    public static boolean isCurrentPatchVersionInstalled() {
        String current = readHotPatchVersion();
        // The default version means no patch is running, so it never counts as installed, even if
        // that value was stored; otherwise the running version must equal the stored one exactly.
        return !HotPatchConstants.DEFAULT_PATCH_VERSION.equals(current)
                && current.equals(TallaVexApplication.getConfig().getString(KEY_INSTALLED_VERSION, ""));
    }

    public static void recordUpdateEngineResult(boolean isSuccess) {
        OucLog.info(TAG, "recordUpdateEngineResult " + isSuccess);
        TallaVexApplication.getConfig().putBoolean("hotpatch_update_engine_result", isSuccess);
    }

    public static void recordEngineFailInfo(boolean isRetry) {
        OucLog.info(TAG, "recordEngineFailInfo retry = " + isRetry);
        ConfigStore config = TallaVexApplication.getConfig();
        // The counter starts from 0 when the key is absent and is incremented by reading it and
        // writing it back.
        config.putInt("hotpatch_engine_fail_count", config.getInt("hotpatch_engine_fail_count", 0) + 1);
    }

    /**
     * Ends an install: the installing state is cleared and the result notification (type 1
     * success, 2 failure) is shown.
     */
    public static void handleHotPatchInstallResult(int notifyType, boolean isFailed) {
        OucLog.info(TAG, "handleHotPatchInstallResult " + notifyType + ", failed = " + isFailed);
        ConfigStore config = TallaVexApplication.getConfig();
        // Both config flags are set the same way for success and failure; only notifyType changes
        // what is shown.
        config.setHotPatchInstalling(false);
        config.setHotPatchIsComplete(true);
        Context context = TallaVexApplication.getContext();
        HotPatchNotifier.showInstallNotification(context, notifyType);
    }

    /**
     * A patch that needed a reboot: its result is the patch version the device now runs.
     */
    public static void handleHotPatchInstallResultAfterReboot() {
        // After a reboot, success is judged only by the running version: anything other than the
        // default counts as installed and is stored as the installed version.
        boolean isInstalled = !HotPatchConstants.DEFAULT_PATCH_VERSION.equals(readHotPatchVersion());
        updatePatchVersion(isInstalled);
        handleHotPatchInstallResult(isInstalled ? HotPatchConstants.NOTIFY_INSTALL_SUCCESS
                : HotPatchConstants.NOTIFY_INSTALL_FAILED, !isInstalled);
    }

    /**
     * The pending update is a hot patch only: a patch is downloaded and no system package.
     */
    public static boolean isHotPatchOnlyUpdate() {
        Context context = TallaVexApplication.getContext();
        // Both conditions must hold: a downloaded patch file exists, and the update package list,
        // read with false, holds no existing package.
        return !TextUtils.isEmpty(getFirstPatchPath()) && !com.hihonor.android.tallavex.util.CommonUtils
            .isUpdatePackageExist(com.hihonor.android.tallavex.util.CommonUtils.getUpdatePackageList(context, false));
    }

    /**
     * Marks that a hot patch result came in (the installer handled it).
     */
    public static void setFlag(boolean isSet) {
        TallaVexApplication.getConfig().putBoolean("hotpatch_result_flag", isSet);
    }
}
