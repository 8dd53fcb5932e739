/*
 * Entry point for running or resuming an enterprise install. Every task uses the single
 * DirectRebootInstallHandler instance, so all tasks share its running flag and listeners. install
 * flushes pending reports, cancels the alarm, notification and dialogs, registers the notify
 * listener for this task's type, then gives the first update path to the handler.
 */
package com.hihonor.android.tallavex.enterprise.install;

import app.enterprise.EnterpriseAlarms;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.tv.util.EnterpriseDialogManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.UpdateReportManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.DeviceUtils;

import java.util.List;

public class EnterpriseInstallTask {
    private EnterpriseInstallHandler handler;
    private int notifyType;

    public EnterpriseInstallTask(int notifyType) {
        this.notifyType = notifyType;
        this.handler = DirectRebootInstallHandler.getInstance();
    }

    public void install() {
        OucLog.info("E_OUC", "installEnterprise");

        // clean up actions
        UpdateReportManager.getInstance().sendPendingComponentReports();
        EnterpriseAlarms.cancelNextInstallAlarm();
        EnterpriseDialogManager.getInstance().cancelNotification();
        EnterpriseDialogManager.getInstance().dismissAllDialogs();

        if (DeviceUtils.isSmartHome()) {
            EnterpriseDialogManager.getInstance().dismissAllDialogs();
        }

        // register listener to notify upgrade result
        handler.registerNotifyListener(notifyType);

        // Returns without installing if there are no update paths.
        List<String> updatePaths = CommonUtils.getUpdatePaths(TallaVexApplication.getInstance(), false);
        // The listener registered above stays registered when this returns early.
        if (updatePaths.isEmpty()) {
            OucLog.info("E_OUC", "installEnterprise no update path");
            return;
        }
        String updatePath = updatePaths.get(0);
        handler.installEnterprise(updatePath);
    }

    /**
     * Does not use notifyType; resumeInstall registers a type-0 listener itself.
     */
    public void resume() {
        OucLog.info("E_OUC", "resumeInstallOrResultHandle");
        handler.resumeInstallOrHandleResult();
    }
}
