/*
 * Routes every log call to LogUtil. The short, long and log-prefixed names (d, debug, logDebug and
 * so on) are aliases that pass the same level, so choosing one over another changes nothing in the
 * output. k and log also go out at info level, log under the fixed TallaVex tag. The
 * three-argument trace, printSensitive and recordOperation all reach LogUtil.logSensitive, while
 * the one-argument trace goes only to the file log.
 */
package com.hihonor.android.tallavex.util.log;

import android.util.Log;

import com.hihonor.basemodule.log.LogUtil;

/**
 * The app's main logger. Every level goes to LogUtil, which masks hosts and IPs and mirrors to
 * HiLog; the sensitive-operation records go to LogUtil.logSensitive.
 */
public final class OucLog {
    private static final String DEFAULT_TAG = "TallaVex";

    private OucLog() {
    }

    public static void d(String tag, String msg) {
        // The last argument is the throwable; these forms pass none.
        LogUtil.logFrom(Log.DEBUG, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        LogUtil.logFrom(Log.DEBUG, tag, msg, null);
    }

    public static void logDebug(String tag, String msg) {
        LogUtil.logFrom(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    public static void logInfo(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    /** Key step: logged at info level. */
    public static void k(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    /** Info under the app's default tag. */
    public static void log(String msg) {
        LogUtil.logFrom(Log.INFO, DEFAULT_TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        LogUtil.logFrom(Log.WARN, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        LogUtil.logFrom(Log.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        LogUtil.logFrom(Log.ERROR, tag, msg, null);
    }

    /**
     * Only the e and error forms take a throwable, which is handed to LogUtil with the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        LogUtil.logFrom(Log.ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        LogUtil.logFrom(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        LogUtil.logFrom(Log.ERROR, tag, msg, tr);
    }

    public static void logError(String tag, String msg) {
        LogUtil.logFrom(Log.ERROR, tag, msg, null);
    }

    /** Writes the message to the file log (dropped until LogUtil.initLogger has run). */
    public static void trace(String msg) {
        // No tag or level: the message goes only through LogUtil.logToFile.
        LogUtil.logToFile(msg);
    }

    /** Records a user-visible operation (component, action, description). */
    public static void trace(String tag, String action, String msg) {
        LogUtil.logSensitive(tag, action, msg);
    }

    public static void printSensitive(String tag, String action, String msg) {
        LogUtil.logSensitive(tag, action, msg);
    }

    public static void recordOperation(String tag, String action, String msg) {
        LogUtil.logSensitive(tag, action, msg);
    }

    public static String stripIps(String input) {
        // Delegates to LogUtil.removeIpAddresses and returns its result; nothing is logged.
        return LogUtil.removeIpAddresses(input);
    }
}
