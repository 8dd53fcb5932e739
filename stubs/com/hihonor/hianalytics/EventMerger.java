// Stand-in for the vendor analytics SDK's event merger com.hihonor.hianalytics.EventMerger: adds the
// recorded events to the cached ones, per service and event type.
package com.hihonor.hianalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventMerger {
    private EventMerger() {
    }

    public static void merge(Map<String, Map<String, List<AnalyticsEvent>>> from,
            Map<String, Map<String, List<AnalyticsEvent>>> into) {
        for (Map.Entry<String, Map<String, List<AnalyticsEvent>>> service : from.entrySet()) {
            Map<String, List<AnalyticsEvent>> types = into.computeIfAbsent(service.getKey(), key -> new HashMap<>());
            for (Map.Entry<String, List<AnalyticsEvent>> type : service.getValue().entrySet()) {
                types.computeIfAbsent(type.getKey(), key -> new ArrayList<>()).addAll(type.getValue());
            }
        }
    }
}
