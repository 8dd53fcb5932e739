/*
 * Two entry points that both hand the intent to UiAdaptUtils.startActivitySafely. An Activity is a
 * Context, so startActivity makes the same call as launch.
 */
package com.hihonor.uimodule.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.hihonor.uimodule.utils.UiAdaptUtils;

/**
 * Starts screens from the UI module without letting a missing target crash the caller
 * (UiAdaptUtils.startActivitySafely).
 */
public final class HighlightListLauncher {
    private HighlightListLauncher() {
    }

    public static void launch(Context context, Intent intent) {
        UiAdaptUtils.startActivitySafely(context, intent);
    }

    public static void startActivity(Activity activity, Intent intent) {
        UiAdaptUtils.startActivitySafely(activity, intent);
    }
}
