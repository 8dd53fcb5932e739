/*
 * Groups device identity data: a DeviceInfo2, a key attestation string, a device certificate
 * string and a list of UpdateResponse entries. Gson fills these through the SerializedName keys,
 * or the setters fill them directly.
 */
package app.update.model2;

import app.update.model.DeviceInfo2;
import app.update.model.UpdateResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceAuthInfo {

    @SerializedName("deviceInfo")
    private DeviceInfo2 deviceInfo;

    @SerializedName("keyAttestation")
    private String keyAttestation;

    @SerializedName("deviceCertificate")
    private String deviceCertificate;

    @SerializedName("blVersions")
    private List<UpdateResponse> blVersions;

    public List<UpdateResponse> getBlVersions() {
        return this.blVersions;
    }

    public String getDeviceCertificate() {
        return this.deviceCertificate;
    }

    public DeviceInfo2 getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getKeyAttestation() {
        return this.keyAttestation;
    }

    /**
     * Splits a two-element array into keyAttestation (index 0) and deviceCertificate (index 1). A
     * null array, or one of any other length such as 1 or 3, sets both fields to empty strings
     * instead, which replaces any earlier values.
     */
    public void setAttestation(String[] strArr) {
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

    public void setKeyAttestation(String str) {
        this.keyAttestation = str;
    }
}
