/*
 * Formats an epoch-millisecond timestamp as year.month.day hour:minute:second on a 24-hour clock
 * with US locale, using one static SimpleDateFormat shared by all callers.
 */
package com.hihonor.nps.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US);

    public static String formatTime(long timeStamp) {
        try {
            Date date = new Date(timeStamp);
            return DATE_FORMAT.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }
}
