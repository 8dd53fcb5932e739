/*
 * Gson-mapped device report that pairs a list of installed packages and their version codes with
 * device strings: two API levels, the model, a device certificate and a key attestation. Getters
 * and setters only copy references, and no field is validated, so empty or missing values pass
 * through unchanged.
 */
package app.attestation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceAttestation {
    @SerializedName("apps")
    private List<AppInfo> apps;

    @SerializedName("androidApiLevel")
    private String androidApiLevel;

    /**
     * Kept as a String like androidApiLevel, so the level is written and read as a JSON string,
     * not a number.
     */
    @SerializedName("magicApiLevel")
    private String magicApiLevel;

    @SerializedName("model")
    private String model;

    @SerializedName("deviceCertificate")
    private String deviceCertificate;

    @SerializedName("keyAttestation")
    private String keyAttestation;


    public String getAndroidApiLevel() {
        return androidApiLevel;
    }

    public void setAndroidApiLevel(String androidApiLevel) {
        this.androidApiLevel = androidApiLevel;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public String getDeviceCertificate() {
        return deviceCertificate;
    }

    public void setDeviceCertificate(String deviceCertificate) {
        this.deviceCertificate = deviceCertificate;
    }

    public String getKeyAttestation() {
        return keyAttestation;
    }

    public void setKeyAttestation(String keyAttestation) {
        this.keyAttestation = keyAttestation;
    }

    public String getMagicApiLevel() {
        return magicApiLevel;
    }

    public void setMagicApiLevel(String magicApiLevel) {
        this.magicApiLevel = magicApiLevel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }



    // Nested class for AppInfo
    public static class AppInfo {
        /**
         * One entry of the "apps" list, keyed by the same "pkgName" name used in
         * ApiResponse.AppStatus.
         */
        @SerializedName("pkgName")
        private String pkgName;

        /**
         * Boxed Long rather than long, so a missing "versionCode" stays null instead of becoming
         * 0.
         */
        @SerializedName("versionCode")
        private Long versionCode;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public Long getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(Long versionCode) {
            this.versionCode = versionCode;
        }
    }
}
