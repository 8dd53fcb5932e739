// Stand-in for the vendor analytics SDK's logger com.hihonor.hianalytics.HaLog: writes to logcat.
package com.hihonor.hianalytics;

import android.util.Log;

public final class HaLog {
    private HaLog() {
    }

    public static void debug(String tag, String format, Object... args) {
        Log.d(tag, args == null || args.length == 0 ? format : String.format(format, args));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
