// Stand-in for the phone vendor's power-management plug-in com.hihonor.android.pgmng.plug.PowerKit:
// there is no thermal service here, so no thermal information is available (-1).
package com.hihonor.android.pgmng.plug;

import android.content.Context;
import android.os.RemoteException;

public final class PowerKit {
    private static final PowerKit INSTANCE = new PowerKit();

    private PowerKit() {
    }

    public static PowerKit getInstance() {
        return INSTANCE;
    }

    public int getThermalInfo(Context context, int type) throws RemoteException {
        return -1;
    }
}
