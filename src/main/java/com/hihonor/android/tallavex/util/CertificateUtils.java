/*
 * Answers whether the device supports PKI by asking the package manager for the hardware-backed
 * keystore feature.
 */
package com.hihonor.android.tallavex.util;

import android.content.pm.PackageManager;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Facts about the device's certificate support.
 */
public final class CertificateUtils {
    private CertificateUtils() {
    }

    /**
     * The device can prove its keys (PKI) when it has a hardware-backed keystore.
     */
    public static boolean isPkiSupported() {
        // A system feature flag does not change while the app runs, so callers get the same answer
        // every time.
        return TallaVexApplication.getInstance().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_HARDWARE_KEYSTORE);
    }
}
