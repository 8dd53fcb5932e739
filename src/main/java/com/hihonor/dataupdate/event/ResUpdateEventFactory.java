/*
 * Turns incoming broadcast intents into resource-update event handlers and runs them.
 * dispatchAction acts only once the startup guide is finished. It then asks createHandler for the
 * handler that matches the intent action and hands it to execute, which does the work on a
 * background thread.
 */
package com.hihonor.dataupdate.event;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.HnUpdateUtils;

public class ResUpdateEventFactory {
    private ResUpdateEventFactory() {
    }

    @Nullable
    public static ResUpdateEventHandler createHandler(@NonNull Intent intent) {
        String action;
        action = intent.getAction();
        LogUtil.logInfo("RES_OUC", "ResUpdateManagerFactory onReceive,action:" + action);
        // A missing action and any action not listed below both yield null, so dispatchAction
        // drops the intent without running anything.
        if(action == null) {
            return null;
        }
        switch (action) {
            case "com.hihonor.ouc.action.SHOW_UPGRADE_REMIND":
                return new UpgradeRemindHandler();
            // Connectivity changes and the two custom pull-up and guide-finish actions share one
            // handler, so each of them flushes pending status reports and runs the serial update
            // sequence.
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case "com.hihonor.android.tallavex.action.ACTION_PULL_UP_PROCESS":
            case "hihonor.android.tallavex.intent.action.ACTION_STARTUP_GUIDE_FINISH":
                return new ConnectivityChangeHandler();
            case Intent.ACTION_TIME_CHANGED:
                return new TimeSetHandler();
            case Intent.ACTION_BOOT_COMPLETED:
                return new BootCompletedHandler();
            case Intent.ACTION_TIMEZONE_CHANGED:
                return new TimeZoneChangedHandler();
            case Intent.ACTION_POWER_CONNECTED:
                return new PowerConnectedHandler();
            default:
                LogUtil.logInfo("RES_OUC", "invalidate action");
                return null;
        }
    }

    public static void dispatchAction(@NonNull Context context, @NonNull Intent intent) {
        if (HnUpdateUtils.isStartupGuideFinished(context)) {
            LogUtil.logInfo("RES_OUC", "handleActionForRes action:" + intent.getAction());
            ResUpdateEventHandler handler = createHandler(intent);
            if (handler != null) {
                handler.execute(context, intent.getAction());
            }
        }
    }
}
