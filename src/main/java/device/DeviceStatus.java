/*
 * Mutable record of a device's id, name and integer status. setStatus accepts any int, not only
 * the two constants.
 */
package device;

public class DeviceStatus {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ACTIVE = 1;
    private String deviceId;
    private String deviceName;
    /**
     * New instances count as active, not idle, until setStatus is called.
     */
    private int status = STATUS_ACTIVE;

    public String getDeviceId() {
        return deviceId;
    }

    public int getStatus() {
        return status;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        deviceName = name;
    }

    public void setStatus(int value) {
        status = value;
    }

    public void setDeviceId(String address) {
        deviceId = address;
    }
}
