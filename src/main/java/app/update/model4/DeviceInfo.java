/*
 * Plain holder for two string identifiers that Gson maps to and from the JSON fields deviceId and
 * udid.
 */
package app.update.model4;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("udid")
    private String udid;

    public String getDeviceId() {
        return deviceId;
    }

    public String getUdid() {
        return udid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
