/*
 * Throttles info lines per tag using a shared map from each tag to the elapsedRealtime at which
 * that tag was last logged.
 */
package com.hihonor.android.tallavex.util.log;

import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs a line that is asked for often (a polled state) at most once in its period for each tag.
 */
public final class SampledLogger {
    private static final long PERIOD_20S = 20_000L;

    private static final Map<String, Long> LAST_LOGGED = new ConcurrentHashMap<>();

    private SampledLogger() {
    }

    public static void logEvery20Second(String tag, String msg) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_LOGGED.get(tag);
        // Example: a tag logged at 5000 ms drops a call at 24999 (19999 < 20000), while a call at
        // 25000 logs and resets the time. elapsedRealtime keeps counting through deep sleep, so
        // wall-clock changes do not shift the period.
        if (last == null || now - last >= PERIOD_20S) {
            LAST_LOGGED.put(tag, now);
            OucLog.info(tag, msg);
        }
    }
}
