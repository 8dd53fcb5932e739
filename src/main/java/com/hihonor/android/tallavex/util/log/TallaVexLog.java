/*
 * Uses the same LogUtil path as OucLog under different method names, each call passing its level
 * and a null throwable. It adds verbose, which OucLog lacks, but has no error form that takes a
 * throwable, so exceptions must go through OucLog.e or OucLog.error.
 */
package com.hihonor.android.tallavex.util.log;

import android.util.Log;

import com.hihonor.basemodule.log.LogUtil;

/**
 * Second logger name used by the cloud ROM and verify code; same output as OucLog.
 */
public final class TallaVexLog {
    private TallaVexLog() {
    }

    public static void verbose(String tag, String msg) {
        // The only verbose entry point of the two loggers.
        LogUtil.logFrom(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        LogUtil.logFrom(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        LogUtil.logFrom(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        LogUtil.logFrom(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        LogUtil.logFrom(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        LogUtil.logFrom(Log.ERROR, tag, msg, null);
    }
}
