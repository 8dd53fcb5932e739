/*
 * Holds one partial wake lock for the process, created from the application context on the first
 * getInstance call; releaseWakeLock lets it go only if it is held.
 */
package com.hihonor.android.tallavex.install.manager;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the device awake while an A/B (virtual A/B) install runs.
 */
public final class VabUpgradeManager {
    private static VabUpgradeManager instance;

    private final PowerManager.WakeLock wakeLock;

    private VabUpgradeManager(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        // Without a PowerManager the lock stays null, and releaseWakeLock then does nothing.
        wakeLock = powerManager == null ? null
                : powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tallavex:vab_upgrade");
    }

    public static synchronized VabUpgradeManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the singleton does not keep an activity alive.
            instance = new VabUpgradeManager(context.getApplicationContext());
        }
        return instance;
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
