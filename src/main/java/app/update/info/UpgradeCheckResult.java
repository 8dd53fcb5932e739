/*
 * Top-level body of an upgrade check, read or written by Gson. It groups vendor, device and
 * enterprise details from model4 with the client rules in ClientInfo, the attestation material,
 * earlier failures and per-package rules. Each field maps to a fixed JSON key. The getters return
 * the stored objects and lists directly, so changes made through them reach this instance.
 */
package app.update.info;

import com.google.gson.annotations.SerializedName;

import app.update.model4.DeviceInfo;
import app.update.model4.EnterpriseInfo;
import app.update.model4.VendorInfo;

import java.util.List;

public class UpgradeCheckResult {
    @SerializedName("cotaInfo")
    private VendorInfo cotaInfo;

    /**
     * The key commonRules holds a ClientInfo object; the annotation, not the field or type name,
     * fixes the key.
     */
    @SerializedName("commonRules")
    private ClientInfo commonRules;

    @SerializedName("deviceInfo")
    private DeviceInfo deviceInfo;

    @SerializedName("enterpriseInfo")
    private EnterpriseInfo enterpriseInfo;

    /**
     * Same keys as in UpdateAuthRequest, but here the two strings are set separately, with no
     * pairing like setKeyAndCertificate.
     */
    @SerializedName("keyAttestation")
    private String keyAttestation;

    @SerializedName("deviceCertificate")
    private String deviceCertificate;

    /**
     * Holds one BlFailStatus per earlier failure. Gson leaves it null when the key is absent, so
     * check for null before iterating.
     */
    @SerializedName("lastFailStatus")
    private List<BlFailStatus> lastFailStatus;

    /**
     * Each entry's rules value is an untyped Object; see VersionPackageRule.
     */
    @SerializedName("versionPackageRules")
    private List<VersionPackageRule> versionPackageRules;

    @SerializedName("extraInfo")
    private String extraInfo;

    public VendorInfo getCotaInfo() {
        return cotaInfo;
    }

    public ClientInfo getCommonRules() {
        return commonRules;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public EnterpriseInfo getEnterpriseInfo() {
        return enterpriseInfo;
    }

    public String getKeyAttestation() {
        return keyAttestation;
    }

    public String getDeviceCertificate() {
        return deviceCertificate;
    }

    public List<BlFailStatus> getLastFailStatus() {
        return lastFailStatus;
    }

    public List<VersionPackageRule> getVersionPackageRules() {
        return versionPackageRules;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setCommonRules(ClientInfo clientInfo) {
        this.commonRules = clientInfo;
    }

    public void setCotaInfo(VendorInfo vendorInfo) {
        this.cotaInfo = vendorInfo;
    }

    public void setDeviceCertificate(String deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        this.enterpriseInfo = enterpriseInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setKeyAttestation(String keyAttestation) {
        this.keyAttestation = keyAttestation;
    }

    public void setLastFailStatus(List<BlFailStatus> list) {
        this.lastFailStatus = list;
    }

    public void setVersionPackageRules(List<VersionPackageRule> list) {
        this.versionPackageRules = list;
    }
}
