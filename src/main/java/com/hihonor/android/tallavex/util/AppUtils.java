/*
 * Keeps in-memory busy flags for the firmware check, the PARA check and PARA event handling. The
 * fields are volatile with plain setters and getters, so threads sharing one instance see each
 * other's writes. Nothing is persisted: the flags start cleared in every new process.
 */
package com.hihonor.android.tallavex.util;

/**
 * The updater's in-process busy flags: a firmware check running, a PARA check running, a PARA
 * event being handled.
 */
public class AppUtils {
    private volatile boolean isParaHandling;

    private volatile int paraCheckState;

    private volatile boolean isCheckInProgress;

    public void setParaHandling(boolean handling) {
        isParaHandling = handling;
    }

    /**
     * 1 while a PARA check runs, 0 when it has ended.
     */
    public void setParaCheckState(int state) {
        paraCheckState = state;
    }

    public boolean isParaChecking() {
        // Only the value 1 means checking. Any other stored state, not just 0, reads as not
        // checking.
        return paraCheckState == 1;
    }

    public void setCheckInProgress(boolean inProgress) {
        isCheckInProgress = inProgress;
    }

    public boolean isCheckInProgress() {
        return isCheckInProgress;
    }
}
