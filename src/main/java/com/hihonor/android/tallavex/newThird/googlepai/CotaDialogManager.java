/*
 * Opens the COTA details screen with an action string that names the prompt to show. Each show
 * method and the auto-install countdown go through open, and the screen's own action handling
 * draws the dialog. The download entry only forwards to DownloadTaskManager.
 */
package com.hihonor.android.tallavex.newThird.googlepai;

import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.DownloadTaskManager;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;

/**
 * The COTA prompts. A prompt needs a screen, so each one opens the COTA details screen with the
 * prompt's action, and the screen shows the dialog.
 */
public final class CotaDialogManager {
    /** Details-screen action: ask to restart now to finish the install. */
    public static final String ACTION_RESTART = "cota_show_restart_dialog";

    /** Details-screen action: remind that a restart installs the package. */
    public static final String ACTION_REMIND_REBOOT = "cota_show_remind_reboot_dialog";

    /** Details-screen action: ask to install the downloaded package. */
    public static final String ACTION_INSTALL = "cota_show_install_dialog";

    /**
     * Created eagerly; the class holds no state, so one instance serves every caller.
     */
    private static final CotaDialogManager INSTANCE = new CotaDialogManager();

    private CotaDialogManager() {
    }

    public static CotaDialogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the COTA download the user asked for from the notification.
     */
    public static void startDownloadCota() {
        DownloadTaskManager.startDownload();
    }

    public void showRestartDialog() {
        open(ACTION_RESTART);
    }

    public void showRemindRebootDialog() {
        open(ACTION_REMIND_REBOOT);
    }

    public void showInstallDialog() {
        open(ACTION_INSTALL);
    }

    /**
     * Opens the details screen with the install prompt, which starts the install.
     *
     * @param autoInstall whether the countdown ends in the install
     */
    public void startAutoInstallCountDown(Context context, boolean autoInstall) {
        // When autoInstall is false nothing is opened and the call has no effect.
        if (autoInstall) {
            open(ACTION_INSTALL);
        }
    }

    private void open(String action) {
        // The application context lets a prompt open from a receiver or service that has no screen
        // of its own.
        Context context = TallaVexApplication.getContext();
        Intent intent = new Intent(context, CotaNewVersionDetailsActivity.class);
        intent.setAction(action);
        // NEW_TASK is required to start an activity from a non-activity context. SINGLE_TOP makes
        // an already open details screen take the action through onNewIntent instead of stacking a
        // second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
