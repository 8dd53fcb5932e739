/*
 * Reads typed extras from an Intent so that a null intent, or a RuntimeException thrown during the
 * read, never reaches the caller. Each getter checks the intent, calls the matching Intent getter
 * inside a try, logs any RuntimeException under the HnUpdateService tag, and returns a fallback. A
 * missing key still yields whatever Intent itself returns for that type. parseIntOrHash is a
 * separate text-to-int helper with its own fallback rules.
 */
package com.hihonor.basemodule.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;

public class IntentExtras {
    /**
     * The default comes back for a null intent, a missing key or a failed read, and the caller
     * cannot tell these cases apart.
     */
    public static boolean getSafeBooleanExtra(@NonNull Intent intent, @NonNull String key, boolean defaultValue) {
        if (intent != null) {
            try {
                defaultValue = intent.getBooleanExtra(key, defaultValue);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return defaultValue;
    }

    @Nullable
    public static Bundle getSafeBundleExtra(@NonNull Intent intent, @NonNull String key) {
        Bundle bundleExtra = null;
        if (intent != null) {
            try {
                bundleExtra = intent.getBundleExtra(key);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return bundleExtra;
    }

    @Nullable
    public static byte[] getSafeByteArrayExtra(@NonNull Intent intent, @NonNull String key) {
        byte[] byteArrayExtra = null;
        if (intent != null) {
            try {
                byteArrayExtra = intent.getByteArrayExtra(key);
            } catch (ArrayIndexOutOfBoundsException e) {
                // This out-of-bounds case is caught ahead of the general RuntimeException only so
                // that it gets its own log text; both cases leave the result null.
                LogUtil.logError("HnUpdateService", "get data ArrayIndexOutOfBoundsException ! " + e.getMessage());
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return byteArrayExtra;
    }

    public static int getSafeIntExtra(@NonNull Intent intent, @NonNull String key, int defaultValue) {
        if (intent != null) {
            try {
                // Returning from inside the try skips the line below, so the default is reached
                // only for a null intent or a caught exception.
                return intent.getIntExtra(key, defaultValue);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return defaultValue;
    }

    public static long getSafeLongExtra(@NonNull Intent intent, @NonNull String key, long defaultValue) {
        if (intent != null) {
            try {
                return intent.getLongExtra(key, defaultValue);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return defaultValue;
    }

    public static String getSafeStringExtra(@NonNull Intent intent, @NonNull String key) {
        // The empty string survives only for a null intent or a failed read; for a missing key,
        // getStringExtra returns null and that null replaces it.
        String value = "";
        if (intent != null) {
            try {
                value = intent.getStringExtra(key);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return value;
    }

    // The fallback is only used when the intent is null or reading fails.
    public static String getSafeStringExtraOr(@NonNull Intent intent, @NonNull String key, String fallback) {
        if (intent != null) {
            try {
                // A missing key makes this return null from getStringExtra rather than the
                // fallback.
                return intent.getStringExtra(key);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return fallback;
    }

    public static ArrayList<String> getSafeStringArrayListExtra(@NonNull Intent intent, @NonNull String key) {
        // This empty list is returned only for a null intent or a failed read; a missing key makes
        // getStringArrayListExtra return null.
        ArrayList<String> stringArrayListExtra = new ArrayList<>();
        if (intent != null) {
            try {
                stringArrayListExtra = intent.getStringArrayListExtra(key);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "get data error ! " + e.getMessage());
            }
        }
        return stringArrayListExtra;
    }

    public static String[] getSafeStringArrayExtra(@NonNull Intent intent, @NonNull String key) {
        String[] values;
        if (intent == null) {
            values = new String[0];
        } else {
            try {
                values = intent.getStringArrayExtra(key);
            } catch (RuntimeException e) {
                // Logs the exception object itself rather than only its message, and returns a
                // fresh empty array; a missing key still gives null from getStringArrayExtra.
                LogUtil.logError("HnUpdateService", "getStringArrayExtra Exception, ", e);
                return new String[0];
            }
        }
        return values;
    }

    @Nullable public static <T extends Parcelable> T getSafeParcelableExtra(@NonNull Intent intent, @NonNull String key) {
        T parcelable = (T) null;
        if (intent != null) {
            try {
                // Because of erasure the cast to T is unchecked, so a stored Parcelable of another
                // class passes this point and only fails with ClassCastException where the caller
                // uses it as T.
                parcelable = (T) intent.getParcelableExtra(key);
            } catch (RuntimeException e) {
                LogUtil.logError("HnUpdateService", "getSafeParcelableExtra error ");
            }
        }
        return parcelable;
    }

    /**
     * Null or empty text gives 0, and "42" gives 42. Text that does not parse gives its String
     * hash when useHashOnError is true, for example "abc" gives 96354; this includes out-of-range
     * numbers such as "3000000000". With useHashOnError false such text gives 0, the same as a
     * real "0".
     */
    public static int parseIntOrHash(String text, boolean useHashOnError) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return useHashOnError ? text.hashCode() : 0;
        }
    }
}
