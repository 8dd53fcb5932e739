package com.hihonor.uimodule.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.hihonor.basemodule.log.LogUtil;

/**
 * Starts screens from the UI module: from a non-activity context the intent gets a new task, and
 * a missing target is logged instead of crashing the caller.
 */
public final class HighlightListLauncher {
    private static final String TAG = "HighlightListLauncher";

    private HighlightListLauncher() {
    }

    /**
     * Starts the intent from any context.
     *
     * @param context context
     * @param intent the screen to open
     * @return true if it was started
     */
    public static boolean launch(Context context, Intent intent) {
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
            LogUtil.logWarn(TAG, "cannot open " + intent.getComponent() + " " + intent.getAction());
            return false;
        }
    }

    /**
     * Starts the intent from an activity.
     *
     * @param activity the current screen
     * @param intent the screen to open
     * @return true if it was started
     */
    public static boolean startActivity(Activity activity, Intent intent) {
        return launch(activity, intent);
    }
}
