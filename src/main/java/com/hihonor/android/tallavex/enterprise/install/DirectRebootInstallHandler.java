/*
 * Installs an enterprise package by unpacking it with the update engine into a fixed reboot-update
 * directory and then rebooting the device. startUnpack passes in the base class's callback, which
 * leads to handleUnpackSuccess or handleUnpackFailed. Both of these go through
 * handleInstallResult, which resets install status, clears the running flag and releases the CPU
 * resource and wake lock. On success the directory is written to OEM info before rebooting; on
 * failure an error report is sent and install data deleted.
 */
package com.hihonor.android.tallavex.enterprise.install;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;

import app.enterprise.EnterpriseUpdateHelper;
import app.errormonitor.UpgradeErrorReport;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.install.manager.VabUpgradeManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.OemInfoManager;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.util.EnterpriseDialogManager;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;

public class DirectRebootInstallHandler extends EnterpriseInstallHandler {
    private static final int REBOOT_DELAY_MS = 3000;

    private static DirectRebootInstallHandler instance;

    private DirectRebootInstallHandler() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one, which
     * matters because the base class keeps the running flag and listeners per instance.
     */
    public static synchronized DirectRebootInstallHandler getInstance() {
        if (instance == null) {
            instance = new DirectRebootInstallHandler();
        }
        return instance;
    }

    /**
     * Reads fw_version_id from the first row of the firmware table for the failure report. Returns
     * the text "null" when there is no row, when the column is missing (getColumnIndexOrThrow
     * throws IllegalArgumentException) or when the query fails. The cursor is closed in every
     * case.
     */
    private String queryFirmwareVersionId() {
        String firmwareVersionId = "null";
        Cursor cursor = null;
        try {
            cursor = TallaVexApplication.getInstance().getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                firmwareVersionId = cursor.getString(cursor.getColumnIndexOrThrow("fw_version_id"));
            }
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error("E_OUC", "dealEnterpriseInstalling query Exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("E_OUC", "dealEnterpriseInstalling query error");
        } finally {
            CommonUtils.closeCursor(cursor, "dealEnterpriseInstalling ");
        }
        return firmwareVersionId;
    }

    /**
     * Sends the failure report asynchronously, deletes install data, calls
     * setStatusForNewCotaFound and re-enables the auto-download setting dialog, then tells
     * listeners with error code 0.
     */
    private void handleInstallFailure(Context context) {
        UpgradeErrorReport uploadFailMonitor = new UpgradeErrorReport(7006,
                queryFirmwareVersionId(),
                16, "enterprise install failed", null);
        uploadFailMonitor.reportAsync();

        OucLog.info("E_OUC", "handleInstallFail");
        ConfigStore config = TallaVexApplication.getConfig();
        EnterpriseUpdateHelper.deleteDataWhenInstallCompleted(context, false);
        CotaManager.setStatusForNewCotaFound(context, 1);
        config.setAutoDownloadSettingDialogShowFlag(true);
        notifyInstallFailed(0);
    }

    /**
     * Triggers the reboot that installs the unpacked package.
     */
    private static void rebootToInstall() {
        EnterpriseUpdateHelper.rebootToInstallEnterprise(TallaVexApplication.getInstance());
    }

    /**
     * Records in OEM info the same directory that startUnpack writes into; handleUnpackSuccess
     * calls this before rebooting.
     */
    private void markRebootUpdatePath() {
        OemInfoManager.writeOemInfo("OEMINFO_COTA_REBOOT_UPDATE_PATH", "/data/cota/ecota/reboot_update");
    }

    @Override
    public void startUnpack(String updatePath) {
        OucLog.info("E_OUC", "startToUnpack");
        // start unpacking the update package
        UpdateEngineInstaller installer = new UpdateEngineInstaller(updatePath, "/data/cota/ecota/reboot_update",
                300000L,
                createUpdateCallback(), "DirectRebootImpl");
        // Results come back through the base-class callback, which sets the install status and
        // then calls handleUnpackSuccess or handleUnpackFailed.
        installer.startUpdateZip();
    }

    @Override
    public void handleInstallResult(boolean isSuccess) {
        // report the failure & delete useless data
        OucLog.info("E_OUC", "handleInstallResult, isSuccess is " + isSuccess);
        // Failure cleanup runs first; the steps below run for both outcomes.
        if (!isSuccess) {
            handleInstallFailure(TallaVexApplication.getInstance());
        }

        // update data
        EnterpriseUpdateHelper.setInstallStatus(0);
        EnterpriseUpdateHelper.clearInstallCompleted(false);
        EnterpriseUpdateHelper.markInstallCompleted(true);

        // reset running variable
        connected = false;

        // release resource
        PowerKitResourceManager.getInstance().unapplyCpuResource();
        // Releases the CPU resource applied in installEnterprise along with the wake lock.
        VabUpgradeManager.getInstance(TallaVexApplication.getInstance()).releaseWakeLock();
    }

    @Override
    public void handleUnpackFailed() {
        OucLog.info("E_OUC", "handleWhenUnpackFailed");
        reportInstallFailure();
    }

    @Override
    public void handleUnpackSuccess() {
        OucLog.info("E_OUC", "handleWhenUnpackSuccess, unpack success");
        // Order matters: the path is recorded, and handleInstallResult resets status and the
        // running flag, before success is announced and the device reboots.
        markRebootUpdatePath();
        reportInstallSuccess();
        notifyInstallSuccess(0);
        if (DeviceUtils.isSmartHome()) {
            // show prompt dialog
            EnterpriseDialogManager.getInstance().showPromptDialog();

            // reboot to install after a delay
            new Handler(Looper.getMainLooper()).postDelayed(()-> rebootToInstall(), 3000L);
        } else {
            // Other devices call setReAuthFlag(true) and reboot at once without the prompt dialog.
            CommonUtils.setReAuthFlag(true);
            rebootToInstall();
        }
    }
}
