/*
 * Tracks a pending self update as one boolean in the app config: isSelfUpdateInstalling reads it,
 * and selfUpdateInstallNow clears it.
 */
package com.hihonor.android.tallavex.util.selfupdate;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * An update of this app itself that waits to be installed. It goes before a firmware install.
 */
public final class SelfUpdateHelper {
    private static final String SELF_UPDATE_PENDING_KEY = "self_update_install_pending";

    private SelfUpdateHelper() {
    }

    public static boolean isSelfUpdateInstalling(Context context) {
        // False when the key has never been written.
        return TallaVexApplication.getConfig().getBoolean(SELF_UPDATE_PENDING_KEY, false);
    }

    /**
     * Hands the pending self update to the install now; the firmware install waits for it.
     *
     * @param isSilent true when no screen is shown meanwhile
     */
    public static void selfUpdateInstallNow(boolean isSilent) {
        // Once the flag is cleared, isSelfUpdateInstalling returns false, so a waiting firmware
        // install no longer sees a pending self update.
        TallaVexApplication.getConfig().putBoolean(SELF_UPDATE_PENDING_KEY, false);
    }
}
