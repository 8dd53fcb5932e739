/*
 * Keeps one EventTimer per tag in a lazily created singleton. Each public method first fetches the
 * tag's timer through getTimer, which creates and stores a new one on first use, then forwards the
 * call to it. As a result, even resetTimer on an unseen tag leaves a fresh timer registered.
 */
package com.hihonor.hianalytics;

import java.util.HashMap;
import java.util.Map;

public final class TimerManager {
    private static TimerManager instance = null;
    private volatile Map<String, EventTimer> timers = new HashMap<>();

    public static TimerManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * The check, insert and read run under one lock on this manager, so two threads asking for a
     * new tag at once get the same EventTimer.
     */
    private EventTimer getTimer(String tag) {
        EventTimer timer;
        synchronized (this) {
            if (!this.timers.containsKey(tag)) {
                EventTimer newTimer = new EventTimer();
                this.timers.put(tag, newTimer);
            }
            timer = this.timers.get(tag);
        }
        return timer;
    }

    private TimerManager() {
    }

    /**
     * Re-checks instance under the class lock so only one TimerManager is built when several
     * threads see null in getInstance.
     */
    private static synchronized void createInstance() {
        synchronized (TimerManager.class) {
            if (instance == null) {
                instance = new TimerManager();
            }
        }
    }

    public void setStartTime(String tag, long time) {
        EventTimer timer = getTimer(tag);
        if (timer != null) {
            timer.setStartTime(time);
        }
    }

    public void resetTimer(String tag) {
        EventTimer timer = getTimer(tag);
        if (timer != null) {
            timer.reset();
        }
    }

    public void setEndTime(String tag, long time) {
        EventTimer timer = getTimer(tag);
        if (timer != null) {
            timer.setEndTime(time);
        }
    }

    /**
     * Returns the timer after recording so the caller can read its state without a second lookup.
     */
    public EventTimer recordTime(String tag, long time) {
        EventTimer timer = getTimer(tag);
        if (timer != null) {
            timer.record(time);
        }
        return timer;
    }
}
