/*
 * Shows a string resource as a toast through Toast.makeText with the caller's context and
 * duration; it must run on a thread with a Looper, normally the main thread.
 */
package com.hihonor.android.tallavex.adapter;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on screen.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    /**
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(Context context, int textId, int duration) {
        Toast.makeText(context, textId, duration).show();
    }
}
