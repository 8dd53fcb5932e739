// Stand-in for the vendor analytics SDK's task helper com.hihonor.hianalytics.IoUtils: runs report
// tasks on one background thread, and tests event ids against ranges.
package com.hihonor.hianalytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class IoUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private IoUtils() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** True when the event id is a number within [min, max]. */
    public static boolean isInRange(String eventId, long min, long max) {
        try {
            long id = Long.parseLong(eventId);
            return id >= min && id <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
