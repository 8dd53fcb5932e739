/*
 * Sends every fault of the notify policy to the error log under one tag, so those faults can be
 * filtered together.
 */
package com.hihonor.android.tallavex.notify.utils;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * The log of the notify policy: faults of its rules and expressions.
 */
public final class NotifyLogger {
    private static final String TAG = "NOTI_OUC";

    private NotifyLogger() {
    }

    public static void logFault(String msg) {
        OucLog.error(TAG, msg);
    }
}
