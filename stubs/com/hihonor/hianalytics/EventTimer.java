// Stand-in for the vendor analytics SDK's duration timer com.hihonor.hianalytics.EventTimer: start
// and end times of a tag's timed event and the last time recorded.
package com.hihonor.hianalytics;

public class EventTimer {
    private long startTime;

    private long endTime;

    private long lastTime;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void record(long time) {
        this.lastTime = time;
    }

    public void reset() {
        startTime = 0L;
        endTime = 0L;
        lastTime = 0L;
    }
}
