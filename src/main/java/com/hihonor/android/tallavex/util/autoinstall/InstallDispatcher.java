package com.hihonor.android.tallavex.util.autoinstall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.android.tallavex.enterprise.install.EnterpriseInstallTask;
import com.hihonor.android.tallavex.install.impl.UpgradeInstaller;
import com.hihonor.android.tallavex.install.impl.UpgradeInstallerFactory;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.tv.manager.RecoveryManager;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;
import com.hihonor.tallavex.vab.util.UpgradeProgressListener;
import com.hihonor.tallavex.vab.util.provider.InstallationContract;
import com.hihonor.tallavex.vab.util.provider.InstallationContract.InstallationColumns;

import app.enterprise.EnterpriseUpdateHelper;

import java.util.ArrayList;

/**
 * Starts the install of the downloaded firmware through the installer of the pending package's
 * type (system, COTA, COTA apps; an enterprise package goes to its own install task), which
 * prepares it and handles its result. COTA apps are installed by the carrier package service; an
 * A/B device applies other packages to the other slot through the update engine. Both record the
 * progress in the install-status table, so the progress screen can follow it; other devices write
 * the recovery command naming the package and restart into recovery.
 */
public final class InstallDispatcher {
    private static final String TAG = "TallaVex";

    /**
     * Update type of the install-status row of the system package.
     */
    private static final int UPDATE_TYPE_SYSTEM = 100;

    private static final int UPDATE_TYPE_COTA = 3;

    private static final int UPDATE_TYPE_COTA_APK = 17;

    private static final int STATUS_INSTALLING = 1;

    private static final int STATUS_INSTALLED = 2;

    private static final int STATUS_FAILED = 3;

    private static final long ENGINE_TIMEOUT_MS = 30 * 60 * 1000L;

    private InstallDispatcher() {
    }

