package com.hihonor.android.tallavex.util;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * The storage figures of a system (HOTA) update, kept from before the install so the result can
 * be compared with them.
 */
public final class RomSizeInfoUtil {
    private RomSizeInfoUtil() {
    }

    public static boolean isHotaUpdate() {
        return UpdateTypeUtils.isHotaUpdateAvailable();
    }

    /**
     * Saves the free data space now, before the install changes it.
     */
    public static void saveZoneOptimizeInfoData() {
        long free = TallaVexApplication.getInstance().getFilesDir().getUsableSpace();
        TallaVexApplication.getConfig().putLong("zone_free_before_install", free);
    }
}
