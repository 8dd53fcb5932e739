package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.ConfigStore;

/**
 * Update report helpers.
 */
public final class CotaUpdateUtils {
    private static final String KEY_LOCAL_ID = "report_local_id";

    private CotaUpdateUtils() {
    }

    /**
     * The next id of a report made on this device; it keeps increasing across restarts.
     */
    public static synchronized long nextLocalId() {
        ConfigStore config = TallaVexApplication.getConfig();
        long next = config.getLong(KEY_LOCAL_ID, 0L) + 1;
        config.putLong(KEY_LOCAL_ID, next);
        return next;
    }
}
