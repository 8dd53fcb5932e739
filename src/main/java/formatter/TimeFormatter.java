/*
 * Formats epoch milliseconds as a calendar date in the device's default time zone.
 */
package formatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the update notices show them.
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * yyyy-MM-dd of the time, or "" for no time (0 or less).
     */
    public static String formatDate(long timeMillis) {
        if (timeMillis <= 0) {
            return "";
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. For
        // example, 86400000 gives 1970-01-02 in UTC.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(timeMillis));
    }
}
