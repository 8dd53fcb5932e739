/*
 * Request body that identifies a device by id and IMEI, with its vendor and a version list. It
 * adds these to the ver, TokenHmac and updateToken keys inherited from AuthToken.
 */
package app.update.auth;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parameters of update authentication request.
 */
public class DeviceIdRequest extends AuthToken {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("vendor")
    private String vendor;
    /**
     * The Java name differs from the JSON key "version". Each VersionEntry becomes a nested
     * object, so the key holds an array of objects rather than plain strings.
     */
    @SerializedName("version")
    private List<VersionEntry> versionList;
    @SerializedName("imei")
    private String imei;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getImei() {
        return this.imei;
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

    public void setImei(String imei2) {
        this.imei = imei2;
    }

    public void setVendor(String vendor2) {
        this.vendor = vendor2;
    }

    public void setVersionList(List<VersionEntry> list) {
        this.versionList = list;
    }
}
