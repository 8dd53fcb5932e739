/*
 * Builds service addresses by appending a fixed path to the server URL from the app settings,
 * which is read fresh on every call.
 */
package com.hihonor.android.tallavex.para.utils;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Addresses of the para services, under the app's server URL setting.
 */
public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    /**
     * The address the push token is reported to.
     */
    public static String getSecondaryValue() {
        return TallaVexApplication.getSettings().getServerUrl() + "/para/pushToken";
    }
}
