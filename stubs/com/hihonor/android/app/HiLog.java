// Stand-in for the phone vendor's framework logger com.hihonor.android.app.HiLog (a second log
// channel); writes to logcat under a "HiLog/" tag.
package com.hihonor.android.app;

import android.util.Log;

public final class HiLog {
    private HiLog() {
    }

    public static int i(int domain, String tag, boolean isFmtStrPrivate, String format, Object... args) {
        return Log.println(Log.INFO, "HiLog/" + tag, format(format, args));
    }

    public static int w(int domain, String tag, boolean isFmtStrPrivate, String format, Object... args) {
        return Log.println(Log.WARN, "HiLog/" + tag, format(format, args));
    }

    public static int e(int domain, String tag, boolean isFmtStrPrivate, String format, Object... args) {
        return Log.println(Log.ERROR, "HiLog/" + tag, format(format, args));
    }

    /** Audit record of a sensitive operation: who (caller, package) did what (action, message). */
    public static int authPrintf(HiLogLabel label, String module, String caller, String pkg, String action,
            String message, Object... args) {
        return Log.println(Log.INFO, "HiLog/" + label.tag,
                module + " " + caller + " " + pkg + " " + action + ": " + format(message, args));
    }

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }
}
