/*
 * Single shared instance that reads and clears the first-boot download flag stored through
 * UpdateConstants.
 */
package com.hihonor.tallavex.tv.config;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.tv.util.UpdateConstants;

/**
 * Whether the first-boot (OOBE) update is running; the download screen in OOBE mode sets it.
 */
public final class OobeConfig {
    private static final OobeConfig INSTANCE = new OobeConfig();

    private OobeConfig() {
    }

    public static OobeConfig getInstance() {
        return INSTANCE;
    }

    public boolean isFirstBootUpdate() {
        // The stored flag is read again on each call, so a value saved elsewhere takes effect at
        // once.
        return UpdateConstants.getBoolean(TallaVexApplication.getInstance(), UpdateConstants.IS_FIRST_BOOT_DOWNLOAD_KEY);
    }

    public void finishFirstBootUpdate() {
        // Writes false, so later calls to isFirstBootUpdate return false until the flag is set
        // again.
        UpdateConstants.saveBoolean(TallaVexApplication.getInstance(), UpdateConstants.IS_FIRST_BOOT_DOWNLOAD_KEY, false);
    }
}
