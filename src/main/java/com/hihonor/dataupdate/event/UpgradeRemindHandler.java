/*
 * Shows the upgrade remind dialog: handle builds a launcher dialog manager with a
 * ResUpdatePrecheck source and tries to show it, after the base class has run its search check.
 */
package com.hihonor.dataupdate.event;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;

import app.update.ui.ResUpdatePrecheck;

/**
 * App upgrade remind, shows a remind dialog through the launcher dialog manager.
 *
 */
public class UpgradeRemindHandler extends ResUpdateEventHandler {
    public UpgradeRemindHandler() {
        LogUtil.logInfo("RES_OUC", "UpgradeRemind");
    }

    @Override
    public void handle(Context context, String action) {
        new LauncherDialogManager()
                .setDialogSource((new ResUpdatePrecheck()))
                .tryShow();
    }
}
