/*
 * Adds list, time, device and user-state helpers on top of SystemInfoUtils, whose static methods
 * callers can also reach through this class.
 */
package com.hihonor.basemodule.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemProperties;
import android.os.UserManager;
import android.text.TextUtils;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * System and collection helpers under the name many callers use; most of the work is done by
 * SystemInfoUtils.
 */
public class IoUtils extends SystemInfoUtils {
    /** Keeps the items of the given type; anything that is no list gives an empty list. */
    public static <T> List<T> castList(Object object, Class<T> clazz) {
        // Items that are null or of another type are dropped, so ["a", 1, null] with String gives
        // ["a"]. The result is always a new list, never the input.
        List<T> result = new ArrayList<>();
        if (object instanceof List) {
            for (Object item : (List<?>) object) {
                if (clazz.isInstance(item)) {
                    result.add(clazz.cast(item));
                }
            }
        }
        return result;
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return getCurrentTimeString();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isTablet() {
        // Matches any characteristics value that contains "tablet", such as "tablet,nosdcard". An
        // unset property gives "" and so false.
        return SystemProperties.get("ro.build.characteristics", "").contains("tablet");
    }

    public static boolean isUserUnlocked() {
        UserManager userManager = UpdateServiceHelper.getApplication().getSystemService(UserManager.class);
        // When no UserManager is available, the user is taken as unlocked.
        return userManager == null || userManager.isUserUnlocked();
    }

    /** Milliseconds in a stored time text; -1 when empty or no number. */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1L;
        }
        try {
            // Only a whole number is accepted after trimming, so " 1500 " gives 1500 and "1.5"
            // gives -1.
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }
}
