/*
 * Same shape as DeviceIdRequest, but it identifies the device by deviceToken and deviceId instead
 * of IMEI. The AuthToken superclass adds ver, TokenHmac and updateToken to the serialized JSON.
 */
package app.update.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parameters of update authentication request.
 */
public class DeviceTokenRequest extends AuthToken {
    @SerializedName("deviceToken")
    private String deviceToken;
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("vendor")
    private String vendor;
    /**
     * Serialized under "version" as an array of VersionEntry objects. Any field left unset, this
     * list included, is null and so is left out of Gson output by default.
     */
    @SerializedName("version")
    private List<VersionEntry> versionList;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public String getVendor() {
        return this.vendor;
    }

    public List<VersionEntry> getVersionList() {
        return this.versionList;
    }

    public void setDeviceId(String deviceId2) {
        this.deviceId = deviceId2;
    }

    public void setDeviceToken(String deviceToken2) {
        this.deviceToken = deviceToken2;
    }

    public void setVendor(String vendor2) {
        this.vendor = vendor2;
    }

    public void setVersionList(List<VersionEntry> list) {
        this.versionList = list;
    }
}
