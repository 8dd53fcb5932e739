/*
 * Three level-named wrappers that pass a tag and message to LogUtil.logFrom with the matching
 * android.util.Log level and no throwable.
 */
package com.hihonor.basemodule.log;

import android.util.Log;

/**
 * Short logger name used by the UI dialogs; delegates to LogUtil.
 */
public final class HnLog {
    private HnLog() {
    }

    public static void info(String tag, String msg) {
        LogUtil.logFrom(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        LogUtil.logFrom(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        LogUtil.logFrom(Log.ERROR, tag, msg, null);
    }
}
