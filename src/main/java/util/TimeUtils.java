/*
 * Converts whole days to milliseconds with TimeUnit; for example, 2 days gives 172800000.
 */
package util;

import java.util.concurrent.TimeUnit;

/**
 * Time span conversions.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }
}
