/*
 * Thin static wrapper that passes every screen start to UiAdaptUtils.startActivitySafely with the
 * caller's context and intent unchanged.
 */
package com.hihonor.android.tallavex.adapter;

import android.content.Context;
import android.content.Intent;

import com.hihonor.uimodule.utils.UiAdaptUtils;

/**
 * Starts screens without letting a missing target crash the caller (UiAdaptUtils.startActivitySafely).
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void startActivitySafely(Context context, Intent intent) {
        UiAdaptUtils.startActivitySafely(context, intent);
    }
}
