package com.hihonor.android.tallavex.util;

import com.hihonor.basemodule.utils.EncryptUtils;

/**
 * Hides identifiers before they leave the device in a report.
 */
public final class SensitiveInfoEncryptor {
    private SensitiveInfoEncryptor() {
    }

    /**
     * The value with its tail masked.
     */
    public static String encryptValue(String value) {
        return value == null ? "" : EncryptUtils.maskValue(value);
    }
}
