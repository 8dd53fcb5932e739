package com.hihonor.android.tallavex.util.autoinstall;

import android.content.ContentValues;
import android.content.Context;
import android.os.PowerManager;

import com.hihonor.android.tallavex.install.impl.UpgradeInstaller;
import com.hihonor.android.tallavex.install.impl.UpgradeInstallerFactory;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.tv.manager.RecoveryManager;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;
import com.hihonor.tallavex.vab.util.UpgradeProgressListener;
import com.hihonor.tallavex.vab.util.provider.InstallationContract;
import com.hihonor.tallavex.vab.util.provider.InstallationContract.InstallationColumns;

/**
 * Starts the install of the downloaded firmware through the installer of the system package
 * type, which prepares it and handles its result. An A/B device applies it to the other slot
 * through the update engine and records the progress in the install-status table, so the
 * progress screen can follow it; other devices restart into recovery with the prepared command.
 */
public final class InstallDispatcher {
    private static final String TAG = "TallaVex";

    /**
     * Update type of the install-status row of the system package.
     */
    private static final int UPDATE_TYPE_SYSTEM = 100;

    private static final int STATUS_INSTALLING = 1;

    private static final int STATUS_INSTALLED = 2;

    private static final int STATUS_FAILED = 3;

    private static final long ENGINE_TIMEOUT_MS = 30 * 60 * 1000L;

    private InstallDispatcher() {
    }

    public static void startInstall(Context context, InstallStatusListener listener) {
        Context appContext = context.getApplicationContext();
        UpgradeInstaller installer = UpgradeInstallerFactory.createInstaller(UPDATE_TYPE_SYSTEM);
        installer.prepareInstall();
        if (CommonUtils.isVabSupported()) {
            startEngineInstall(appContext, listener, installer);
        } else {
            listener.reportStage("reboot");
            RecoveryManager.getInstance().setRecoveryActionOff();
            PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                powerManager.reboot("recovery-update");
            }
        }
    }

    private static void startEngineInstall(final Context context, final InstallStatusListener listener,
            final UpgradeInstaller installer) {
        context.getContentResolver().delete(InstallationContract.CONTENT_URI, null, null);
        ContentValues row = new ContentValues();
        row.put(InstallationColumns.UPDATE_TYPE, UPDATE_TYPE_SYSTEM);
        row.put(InstallationColumns.INSTALL_STATUS, STATUS_INSTALLING);
        row.put(InstallationColumns.INSTALL_PROGRESS, 0);
        row.put(InstallationColumns.INSTALL_COMPLETION, 0);
        row.put(InstallationColumns.NEED_REBOOT, 1);
        context.getContentResolver().insert(InstallationContract.CONTENT_URI, row);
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
                ContentValues values = new ContentValues();
                values.put(InstallationColumns.INSTALL_STATUS, STATUS_INSTALLED);
                values.put(InstallationColumns.INSTALL_PROGRESS, 100);
                values.put(InstallationColumns.INSTALL_COMPLETION, 1);
                context.getContentResolver().update(InstallationContract.CONTENT_URI, values, null, null);
                listener.reportStage("applied");
                installer.onInstallSuccess();
            }

            @Override
            public void onFailure(String message) {
                OucLog.error(TAG, "engine install failed: " + message);
                ContentValues values = new ContentValues();
                values.put(InstallationColumns.INSTALL_STATUS, STATUS_FAILED);
                context.getContentResolver().update(InstallationContract.CONTENT_URI, values, null, null);
                listener.reportStage("failed");
                installer.onInstallFail(installer.generateUpgradeInfo());
            }
        }, "InstallDispatcher").startUpdateZip();
    }
}
