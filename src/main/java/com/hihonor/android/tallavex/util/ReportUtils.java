/*
 * Each method sends one parameter name and one text value through ReportHelper.reportWithParams.
 * The event id is fixed for three methods and chosen by the caller for the other two.
 */
package com.hihonor.android.tallavex.util;

import android.content.Context;

import com.hihonor.basemodule.report.ReportHelper;

/**
 * Events of the TV update dialogs: which prompt was shown or answered, for which version.
 */
public final class ReportUtils {
    private static final int EVENT_REBOOT_REMIND = 107;

    private static final int EVENT_AUTO_REBOOT = 108;

    private static final int EVENT_REMIND_STATE = 109;

    private ReportUtils() {
    }

    public static void reportEvent(Context context, int eventId, String version) {
        ReportHelper.reportWithParams(context, eventId, "version", version);
    }

    public static void reportRemindState(Context context, String version, int state) {
        // The state is put after the version with a colon: version "1.0" and state 2 give "1.0:2".
        ReportHelper.reportWithParams(context, EVENT_REMIND_STATE, "remindState", version + ":" + state);
    }

    public static void reportRebootRemind(Context context, String versionIds) {
        ReportHelper.reportWithParams(context, EVENT_REBOOT_REMIND, "versionIds", versionIds);
    }

    public static void reportAutoReboot(Context context, String versionIds) {
        ReportHelper.reportWithParams(context, EVENT_AUTO_REBOOT, "versionIds", versionIds);
    }

    public static void reportUpdateResult(Context context, int eventId, int result) {
        // The result is sent as its decimal text, e.g. 0 becomes "0".
        ReportHelper.reportWithParams(context, eventId, "result", String.valueOf(result));
    }
}
