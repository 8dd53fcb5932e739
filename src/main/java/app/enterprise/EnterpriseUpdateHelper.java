/*
 * Static helpers around one enterprise package. The firmware provider holds its row (package type
 * 15), config enums hold its install status and flags, and system properties tell whether the
 * device supports it. rebootToInstallEnterprise marks the row and restarts the device;
 * deleteDataWhenInstallCompleted removes the rows, the package files and the result file and
 * resets the status to 0.
 */
package app.enterprise;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.RebootHelper;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.ActivityUtils;
import com.hihonor.android.tallavex.util.CursorUtils;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;

/**
 * The enterprise (ECOTA) update: its package in the firmware table (package type 15), the
 * install status kept in the config (0 none, 1 requested, 2 unpacking, 3 unpacked, 4 failed),
 * and the files the install leaves.
 */
public final class EnterpriseUpdateHelper {
    /**
     * fw_package_type of the enterprise package.
     */
    public static final int PACKAGE_TYPE = 15;

    private static final String TAG = "E_OUC";

    private static final String ECOTA_DIR = "/data/cota/ecota";

    private static final String RESULT_FILE = "/cache/recovery/last_ecota_install";

    private EnterpriseUpdateHelper() {
    }

    /**
     * The device takes enterprise updates.
     */
    public static boolean isEnterpriseSupported() {
        // False when the property is unset.
        return SystemProperties.getBoolean("ro.config.tallavex.enterprise", false);
    }

    /**
     * The enterprise version the device runs ("" for none).
     */
    public static String getEcotaVersion() {
        return SystemProperties.get("persist.sys.ecota.version", "");
    }

    public static boolean hasEnterpriseRecord() {
        // Runs a provider query on each call; nothing is cached.
        return getEnterpriseUpdateInfo(TallaVexApplication.getContext()) != null;
    }

    /**
     * The version id of the enterprise package found, or null.
     */
    public static String getEnterpriseUpdateInfo(Context context) {
        // Rows of type 15 are sorted by _id, so with several rows the one with the lowest _id
        // wins; try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_version_id"}, "fw_package_type=?", new String[] {String.valueOf(PACKAGE_TYPE)},
                "_id")) {
            // A null cursor or an empty result gives null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static String getEnterpriseVersionId() {
        String versionId = getEnterpriseUpdateInfo(TallaVexApplication.getContext());
        // Turns the null for no record into "", so callers can concatenate or compare without a
        // null check.
        return versionId == null ? "" : versionId;
    }

    /**
     * The enterprise asks for the update to be installed without the user's choice.
     */
    public static boolean isForceUpdate() {
        // Read from the app config, with false as the default when the key is absent.
        return TallaVexApplication.getConfig().getBoolean("enterprise_force_update", false);
    }

    public static boolean isStatementNeedShow() {
        return BooleanTypeConfigEnum.ENTERPRISE_STATEMENT_NEED_SHOW.readValue();
    }

    public static int getEnterpriseInstallStatus() {
        return IntTypeConfigEnum.ENTERPRISE_INSTALL_STATUS.readValue();
    }

    public static void setInstallStatus(int status) {
        IntTypeConfigEnum.ENTERPRISE_INSTALL_STATUS.writeValue(status);
    }

    /**
     * Found and waiting for its install (nothing or only the request done).
     */
    public static boolean isPendingState() {
        int status = getEnterpriseInstallStatus();
        // Example: status 1 counts as pending and 2 does not; 4 belongs to neither this nor
        // isInstallingState.
        return status == 0 || status == 1;
    }

    public static boolean isInstallingState() {
        int status = getEnterpriseInstallStatus();
        return status == 2 || status == 3;
    }

    public static boolean isInstallCompleted() {
        return BooleanTypeConfigEnum.ENTERPRISE_INSTALL_COMPLETED.readValue();
    }

    public static void markInstallCompleted(boolean isCompleted) {
        BooleanTypeConfigEnum.ENTERPRISE_INSTALL_COMPLETED.writeValue(isCompleted);
    }

    /**
     * Sets whether an enterprise install runs (true while it does).
     */
    public static void clearInstallCompleted(boolean isInstalling) {
        // Writes ENTERPRISE_INSTALLING, a different flag from the one that markInstallCompleted
        // and isInstallCompleted use.
        BooleanTypeConfigEnum.ENTERPRISE_INSTALLING.writeValue(isInstalling);
    }

    /**
     * The file in which recovery leaves the install's result.
     */
    public static File getEnterpriseUpgradeResultFile() {
        return new File(RESULT_FILE);
    }

    /**
     * The install ended: its package, files and status go.
     */
    public static void deleteDataWhenInstallCompleted(Context context, boolean isSuccess) {
        // isSuccess is only logged; both outcomes end with status 0.
        OucLog.info(TAG, "deleteDataWhenInstallCompleted success = " + isSuccess);
        // Every type-15 row is deleted, so all enterprise records are cleared, not only the
        // newest.
        context.getContentResolver().delete(DownloadContract.FirmwareColumns.CONTENT_URI, "fw_package_type=?",
                new String[] {String.valueOf(PACKAGE_TYPE)});
        CursorUtils.deleteFiles(ECOTA_DIR, false, null);
        File result = getEnterpriseUpgradeResultFile();
        // A file that will not delete is only logged, and the status reset below still runs.
        if (result.exists() && !result.delete()) {
            OucLog.warn(TAG, "result file not deleted");
        }
        setInstallStatus(0);
    }

    /**
     * The package is unpacked: the device restarts into recovery, which installs it.
     */
    public static void rebootToInstallEnterprise(Context context) {
        ContentValues values = new ContentValues();
        // The row is updated before the reboot is requested, so its fw_state is already stored
        // when the device restarts.
        values.put("fw_state", 7);
        context.getContentResolver().update(DownloadContract.FirmwareColumns.CONTENT_URI, values, "fw_package_type=?",
                new String[] {String.valueOf(PACKAGE_TYPE)});
        RebootHelper.reboot(context);
    }

    public static void showUpdateSuccessNotice() {
        ActivityUtils.showUpgradeSuccessNotification(TallaVexApplication.getContext());
    }
}
