package com.hihonor.android.tallavex.util.thirdappcheck.util;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * The check of installed third-party apps against the new system version, and its stored result.
 */
public final class ThirdAppCheckedUtils {
    private static final String CHECK_RESULT_KEY = "third_app_check_result";

    private ThirdAppCheckedUtils() {
    }

    /**
     * Forgets the stored check result; the next version is checked afresh.
     */
    public static void clearThirdAppCheckData(Context context) {
        TallaVexApplication.getConfig().putString(CHECK_RESULT_KEY, "");
    }
}
