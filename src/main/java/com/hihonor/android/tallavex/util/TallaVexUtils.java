/*
 * Static pass-throughs for the TV update dialogs: the displayed version and the top-activity test
 * come from CommonUtils, and the TV test is DeviceUtils' smart-home check. Nothing is cached, so
 * each call asks again.
 */
package com.hihonor.android.tallavex.util;

import android.content.Context;

import com.hihonor.tallavex.DeviceUtils;

/**
 * Device and screen facts the TV update dialogs ask for.
 */
public final class TallaVexUtils {
    private TallaVexUtils() {
    }

    /**
     * The installed system version, as shown to the user.
     */
    public static String getCurrentVersion(Context context) {
        return CommonUtils.getDisplayVersion(context);
    }

    public static boolean isActivityOnTop(String activityName) {
        return CommonUtils.isActivityTop(activityName);
    }

    public static boolean isTvProduct() {
        return DeviceUtils.isSmartHome();
    }
}
