/*
 * Starts the COTA app install through PmsInstallManager and books its outcome in CotaSettings.
 * startPmsNormalInstall passes the install's finish status to the caller's handler as the message
 * what. handleInstallSuccess and handleInstallFail record the result, and isWaitingRebootInstall
 * reads flags that the success path changes.
 */
package com.hihonor.android.tallavex.cota2;

import android.os.Handler;
import android.os.Message;

import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsServiceManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Installs the COTA apps through the carrier package service and books the result
 * (status 16 = success; 17, 18, 19 = failure).
 */
public final class CotaInstallHelper {
    /** Install status of a successful app install. */
    public static final int STATUS_SUCCESS = 16;

    /** Install source of an install the user starts on a screen. */
    public static final int SOURCE_SCREEN = 1;

    private static final String TAG = "COTA_OUC";

    private CotaInstallHelper() {
    }

    /**
     * Installs the apps; the handler receives the status as message what.
     */
    public static void startPmsNormalInstall(Handler handler) {
        PmsInstallManager.getInstance().startNormalInstall(new PmsServiceManager.PmsInstallListener() {
            @Override
            public void onStart() {
                OucLog.info(TAG, "cota apps install start");
            }

            @Override
            public void onFinish(int status) {
                // Message.obtain with the handler as target delivers the status on the handler's
                // thread; onStart only logs.
                handler.sendMessage(Message.obtain(handler, status));
            }
        });
    }

    /**
     * @return true while the apps are marked for the reboot install and that install has not
     *     run yet (the install is still in progress)
     */
    public static boolean isWaitingRebootInstall() {
        return CotaSettings.getInstance().isCota2WaitForRebootInstall()
            && CotaSettings.getInstance().isInstallInProgress();
    }

    /**
     * The list is installed: its version becomes the installed one and the reminders go.
     *
     * @param source who started the install (1 = a screen, 2 = background install)
     */
    public static void handleInstallSuccess(int source) {
        OucLog.info(TAG, "cota apps installed, source " + source);
        // The version is built from the app table as it stands, so the table must still hold the
        // installed list when this runs.
        ApkDataAccess.saveListVersion(ApkDataAccess.getTempAppListVersion());
        CotaSettings.getInstance().setCota2AppListInstallStatus(STATUS_SUCCESS);
        // Clearing this flag makes isWaitingRebootInstall false from now on, whatever the
        // in-progress flag says.
        CotaSettings.getInstance().setCota2WaitForRebootInstall(false);
        // saveCotaApksInfo also reads the current table, so the same precondition applies.
        CotaUtils.saveCotaApksInfo();
        CotaManager.cancelInstallNotification();
    }

    public static void handleInstallFail(int status, int source) {
        OucLog.info(TAG, "cota apps install failed " + status + ", source " + source);
        // The failure status overwrites any earlier one, including 16 from a past success, and the
        // user then gets the failure notification.
        CotaSettings.getInstance().setCota2AppListInstallStatus(status);
        CotaInstallNotifier.getInstance().installFailedNotify();
    }
}
