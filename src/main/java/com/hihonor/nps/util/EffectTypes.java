/*
 * One eagerly created shared instance, reached through instance, wraps SystemProperties.get; each
 * getter passes its property name and a fallback for when the property is unset.
 */
package com.hihonor.nps.util;

import android.os.Build;
import android.os.SystemProperties;

/**
 * Reads this device's system properties for the survey requests: brand, system version and any
 * other property by name.
 */
public final class EffectTypes {
    public static final EffectTypes instance = new EffectTypes();

    private EffectTypes() {
    }

    public String getSystemProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public String getBrand() {
        return getSystemProperty("ro.product.brand", Build.BRAND);
    }

    /**
     * The empty fallback is what DeviceUtils reads as an unsupported device.
     */
    public String getMagicVersion() {
        return getSystemProperty("ro.build.version.magic", "");
    }
}
