package com.hihonor.android.tallavex.util;

import android.os.SystemProperties;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * The check's trace points for debugging builds (on with the tracking system property).
 */
public final class OucTracker {
    public static final boolean enabled = SystemProperties.getBoolean("persist.sys.tallavex.track", false);

    private OucTracker() {
    }

    public static void track(String point) {
        OucLog.info("OucTracker", "track " + point);
    }
}