    public static void startInstall(Context context, InstallStatusListener listener) {
        Context appContext = context.getApplicationContext();
        int packageType = getPendingPackageType(appContext);
        if (packageType == EnterpriseUpdateHelper.PACKAGE_TYPE) {
            new EnterpriseInstallTask(0).install();
            listener.reportStage("prepared");
            return;
        }
        int updateType = toUpdateType(packageType);
        UpgradeInstaller installer = UpgradeInstallerFactory.createInstaller(updateType);
        installer.prepareInstall();
        if (updateType == UPDATE_TYPE_COTA_APK) {
            startAppInstall(appContext, listener, installer, packageType);
        } else if (CommonUtils.isVabSupported()) {
            listener.reportEvent(CommonUtils.getUpdateFile(appContext, false),
                    CommonUtils.getNewVersionNumber(appContext));
            listener.reportStage("prepared");
            startEngineInstall(appContext, listener, installer, updateType);
        } else {
            // The command file tells recovery which package to install; it reports the event.
            // Without it recovery would have nothing to install, so the device does not restart.
            if (!RecoveryCommandUtils.prepareInstall(new ArrayList<>(), new ArrayList<>(), 0, appContext, listener,
                    false)) {
                listener.reportStage("failed");
                return;
            }
            listener.reportStage("prepared");
            listener.reportStage("reboot");
            RecoveryManager.getInstance().setRecoveryActionOff();
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                powerManager.reboot("recovery-update");
            }
        }
    }

    /**
     * The firmware-table package type of the first downloaded package (0 when none).
     */
    private static int getPendingPackageType(Context context) {
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_package_type"}, "fw_state=?",
                new String[] {String.valueOf(FirmwareDownloadHelper2.STATE_DOWNLOADED)}, "_id")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * The installer type of a package type: the check stores COTA as 14 and COTA apps as 23 (the
     * server's 3 and 17); anything else is the system package.
     */
    private static int toUpdateType(int packageType) {
        switch (packageType) {
            case UPDATE_TYPE_COTA:
            case 14:
                return UPDATE_TYPE_COTA;
            case UPDATE_TYPE_COTA_APK:
            case 23:
                return UPDATE_TYPE_COTA_APK;
            default:
                return UPDATE_TYPE_SYSTEM;
        }
    }

    /**
     * The carrier apps are installed by the carrier package service (status 16 success, 17 to 19
     * failure), followed in the install-status table; the result goes to the apps' installer.
     */
    private static void startAppInstall(final Context context, final InstallStatusListener listener,
            final UpgradeInstaller installer, final int packageType) {
        insertStatusRow(context, UPDATE_TYPE_COTA_APK, 0);
        listener.reportStage("applying");
        CotaInstallHelper.startPmsNormalInstall(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                boolean isInstalled = msg.what == CotaInstallHelper.STATUS_SUCCESS;
                endStatusRow(context, isInstalled);
                if (isInstalled) {
                    CotaInstallHelper.handleInstallSuccess(CotaInstallHelper.SOURCE_SCREEN);
                    // The apps are installed: their row no longer waits for an install.
                    context.getContentResolver().delete(DownloadContract.FirmwareColumns.CONTENT_URI,
                            "fw_package_type=?", new String[] {String.valueOf(packageType)});
                    listener.reportStage("applied");
                    installer.onInstallSuccess();
                } else {
                    OucLog.error(TAG, "carrier apps install failed: " + msg.what);
                    CotaInstallHelper.handleInstallFail(msg.what, CotaInstallHelper.SOURCE_SCREEN);
                    listener.reportStage("failed");
                    installer.onInstallFail(installer.generateUpgradeInfo());
                }
            }
        });
    }

    private static void insertStatusRow(Context context, int updateType, int needReboot) {
        context.getContentResolver().delete(InstallationContract.CONTENT_URI, null, null);
        ContentValues row = new ContentValues();
        row.put(InstallationColumns.UPDATE_TYPE, updateType);
        row.put(InstallationColumns.INSTALL_STATUS, STATUS_INSTALLING);
        row.put(InstallationColumns.INSTALL_PROGRESS, 0);
        row.put(InstallationColumns.INSTALL_COMPLETION, 0);
        row.put(InstallationColumns.NEED_REBOOT, needReboot);
        context.getContentResolver().insert(InstallationContract.CONTENT_URI, row);
    }

    private static void endStatusRow(Context context, boolean isInstalled) {
        ContentValues values = new ContentValues();
        values.put(InstallationColumns.INSTALL_STATUS, isInstalled ? STATUS_INSTALLED : STATUS_FAILED);
        if (isInstalled) {
            values.put(InstallationColumns.INSTALL_PROGRESS, 100);
            values.put(InstallationColumns.INSTALL_COMPLETION, 1);
        }
        context.getContentResolver().update(InstallationContract.CONTENT_URI, values, null, null);
    }

    private static void startEngineInstall(final Context context, final InstallStatusListener listener,
            final UpgradeInstaller installer, int updateType) {
        insertStatusRow(context, updateType, 1);
        listener.reportStage("applying");
        String packagePath = CommonUtils.getUpdateFile(context, false);
        new UpdateEngineInstaller(packagePath, ENGINE_TIMEOUT_MS, new UpgradeProgressListener() {
            @Override
            public void onProgress(int percentage) {
                ContentValues values = new ContentValues();
                values.put(InstallationColumns.INSTALL_PROGRESS, percentage);
                context.getContentResolver().update(InstallationContract.CONTENT_URI, values, null, null);
            }

            @Override
            public void onSuccess(String message) {
                endStatusRow(context, true);
                listener.reportStage("applied");
                installer.onInstallSuccess();
            }

            @Override
            public void onFailure(String message) {
                OucLog.error(TAG, "engine install failed: " + message);
                endStatusRow(context, false);
                listener.reportStage("failed");
                installer.onInstallFail(installer.generateUpgradeInfo());
            }
        }, "InstallDispatcher").startUpdateZip();
    }
}
