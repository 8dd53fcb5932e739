/*
 * Logs the trigger and asks the system to reboot at once through the PowerManager of the
 * application context.
 */
package com.hihonor.tallavex.vab.util;

import android.content.Context;
import android.os.PowerManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Reboots into the updated slot once an A/B update is installed.
 */
public final class VabRebootUtils {
    private static final String TAG = "TallaVex";

    private VabRebootUtils() {
    }

    /**
     * @param trigger "auto" when the countdown ran out, "manul" when the user chose it
     */
    public static void reboot(String trigger) {
        OucLog.info(TAG, "vab reboot, trigger: " + trigger);
        PowerManager powerManager =
            (PowerManager) TallaVexApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A null reason asks for a plain reboot. When no PowerManager is returned, the call
            // only logs and returns.
            powerManager.reboot(null);
        }
    }
}
