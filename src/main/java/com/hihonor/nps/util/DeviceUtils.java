/*
 * The check is that EffectTypes returns a non-empty value for the system version property; an
 * unset property falls back to empty and gives false.
 */
package com.hihonor.nps.util;

import android.text.TextUtils;

/**
 * Whether this device's system has the vendor's action bar (its system version is set); elsewhere
 * the survey screens draw their own.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isSupportedDevice() {
        return !TextUtils.isEmpty(EffectTypes.instance.getMagicVersion());
    }
}
