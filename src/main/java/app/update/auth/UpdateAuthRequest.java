/*
 * Full update-authentication request: AuthToken's keys plus the device token, the requested
 * version ids, a key attestation with its certificate, device details and a list of UpdateResponse
 * entries under blVersions. setKeyAndCertificate fills both attestation fields from one array and
 * falls back to empty strings. Gson still writes empty strings, whereas it omits nulls.
 */
package app.update.auth;

import com.google.gson.annotations.SerializedName;

import app.update.model.DeviceInfo2;
import app.update.model.UpdateResponse;

import java.util.List;

/**
 * Parameters of update authentication request.
 */
public class UpdateAuthRequest extends AuthToken {
    @SerializedName("deviceToken")
    private String deviceToken;

    @SerializedName("versionIdList")
    private List<String> versionIdList;

    @SerializedName("keyAttestation")
    private String keyAttestation;

    @SerializedName("deviceCertificate")
    private String deviceCertificate;

    /**
     * DeviceInfo2 from the model package, a different type from the DeviceInfo used by
     * UpgradeCheckResult.
     */
    @SerializedName("deviceInfo")
    private DeviceInfo2 deviceInfo;

    @SerializedName("blVersions")
    private List<UpdateResponse> blVersions;

    public List<UpdateResponse> getBlVersions() {
        return blVersions;
    }

    public String getDeviceCertificate() {
        return this.deviceCertificate;
    }

    public DeviceInfo2 getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getDeviceToken() {
        return this.deviceToken;
    }

    public String getKeyAttestation() {
        return this.keyAttestation;
    }

    public List<String> getVersionIdList() {
        return this.versionIdList;
    }


    /**
     * Expects exactly two elements, attestation first and certificate second; for example
     * {"k","c"} sets "k" and "c". A null, empty or three-element array sets both fields to "", so
     * this method never leaves one set without the other.
     */
    public void setKeyAndCertificate(String[] strArr) {
        if (strArr == null || strArr.length != 2) {
            this.keyAttestation = "";
            this.deviceCertificate = "";
            return;
        }
        this.keyAttestation = strArr[0];
        this.deviceCertificate = strArr[1];
    }

    public void setBlVersions(List<UpdateResponse> list) {
        this.blVersions = list;
    }

    public void setDeviceCertificate(String str) {
        this.deviceCertificate = str;
    }

    public void setDeviceInfo(DeviceInfo2 deviceInfo2) {
        this.deviceInfo = deviceInfo2;
    }

    public void setDeviceToken(String str) {
        this.deviceToken = str;
    }

    public void setKeyAttestation(String str) {
        this.keyAttestation = str;
    }

    public void setVersionIdList(List<String> list) {
        this.versionIdList = list;
    }
}
