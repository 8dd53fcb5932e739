/*
 * Reports a live COTA install, which finishes with no restart. Start shows a progress notification
 * under the same conditions as the restart variant. Success cancels that notification and shows
 * either a success notification or, while APKs still need downloading, the failure path. It then
 * sends the user home if this app's main or details screen is on top, resets the operator props,
 * starts an APK if needed, and finally broadcasts completion to the configured receivers. Failure
 * shows a failure notification and, for install type 2 with a matching status, posts a restart
 * reminder dialog to the main thread.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.cota2.CotaInstallNotifier;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.CotaDialogManager;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaPropUtils;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

import java.util.ArrayList;

public class TopActivityInstallNotifier implements InstallNotifier {
    /**
     * Blocks the calling thread for three seconds, then sends one explicit broadcast to each
     * receiver package in the app config.
     */
    private void sendCotaInstallCompletedBroadcast() {
        ArrayList<String> cotaReceiverList = TallaVexApplication.getAppConfig().getCotaReceiverList();
        try {
            Thread.sleep(3000L);
            Intent intent = new Intent();
            intent.setAction("intent.action.COTAINSTALL_COMPLETED");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets packages that are in the stopped state still
            // receive the broadcast.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            for (String receiverPkg : cotaReceiverList) {
                // The same Intent is reused and only its target package changes per send. With an
                // empty list nothing is sent, but the three-second sleep still happens.
                intent.setPackage(receiverPkg);
                TallaVexApplication.getInstance().sendBroadcast(intent);
            }
        } catch (InterruptedException e) {
            // If the sleep is interrupted, no broadcast is sent.
            OucLog.error("COTA_OUC", "sendBroadCastWhenFreeRebootFinished,Thread sleep Exception");
        }
    }

    private void clearInstallState() {
        CotaPropUtils.setVdfTargetOperator();
        CotaPropUtils.setBrandTargetOperator();
    }

    @Override
    public void startInstallNotify() {
        TallaVexApplication context = TallaVexApplication.getInstance();
        boolean isOnTop = SpaceUtils.isActivityOnTop(CotaNewVersionDetailsActivity.class.getName());
        boolean isInstallComplete = CotaSettings.getInstance().isHotInstallComplete();
        OucLog.info("COTA_OUC",
                "startInstallNotify isTop=" + isOnTop + ", isCompleted=" + isInstallComplete);
        if (!isOnTop && !isInstallComplete) {
            GooglePaiCota.showCotaInstallProgressNotification(context, CotaManager.getNewCotaVersionNumber());
        }
    }

    @Override
    public void installSuccessNotify() {
        Context context = TallaVexApplication.getInstance();
        GooglePaiCota.cancelCotaInstallProgressNotification(context);
        String title = context.getString(R.string.vdf_cota_update_success, CotaManager.getNewCotaVersionNumber());
        // If valid APKs still need downloading and no restart install is pending, the result goes
        // through CotaInstallNotifier's failure path. Example: hasValidNeedDownloadApk true and
        // isWaitingRebootInstall false leads to installFailedNotify; if either differs, the
        // success notification is shown.
        if (ApkDataAccess.hasValidNeedDownloadApk() && !CotaInstallHelper.isWaitingRebootInstall()) {
            CotaInstallNotifier.getInstance().installFailedNotify();
        } else {
            SpaceUtils.showNotification(2131241346, context.getString(R.string.optimization_app_name),
                    null, title, context, null, false);
        }
        // After a live update the user is sent to the launcher if either of this app's screens is
        // in front.
        if (SpaceUtils.isActivityOnTop(MainEntranceActivity.class.getName())
                || SpaceUtils.isActivityOnTop(CotaNewVersionDetailsActivity.class.getName())) {
            OucLog.debug("COTA_OUC",
                    "installSuccessNotify, live update successfully when tallavex's on top, go home");
            CotaManager.startLauncher(false);
        }
        // These last steps run in both notification branches, so the props are reset and the
        // broadcast is sent even when the failure path was taken.
        clearInstallState();
        CotaManager.startOneApkIfNeeded(context);
        sendCotaInstallCompletedBroadcast();
    }

    @Override
    public void installFailedNotify() {
        GooglePaiCota.cancelCotaInstallProgressNotification(TallaVexApplication.getInstance());
        CotaManager.showUpdateFailNotification(TallaVexApplication.getInstance());
        // The dialog appears only for install type 2, when the hot install status is anything
        // other than 4, or when it is 4 and an unpack failure needs a restart. Example: status 4
        // with needRebootWhenUnpackFailed false shows no dialog.
        if (CotaSettings.getInstance().isLiveUpdateInstallType2()
                && (CotaSettings.getInstance().getHotInstallStatus() != 4
                || CotaSettings.getInstance().needRebootWhenUnpackFailed())) {
            // Posting to the main looper shows the dialog on the main thread, whatever thread
            // reports the failure.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CotaDialogManager.getInstance().showRemindRebootDialog();
                }
            });
        }
    }
}
