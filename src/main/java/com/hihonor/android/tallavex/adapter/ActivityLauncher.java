package com.hihonor.android.tallavex.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Starts screens without letting a missing or refused target crash the caller.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Starts the activity; from a non-activity context it opens in a new task. A failure is only
     * logged.
     *
     * @return true when the start was handed to the system
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            OucLog.error("TallaVex", "startActivitySafely failed: " + e.getMessage());
            return false;
        }
    }
}
