package com.hihonor.android.tallavex.util;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;

/**
 * Safe reads of intent extras (a bad parcel gives the default) and the row id of a content uri.
 */
public final class IntentExtras {
    private IntentExtras() {
    }

    public static int getIntExtraSafe(Intent intent, String key, int defaultValue) {
        return com.hihonor.basemodule.utils.IntentExtras.getSafeIntExtra(intent, key, defaultValue);
    }

    public static String getStringExtraSafe(Intent intent, String key) {
        return com.hihonor.basemodule.utils.IntentExtras.getSafeStringExtra(intent, key);
    }

    public static String getStringExtraWithDefault(Intent intent, String key, String defaultValue) {
        String value = getStringExtraSafe(intent, key);
        return value == null ? defaultValue : value;
    }

    /**
     * The id that ends a ".../table/#" uri.
     */
    public static long parseIdFromUri(Uri uri) {
        return ContentUris.parseId(uri);
    }
}
