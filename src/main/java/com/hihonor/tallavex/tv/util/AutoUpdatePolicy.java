/*
 * Reads the TV auto download and auto install switches. The download switch lives in the app
 * config, while the install switch is asked of AutoInstallUtils. isAutoDownloadAllowed adds a live
 * network check to the download switch.
 */
package com.hihonor.tallavex.tv.util;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;

/**
 * The user's TV update switches: download new versions by itself, and install them by itself.
 */
public final class AutoUpdatePolicy {
    private static final String AUTO_DOWNLOAD_KEY = "tv_auto_download_switch";

    private AutoUpdatePolicy() {
    }

    /**
     * The auto download switch; it is on unless the user turned it off.
     */
    public static boolean isAutoDownloadEnabled() {
        // The default of true means a device on which the key was never written downloads by
        // itself.
        return TallaVexApplication.getConfig().getBoolean(AUTO_DOWNLOAD_KEY, true);
    }

    /**
     * New versions may be downloaded now without asking: the switch is on and a network is up.
     */
    public static boolean isAutoDownloadAllowed() {
        // The switch is read first, so with it off no network lookup happens.
        return isAutoDownloadEnabled() && UpdateUtils.isNetworkConnected(TallaVexApplication.getInstance());
    }

    /**
     * Downloaded versions may be installed without asking.
     */
    public static boolean isAutoUpdateAllowed() {
        return AutoInstallUtils.isAutoInstallEnabled(TallaVexApplication.getInstance());
    }
}
