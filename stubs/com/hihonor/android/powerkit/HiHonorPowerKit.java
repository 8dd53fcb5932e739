// Stand-in for the phone vendor's power-management SDK com.hihonor.android.powerkit.HiHonorPowerKit:
// there is no power manager service here; the kit connects at once and grants every resource
// request without doing anything.
package com.hihonor.android.powerkit;

import android.content.Context;
import android.os.RemoteException;

public final class HiHonorPowerKit {
    private static final HiHonorPowerKit INSTANCE = new HiHonorPowerKit();

    private HiHonorPowerKit() {
    }

    public static HiHonorPowerKit getInstance(Context context, PowerKitConnection connection) {
        if (connection != null) {
            connection.onServiceConnected();
        }
        return INSTANCE;
    }

    public boolean applyForResourceUse(String packageName, int resourceType, long durationMs, String reason)
            throws RemoteException {
        return true;
    }

    public boolean unapplyForResourceUse(String packageName, int resourceType) throws RemoteException {
        return true;
    }
}
