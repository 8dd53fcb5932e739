/*
 * Gson-mapped holder for device authentication data: the certificate, the HMAC and tokens, the key
 * attestation and device info. It also carries a version string, a list of version IDs and a list
 * of BlVersionEntry items. Each field is written under the JSON key in its annotation.
 */
package app.update.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.update.model4.DeviceInfo;

public class DeviceAuthInfo {
    @SerializedName("deviceCertificate")
    private String deviceCertificate;

    /**
     * The JSON key is "TokenHmac" with a capital T, unlike the Java field name, and Gson uses that
     * exact key.
     */
    @SerializedName("TokenHmac")
    private String tokenHmac;

    @SerializedName("versionIdList")
    private List<String> versionIdList;

    @SerializedName("updateToken")
    private String updateToken;

    @SerializedName("deviceToken")
    private String deviceToken;

    @SerializedName("keyAttestation")
    private String keyAttestation;

    @SerializedName("deviceInfo")
    private DeviceInfo deviceInfo;

    @SerializedName("ver")
    private String ver;

    @SerializedName("blVersions")
    private List<BlVersionEntry> blVersions;

    public List<BlVersionEntry> getBlVersions() {
        return blVersions;
    }

    public String getDeviceCertificate() {
        return deviceCertificate;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getKeyAttestation() {
        return keyAttestation;
    }

    public String getTokenHmac() {
        return tokenHmac;
    }

    public String getUpdateToken() {
        return updateToken;
    }

    public String getVer() {
        return ver;
    }

    public List<String> getVersionIdList() {
        return versionIdList;
    }

    /**
     * Needs exactly two entries: index 0 becomes keyAttestation and index 1 deviceCertificate. A
     * null array or any other length, such as one or three entries, sets both to empty strings
     * rather than null.
     */
    public void setCertificates(String[] certificates) {
        if (certificates == null || certificates.length != 2) {
            this.keyAttestation = "";
            this.deviceCertificate = "";
        } else {
            this.keyAttestation = certificates[0];
            this.deviceCertificate = certificates[1];
        }
    }

    public void setBlVersions(List<BlVersionEntry> list) {
        this.blVersions = list;
    }

    public void setDeviceCertificate(String str) {
        this.deviceCertificate = str;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo2) {
        this.deviceInfo = deviceInfo2;
    }

    public void setDeviceToken(String str) {
        this.deviceToken = str;
    }

    public void setKeyAttestation(String str) {
        this.keyAttestation = str;
    }

    public void setTokenHmac(String str) {
        this.tokenHmac = str;
    }

    public void setUpdateToken(String str) {
        this.updateToken = str;
    }

    public void setVer(String str) {
        this.ver = str;
    }

    public void setVersionIdList(List<String> list) {
        this.versionIdList = list;
    }
}
