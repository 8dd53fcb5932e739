/*
 * Holds one process-wide flag, which stays false until setTimeValid(true) is called.
 */
package com.hihonor.tallavex.tv.util;

/**
 * Whether the TV clock can be trusted for the timed checks. After a normal boot the time is set
 * from the network first, so it counts as valid only once set again.
 */
public final class SystemTimeValidator {
    /**
     * volatile makes a value set on one thread visible to readers on any other; a new process
     * starts again at false.
     */
    private static volatile boolean timeValid = false;

    private SystemTimeValidator() {
    }

    public static void setTimeValid(boolean isValid) {
        timeValid = isValid;
    }

    public static boolean isTimeReliable() {
        return timeValid;
    }
}
