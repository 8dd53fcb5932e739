/*
 * Thin aliases that forward to IntentExtras, so both classes give the same defaults and null
 * results.
 */
package com.hihonor.android.tallavex.util;

import android.content.Intent;

/**
 * Intent extras read without throwing on a bad parcel.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static String getStringExtra(Intent intent, String key) {
        return IntentExtras.getStringExtraSafe(intent, key);
    }

    public static int getIntExtra(Intent intent, String key, int defaultValue) {
        return IntentExtras.getIntExtraSafe(intent, key, defaultValue);
    }
}
