// Stand-in for the vendor analytics SDK's stored event com.hihonor.hianalytics.OvmodeStateReader: a
// copied event, and the reader of the events cached for sending (none are cached here).
package com.hihonor.hianalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OvmodeStateReader extends AnalyticsEvent {
    /** Cached events by service and event type. */
    public static Map<String, Map<String, List<AnalyticsEvent>>> readEvents(Context context, String service,
            boolean isAll) {
        return new HashMap<>();
    }
}
