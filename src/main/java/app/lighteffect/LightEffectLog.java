/*
 * Logging helpers that prefix each tag with "[LIGHT_EFFECT]" and drop messages below a level read
 * from a system property through ReflectUtil.
 */
package app.lighteffect;

import android.util.Log;

public class LightEffectLog {
    private static final String TAG_PREFIX = "[LIGHT_EFFECT]";

    /**
     * Stays 0 until isLoggable runs, so before that every log call passes its level check.
     */
    private static int logLevel = 0;

    public static void logDebug(String tag, String msg) {
        if (Log.DEBUG >= logLevel) {
            Log.d(TAG_PREFIX + tag, msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (Log.ERROR >= logLevel) {
            Log.e(TAG_PREFIX + tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (Log.INFO >= logLevel) {
            Log.i(TAG_PREFIX + tag, msg);
        }
    }

    public static boolean isLoggable() {
        // The level is read once from the system property and cached
        if (logLevel == 0) {
            Object defaultCfg = ReflectUtil.getSystemProperty("hn.lighteffect.debugable", "0");
            if (defaultCfg instanceof String) {
                // "1" sets DEBUG (3), which lets all four log methods through; any other string
                // sets WARN (5), so only logWarn and logError still log.
                logLevel = "1".equals(defaultCfg) ? Log.DEBUG : Log.WARN;
            } else {
                logLevel = Log.WARN;
            }
        }
        return Log.DEBUG >= logLevel;
    }

    public static void logWarn(String tag, String msg) {
        if (Log.WARN >= logLevel) {
            Log.w(TAG_PREFIX + tag, msg);
        }
    }
}
