/*
 * Reads the device's space clearing support from a system property and keeps its state in the app
 * config. The clean state is 1 after a request and 0 after a reset, with a separate cleaned flag
 * beside it. getFakeProgressStart hands out the percent of 90 to the code that uses it.
 */
package com.hihonor.tallavex.vab.util;

import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Clearing space for an A/B install: when the device supports it, the update engine frees space
 * near the end of the install and the progress then moves in tenths of a percent.
 */
public final class SpaceClearUtil {
    private static final String TAG = "TallaVex";

    private static final String SUPPORT_PROP = "ro.config.vab_space_clear";

    /**
     * The install percent from which the space clearing runs.
     */
    private static final int FAKE_PROGRESS_START = 90;

    private static final String CLEAN_STATE_KEY = "vab_space_clean_state";

    private static final String CLEAN_FLAG_KEY = "vab_space_clean_flag";

    private SpaceClearUtil() {
    }

    public static boolean isSupported() {
        // A missing property reads as false, so clearSpace does nothing on devices that do not set
        // it.
        return SystemProperties.getBoolean(SUPPORT_PROP, false);
    }

    public static int getFakeProgressStart() {
        return FAKE_PROGRESS_START;
    }

    /**
     * Asks for a space clearing; it is marked pending and runs with the next install.
     */
    public static void clearSpace() {
        OucLog.info(TAG, "clearSpace supported=" + isSupported());
        // On unsupported devices the request is only logged and no state changes.
        if (isSupported()) {
            TallaVexApplication.getConfig().putInt(CLEAN_STATE_KEY, 1);
        }
    }

    /**
     * Forgets the last clearing scan, so the next one starts afresh.
     */
    public static void resetCleanState() {
        // Writes 0 whether or not the device supports clearing.
        TallaVexApplication.getConfig().putInt(CLEAN_STATE_KEY, 0);
    }

    public static void resetCleanFlags(boolean isCleaned) {
        // Stores the given value as it is, kept apart from the clean state.
        TallaVexApplication.getConfig().putBoolean(CLEAN_FLAG_KEY, isCleaned);
    }
}
