/*
 * Wraps two analytics calls so each runs as a task on the shared ThreadPoolManager pool, and
 * callers return before the event is recorded or sent.
 */
package com.hihonor.android.tallavex.hianalytics;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.dataupdate.para.report.AnalyticsReporter;
import com.hihonor.hianalytics.v2.HiAnalytics;

import java.util.LinkedHashMap;

/**
 * Analytics reports of the updater sent off the caller's thread.
 */
public final class HiAnalyticsHelper {
    private HiAnalyticsHelper() {
    }

    /**
     * Records one event and sends it.
     */
    public static void reportEventInBackground(int dataType, String eventId, LinkedHashMap<String, String> values) {
        // The lambda captures the values map by reference, so changes the caller makes after this
        // returns can still reach the report.
        ThreadPoolManager.getInstance().execute(() -> AnalyticsReporter.reportEvent(dataType, eventId, values));
    }

    /**
     * Sends the events recorded so far (when the network is back).
     */
    public static void scheduleReport() {
        ThreadPoolManager.getInstance().execute(HiAnalytics::onReport);
    }
}
