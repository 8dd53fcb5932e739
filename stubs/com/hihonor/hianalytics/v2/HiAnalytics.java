// Stand-in for the vendor analytics SDK's entry point (com.hihonor.hianalytics.v2): events are
// queued and, on report, written to the Android log with the configured app id.
package com.hihonor.hianalytics.v2;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class HiAnalytics {
    private static final List<String> PENDING = new ArrayList<>();

    private HiAnalytics() {
    }

    public static synchronized void onEvent(int type, String eventId, LinkedHashMap<String, String> values) {
        PENDING.add(type + " " + eventId + " " + values);
    }

    public static synchronized void onReport() {
        HiAnalyticsConf conf = HiAnalyticsConf.current;
        String appId = conf == null ? "" : conf.appId;
        for (String event : PENDING) {
            Log.i("HiAnalytics", appId + " " + event);
        }
        PENDING.clear();
    }
}
