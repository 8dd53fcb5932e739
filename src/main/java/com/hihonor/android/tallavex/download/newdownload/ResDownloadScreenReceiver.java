/*
 * Reacts to the screen turning on or off by asking ResDownloadManager to recompute its enabled
 * state; any other action does nothing.
 */
package com.hihonor.android.tallavex.download.newdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;

/**
 * Registered while resources download: follows the screen turning on and off, so that download
 * progress is only drawn into the notification while the screen is on.
 */
public class ResDownloadScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives a null action, which fails both equals checks below instead of
        // throwing.
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            ResDownloadManager.refreshEnabledState();
        }
    }
}
