package com.hihonor.android.tallavex.util;

import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Shop demo devices: they are recognised by their system property, and a "later" the visitor
 * tapped on an update notice is not kept on them.
 */
public final class RetailDemoUtil {
    private RetailDemoUtil() {
    }

    public static boolean isRetailDemo() {
        return SystemProperties.getBoolean("ro.config.retaildemo", false);
    }

    public static void clearStaleLaterClickTime() {
        TallaVexApplication.getConfig().putLong("remind_later_click_time", -1L);
    }
}
