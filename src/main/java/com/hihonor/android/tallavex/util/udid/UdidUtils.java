/*
 * Reads the device UDID from a system property and falls back to the Android id where there is
 * none. isUdidAvailable tells callers which of the two applies.
 */
package com.hihonor.android.tallavex.util.udid;

import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * The device's unique id (UDID) for server requests, where the device has one.
 */
public final class UdidUtils {
    private UdidUtils() {
    }

    public static String getUdid() {
        // An unset property reads as the empty string, which isUdidAvailable treats as no UDID.
        return SystemProperties.get("ro.tallavex.udid", "");
    }

    public static boolean isUdidAvailable() {
        return !TextUtils.isEmpty(getUdid());
    }

    /**
     * The id reported where the device has no UDID: its Android id.
     */
    public static String getFallbackId() {
        String id = android.provider.Settings.Secure.getString(
                com.hihonor.android.tallavex.TallaVexApplication.getInstance().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // Never returns null, so callers can compare or concatenate the result directly.
        return id == null ? "" : id;
    }
}
