/*
 * Keeps one process-wide partial wake lock. Both public methods synchronize on the class, so
 * acquire and release never interleave. The lock expires on its own after WAKE_LOCK_TIMEOUT_MS
 * (300000 ms, five minutes) if release is never called.
 */
package accessory;

import android.content.Context;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;

public class WakeLockManager {
    private static final int WAKE_LOCK_TIMEOUT_MS = 300000;

    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquireWakeLock() {
        // A lock that is still held is kept as is, so repeated calls do not extend its timeout. An
        // expired lock is replaced with a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            return;
        }
        wakeLock = createWakeLock(UpdateServiceHelper.getApplication());
        if (wakeLock != null) {
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        }
    }

    @Nullable
    private static PowerManager.WakeLock createWakeLock(Context context) {
        Object powerManager = context.getSystemService(Context.POWER_SERVICE);
        if (!(powerManager instanceof PowerManager)) {
            return null;
        }
        PowerManager.WakeLock wl = ((PowerManager) powerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "Tallavex:PARTIAL_WAKE_LOCK");
        // Not reference counted, so a single release call frees it.
        wl.setReferenceCounted(false);
        return wl;
    }

    public static synchronized void releaseWakeLock() {
        if (wakeLock == null) {
            return;
        }
        if (wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (RuntimeException e) {
                LogUtil.logInfo("ACC_OUC",
                        " OUCWakeLockManager->releaseWakeLock =" + e.getMessage());
            }
        }
        // Cleared even if release threw, so the next acquire builds a fresh lock.
        wakeLock = null;
    }
}
