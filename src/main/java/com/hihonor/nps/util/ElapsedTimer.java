package com.hihonor.nps.util;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * record cost time
 */
public class ElapsedTimer {
    private static final String DEFAULT_TAG = "TimeCounter";
    /**
     * A value of -1 marks "not started"; getElapsedMillis returns -1 until start runs.
     */
    private long startTimeNanos = -1;

    /**
     * start
     */
    public void start() {
        // Uses nanoTime, not wall-clock time, so clock changes do not affect the measurement.
        // Calling start again restarts the count.
        startTimeNanos = System.nanoTime();
    }

    /**
     * get the time from the start method to the this method is called
     *
     * @param str tag
     * @return time cost, or -1 if not started
     */
    public long getElapsedMillis(String str) {
        if (startTimeNanos >= 0) {
            String tag = TextUtils.isEmpty(str) ? DEFAULT_TAG : str;
            // For example, 2,500,000 ns elapsed gives 2 ms, because the conversion truncates.
            long elapsedMillis =
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos);
            LogUtil.logDebug(
                    "NPS_OUC", "tag = %s, getLoadTime()=%s", tag, elapsedMillis);
            return elapsedMillis;
        }
        return -1;
    }
}
