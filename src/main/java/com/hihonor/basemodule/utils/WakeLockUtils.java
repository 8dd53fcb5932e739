package com.hihonor.basemodule.utils;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import androidx.annotation.Nullable;

/**
 * The tool class that manages wake locks
 */
public class WakeLockUtils {
    /**
     * Obtain the partial wake-up lock
     *
     * @param context Context Context
     * @param tag     String Tag information of wake-up lock
     * @param timeout long the duration of the wakeup lock
     * @return PowerManager.WakeLock
     */
    @Nullable
    public static WakeLock acquireWakeLock(Context context, String tag, long timeout) {
        // Returns null when the power service is missing or of another type; callers must check
        // for it.
        Object powerManager = context.getSystemService(Context.POWER_SERVICE);
        if (powerManager instanceof PowerManager) {
            PowerManager pm = (PowerManager) powerManager;
            WakeLock mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // Acquired with a timeout, so the lock is freed after timeout ms even if
            // releaseWakeLock is never called.
            mWakeLock.acquire(timeout);
            return mWakeLock;
        }
        return null;
    }

    /**
     * Release the acquired wakeup lock
     *
     * @param mWakeLock WakeLock Wake up the lock
     */
    public static void releaseWakeLock(WakeLock mWakeLock) {
        // Skips null and already released locks, so calling twice or after the timeout does not
        // throw.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }
}
