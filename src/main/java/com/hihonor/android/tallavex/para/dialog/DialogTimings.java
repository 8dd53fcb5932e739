/*
 * Holds the delay LauncherPushDialog passes to LauncherDialogManager.addToQueue.
 */
package com.hihonor.android.tallavex.para.dialog;

public class DialogTimings {
    public static final long SHOW_DELAY_HOURS = 2;
}
