/*
 * Forwards every broadcast it receives to ResUpdateEventFactory.dispatchAction, which decides what
 * the action means; the receiver itself does no filtering by action.
 */
package com.hihonor.dataupdate.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system and app broadcasts that drive resource updates (boot, connectivity, time,
 * time zone, power connected, upgrade remind, process pull-up, startup guide finished) and hands
 * them to {@link ResUpdateEventFactory}.
 */
public class ResUpdateEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast delivered without a context or intent is dropped, so the factory can rely on
        // both being non-null.
        if (context == null || intent == null) {
            return;
        }
        ResUpdateEventFactory.dispatchAction(context, intent);
    }
}
