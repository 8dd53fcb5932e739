// Stand-in for the UI kit's logger (com.hihonor.uikit.hnlogger.widget.HnLogger), which the tree
// holds under no name: writes to android.util.Log.
package com.hihonor.uikit.hnlogger.widget;

import android.util.Log;

/** Stand-in for the UI kit's logger: tag plus message to android.util.Log. */
public final class HnLogger {
    private HnLogger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
