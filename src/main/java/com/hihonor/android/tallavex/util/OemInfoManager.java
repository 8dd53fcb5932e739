package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * The device's OEM info that recovery reads at boot (paths of pending installs), kept under
 * "oeminfo_" keys, and its reset when a new system version is found.
 */
public final class OemInfoManager {
    private static final String PREFIX = "oeminfo_";

    private OemInfoManager() {
    }

    public static void writeOemInfo(String key, String value) {
        OucLog.info("OemInfoManager", "writeOemInfo " + key);
        TallaVexApplication.getConfig().putString(PREFIX + key, value);
    }

    /**
     * A new system version was found: a reboot install path left from before no longer applies.
     */
    public static void onSystemVersionUpdated() {
        writeOemInfo("OEMINFO_COTA_REBOOT_UPDATE_PATH", "");
    }
}
