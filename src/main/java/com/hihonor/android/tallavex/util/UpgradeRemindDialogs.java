/*
 * Small helpers for the update reminders: theming a context, asking whether the launcher is in
 * front, a short toast before install, and the label of the snooze button. The toast and the
 * string use the application context, so they need no activity.
 */
package com.hihonor.android.tallavex.util;

import android.content.Context;

import com.hihonor.uimodule.utils.UiAdaptUtils;

/**
 * Helpers of the update reminder dialogs that show over other apps or the launcher.
 */
public final class UpgradeRemindDialogs {
    private UpgradeRemindDialogs() {
    }

    /**
     * Gives the context the device theme, so dialogs built from it look like the system's.
     */
    public static void applyMagicTheme(Context context) {
        // setTheme changes how later styled attributes resolve, so call it before views or dialogs
        // are inflated from this context.
        context.setTheme(android.R.style.Theme_DeviceDefault_Light);
    }

    /**
     * Whether the launcher is the app on top, so a reminder may show now.
     */
    public static boolean isLauncherTopApp(Context context) {
        return UiAdaptUtils.isTopAppLauncher(context);
    }

    /**
     * Tells the user the update is about to be installed.
     */
    public static void showInstallNotify() {
        Context context = com.hihonor.android.tallavex.TallaVexApplication.getContext();
        android.widget.Toast.makeText(context, com.hihonor.ouc.R.string.firmware_installing_notice,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Text of the button that puts a reminder off.
     */
    public static String getRemainLaterText() {
        return com.hihonor.android.tallavex.TallaVexApplication.getContext()
                .getString(com.hihonor.ouc.R.string.optimization_remain_later_button);
    }
}
