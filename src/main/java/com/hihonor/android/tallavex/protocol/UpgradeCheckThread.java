/*
 * Starts the background check service for a firmware check and tells it the reason for the check.
 * run does nothing unless isCheckNow is set. Otherwise it derives a reason string from the isPush
 * and isManual flags and puts it in the service intent as "auto_check_reason". startUpgradeCheck
 * queues one such run on the background executor.
 */
package com.hihonor.android.tallavex.protocol;

import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.util.log.OucLog;

import app.executor.BackgroundExecutor;

/**
 * A firmware (HOTA) check asked for by the para and push flows: when asked to check, it starts the
 * background check service; otherwise it has nothing to do.
 */
public class UpgradeCheckThread implements Runnable {
    private final Context context;

    private final boolean isManual;

    private final boolean isPush;

    private final boolean isCheckNow;

    public UpgradeCheckThread(Context context, boolean isManual, boolean isPush, boolean isCheckNow) {
        this.context = context;
        this.isManual = isManual;
        this.isPush = isPush;
        this.isCheckNow = isCheckNow;
    }

    /**
     * Runs an automatic firmware check in the background.
     */
    public static void startUpgradeCheck() {
        // Uses the application context and sets only isCheckNow, so the reason sent is "para".
        BackgroundExecutor.getInstance().execute(
                new UpgradeCheckThread(TallaVexApplication.getInstance(), false, false, true));
    }

    @Override
    public void run() {
        if (!isCheckNow) {
            OucLog.info("UpgradeCheckThread", "no check asked");
            return;
        }
        // isPush wins over isManual: with both true the reason is "push", and with neither it is
        // "para".
        String reason = isPush ? "push" : (isManual ? "manual" : "para");
        Intent intent = new Intent(context, AutoCheckService.class)
                .setAction(AutoCheckService.ACTION_AUTO_CHECK)
                .putExtra("auto_check_reason", reason);
        context.startService(intent);
    }
}
