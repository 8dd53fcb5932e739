// Stand-in for the vendor analytics SDK's event store reader com.hihonor.hianalytics.WhenAllTask:
// the events recorded for sending, by service and event type (none are recorded here).
package com.hihonor.hianalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WhenAllTask {
    private WhenAllTask() {
    }

    public static Map<String, Map<String, List<AnalyticsEvent>>> readEvents(Context context, String service,
            boolean isAll) {
        return new HashMap<>();
    }
}
