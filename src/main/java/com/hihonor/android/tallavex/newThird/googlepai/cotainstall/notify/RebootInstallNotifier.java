/*
 * Reports a COTA install to the user when the install finishes by restart. Start shows a progress
 * notification unless the details activity is on top or hot install has already completed. Success
 * cancels that notification, then either sends the TME completion or raises a restart reminder,
 * resets the VDF and brand target operator props and starts an APK if needed. Failure cancels the
 * progress notification and shows a failure notification. The class keeps no fields and reads all
 * its state from CotaSettings and the application.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newThird.googlepai.CotaDialogManager;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaPropUtils;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStringUtils;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

public class RebootInstallNotifier implements InstallNotifier {
    /**
     * Forced reminders and night installs get a persistent notification; every other case gets a
     * restart dialog. The notification text is the night-install text at night, and otherwise the
     * restart message filled with the reminder time from CotaSettings.
     */
    private void showRebootReminder() {
        Context context = TallaVexApplication.getInstance();
        boolean isForce = CotaSettings.getInstance().isForceRemind();
        boolean isNightTime = TallaVexApplication.getUpdateSettings().isNightInstall();
        if (isForce || isNightTime) {
            CotaManager.showAlwaysRemindNotification(2131241341,
                    isNightTime ? CotaStringUtils.getNightNotificationText(
                            CotaStringUtils.Situation.RESTART_NIGHT_NOTIFICATION)
                            : context.getString(R.string.cota_restart_remind_msg,
                                    CotaSettings.getInstance().getRestartRemindTime(false)),
                    context, CotaNewVersionDetailsActivity.class, "reboot_to_install");
        } else {
            CotaDialogManager.getInstance().showRestartDialog();
        }
    }

    private void clearInstallState() {
        CotaPropUtils.setVdfTargetOperator();
        CotaPropUtils.setBrandTargetOperator();
    }

    @Override
    public void startInstallNotify() {
        TallaVexApplication context = TallaVexApplication.getInstance();
        boolean isCotaTop = SpaceUtils.isActivityOnTop(CotaNewVersionDetailsActivity.class.getName());
        boolean isInstallComplete = CotaSettings.getInstance().isHotInstallComplete();
        OucLog.info("COTA_OUC", "startInstallNotify, isTop=" + isCotaTop + ", isCompleted=" + isInstallComplete);
        // No progress notification is shown while the details activity is on top, or once hot
        // install has already completed.
        if (!isCotaTop && !isInstallComplete) {
            GooglePaiCota.showCotaInstallProgressNotification(context, CotaManager.getNewCotaVersionNumber());
        }
    }

    @Override
    public void installSuccessNotify() {
        Context context = TallaVexApplication.getInstance();
        GooglePaiCota.cancelCotaInstallProgressNotification(context);
        // When TME customization is ready, only the completion is sent; the restart reminder, the
        // prop reset and the APK start are all skipped.
        if (CotaManager.isReadyStartTmeCustom()) {
            CotaManager.sendTmeInstallCompleted();
        } else {
            showRebootReminder();
            // The operator props are reset after the reminder is raised, and only on the non-TME
            // path.
            clearInstallState();
            CotaManager.startOneApkIfNeeded(context);
        }
    }

    @Override
    public void installFailedNotify() {
        Context context = TallaVexApplication.getInstance();
        GooglePaiCota.cancelCotaInstallProgressNotification(context);
        CotaManager.showUpdateFailNotification(context);
    }
}
