package com.hihonor.android.tallavex.util;

import android.database.Cursor;
import android.os.PowerManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Cursor and alarm helpers of the download services.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    /**
     * Closes the cursor, logging a failure under the tag.
     */
    public static void closeCursor(Cursor cursor, String tag) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException e) {
            OucLog.error("TallaVex", tag + " close cursor failed");
        }
    }

    /**
     * @return true in power save mode, where retries wait until the device is awake anyway
     */
    public static boolean shouldAvoidWakeup() {
        PowerManager pm = TallaVexApplication.getContext().getSystemService(PowerManager.class);
        return pm != null && pm.isPowerSaveMode();
    }
}
