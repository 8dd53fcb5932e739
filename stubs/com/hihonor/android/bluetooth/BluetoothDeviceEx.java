// Stand-in for the phone vendor's Bluetooth framework extension (com.hihonor.android.bluetooth):
// extra info about a remote device. Without the vendor stack, only the device name is known.
package com.hihonor.android.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Reads extra info about a remote Bluetooth device.
 */
public final class BluetoothDeviceEx {
    private BluetoothDeviceEx() {
    }

    /**
     * Returns the requested info of the device; here its name, or "" when it has none.
     */
    public static String getDeviceInfo(BluetoothDevice device, int type) {
        try {
            String name = device == null ? null : device.getName();
            return name == null ? "" : name;
        } catch (SecurityException e) {
            return "";
        }
    }
}
