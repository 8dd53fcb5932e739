package com.hihonor.dataupdate.event;

import android.content.Context;

/**
 * To process the broadcast of POWER_CONNECTED from system
 *
 */
public class PowerConnectedHandler extends ResUpdateEventHandler {
    @Override
    public void handle(Context context, String action) {
        // Power-connected work is the shared serial chain. The extra search check for this event
        // is in handleCheckAction.
        doSerialUpdateAction();
    }
}
