package app.update.model;

import com.google.gson.annotations.SerializedName;

/**
 * DeviceInfo2
 */
public class DeviceInfo2 {
    @SerializedName("udid")
    private String udid;

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Description: getter for deviceId.
     *
     * @return deviceId - deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Description: getter for udid.
     *
     * @return udid - udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * Description: setter for deviceId.
     *
     * @param deviceId - deviceId
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Description: setter for udid.
     *
     * @param udid - udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }
}
