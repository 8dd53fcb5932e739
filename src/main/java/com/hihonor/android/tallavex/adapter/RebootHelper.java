/*
 * Logs, then asks PowerManager to restart the device at once with no reason string; nothing
 * happens when the service is unavailable.
 */
package com.hihonor.android.tallavex.adapter;

import android.content.Context;
import android.os.PowerManager;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Restarts the device so that an installed update takes effect.
 */
public final class RebootHelper {
    private RebootHelper() {
    }

    public static void reboot(Context context) {
        OucLog.info("RebootHelper", "reboot");
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        if (powerManager != null) {
            // Needs the system REBOOT permission; without it the platform throws
            // SecurityException.
            powerManager.reboot(null);
        }
    }
}
