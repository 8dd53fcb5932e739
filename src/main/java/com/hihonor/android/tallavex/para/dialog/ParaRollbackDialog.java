/*
 * Offers a rollback of the para update. The dialog is shown at once when the launcher is the top
 * app; otherwise it is queued with LauncherDialogManager. The rollback button starts
 * ParaRollbackManager with a callback that stores the outcome and reboots, and the later button
 * schedules a night upgrade instead.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ui.dialog.DialogFactory;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.RebootHelper;
import com.hihonor.android.tallavex.para.rollback.ParaRollbackHelper;
import com.hihonor.android.tallavex.para.rollback.ParaRollbackManager;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.uimodule.dialog.DialogWrapper;

public class ParaRollbackDialog extends ParaBaseDialog {
    private void startRollback() {
        ParaRollbackManager.RollbackCallback callback = new ParaRollbackManager.RollbackCallback() {

            @Override
            public void onStart() {
                OucLog.info("PARA_OUC", "onStart");
            }

            @Override
            public void onResult(boolean isSuccess) {
                OucLog.info("PARA_OUC", "onFinished callBack, isSuccess is " + isSuccess);
                // The result is stored before the reboot, and the device reboots whether the
                // rollback succeeded or failed.
                if (isSuccess) {
                    StringTypeConfigEnum.PARA_ROLLBACK_RESULT.writeValue("success");
                } else {
                    StringTypeConfigEnum.PARA_ROLLBACK_RESULT.writeValue("fail");
                }
                RebootHelper.reboot(TallaVexApplication.getInstance());
            }
        };

        ParaRollbackManager manager = new ParaRollbackManager();
        manager.start(callback);
    }

    private void postponeLauncherDialog() {
        // Deferring only schedules the night upgrade; the dialog is not queued again here.
        ParaRollbackHelper.scheduleNightUpgrade();
    }

    private void onRollbackClick(DialogWrapper dialogWrapper, int which) {
        OucLog.info("PARA_OUC", "rollback");
        startRollback();
    }

    private void onLaterClick(DialogWrapper dialogWrapper, int which) {
        OucLog.info("PARA_OUC", "later");
        postponeLauncherDialog();
    }

    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        DialogWrapper.DialogBuilder builder =
            DialogFactory.createDialogBuilder(context, 401);
        // Buttons are attached only when the factory returned a builder; a null builder makes
        // buildAndShow return null.
        if (builder != null) {
            ParaRollbackDialog self = this;
            // The negative slot holds rollback, and the positive slot holds later.
            builder.applyNegativeButton((dialogWrapper, which) -> self.onRollbackClick(dialogWrapper, which));
            builder.applyPositiveButton((dialogWrapper, which) -> self.onLaterClick(dialogWrapper, which));
        }
        return builder;
    }

    @Override
    public boolean showDialog(@NonNull Context context) {
        boolean isLauncherTopApp = UpgradeRemindDialogs.isLauncherTopApp(context);
        OucLog.info("PARA_OUC", "show isLauncherTopApp:" + isLauncherTopApp);
        if (isLauncherTopApp) {
            DialogWrapper dialog = buildAndShow(context);
            // Returns true only when a dialog was built and was not already showing; otherwise
            // falls through to false.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                return true;
            }
        } else {
            LauncherDialogManager launcherDialogManager = new LauncherDialogManager();
            // The queued case returns false because nothing is shown yet.
            launcherDialogManager.enqueue(LauncherDialogManager.Type.PARAROLLBACK);
        }

        return false;
    }
}
