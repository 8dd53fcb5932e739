package com.hihonor.android.tallavex.util;

import android.text.TextUtils;

/**
 * Small helpers of the update flows: empty-text checks and quiet closing.
 */
public final class SpaceUtils {
    private SpaceUtils() {
    }

    public static boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    public static void closeQuietly(AutoCloseable closeable, String msg) {
        CommonUtils.closeQuietly(closeable, msg);
    }
}
