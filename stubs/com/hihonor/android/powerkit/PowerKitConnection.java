// Stand-in for the phone vendor's power-management SDK connection listener
// com.hihonor.android.powerkit.PowerKitConnection.
package com.hihonor.android.powerkit;

public interface PowerKitConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
