/*
 * Implemented per accessory; a page calls these methods directly, and the interface itself sets no
 * order between connect, disconnect and setListener.
 */
package accessory3;

import com.hihonor.accessory.controller.ProgressCallback;

/**
 * Control of one accessory from a page: its identity and connection, and the listener that
 * receives its update progress and results.
 */
public interface AccessoryControl {
    int getAccessoryType();

    void setListener(ProgressCallback listener);

    String getDeviceName();

    void disconnect();

    void connect();

    String getSerialNumber();

    String getFirmwareVersion();

    int getConnectState();
}
