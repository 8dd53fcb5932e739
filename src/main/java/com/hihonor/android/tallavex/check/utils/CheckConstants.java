/*
 * Holds CheckConstants.Mode, the names that CheckModeFactory maps to check mode classes.
 */
package com.hihonor.android.tallavex.check.utils;

/**
 * Check constants: the modes a firmware check runs in.
 */
public final class CheckConstants {
    private CheckConstants() {
    }

    /**
     * What a check is for; each mode decides what of the results it keeps.
     */
    public enum Mode {
        DEFAULT,
        NORMAL,
        LITE_NORMAL,
        PARA_ONLY,
        HICARE,
        HOTA_INFO,
        LOG_ONLY,
        ENTERPRISEID,
        INTELLIGENT,
        /**
         * The factory builds the same mode class for DISTRIBUTE as for NORMAL.
         */
        DISTRIBUTE
    }
}
