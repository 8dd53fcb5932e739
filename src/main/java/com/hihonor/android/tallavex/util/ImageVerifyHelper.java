package com.hihonor.android.tallavex.util;

import android.os.SystemProperties;

/**
 * Whether the boot-time image signature check has finished, so image-provided values (like the
 * COTA version property) can be trusted.
 */
public final class ImageVerifyHelper {
    private ImageVerifyHelper() {
    }

    /**
     * @return true once the verified-boot state is reported (green, yellow or orange)
     */
    public static boolean hasCompletedImageVerify() {
        return !SystemProperties.get("ro.boot.verifiedbootstate", "").isEmpty();
    }
}
