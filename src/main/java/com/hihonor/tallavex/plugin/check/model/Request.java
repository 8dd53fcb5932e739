/*
 * Builds the JSON body of a plugin check request from device data. serialize() creates a fresh
 * RequestBuilder, whose constructor pulls the certificate, key attestation, device id and platform
 * fields from the shared DeviceInfoProvider, and then hands the builder to JsonHelper.
 * RequestBuilder is an inner class, so it reads the provider of the Request that created it. The
 * URL and enabled flag sit on Request itself, not in the builder that gets serialized.
 */
package com.hihonor.tallavex.plugin.check.model;

import androidx.annotation.Keep;

import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.tallavex.plugin.check.model.entity.ApplicationInfo;
import com.hihonor.tallavex.plugin.check.model.entity.PlatformInfo;

import java.util.List;

public class Request {
    /**
     * A null provider makes serialize() throw NullPointerException inside the builder constructor,
     * because every device field is read from it.
     */
    protected DeviceInfoProvider deviceInfoProvider;
    /**
     * Nothing here assigns it, so getRequestUrl() returns null unless a subclass or same-package
     * code sets it.
     */
    protected String requestUrl;
    protected boolean enabled = false;

    public Request(DeviceInfoProvider provider) {
        this.deviceInfoProvider = provider;
    }

    /**
     * Each call reads the provider again, so the JSON reflects the provider's values at call time.
     * The application info fields stay null because nothing on this path sets them.
     */
    public String serialize() {
        RequestBuilder requestBuilder = new RequestBuilder();
        JsonHelper adapter = new JsonHelper();
        return adapter.toJson(requestBuilder);
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Keep
    public final class RequestBuilder {

        private PlatformInfo platformInfo;
        private ApplicationInfo applicationInfo;
        private List<ApplicationInfo> applicationInfoList;
        private String deviceCertificate;
        private String keyAttestation;
        private String deviceId;

        /**
         * Fills the device fields and a new PlatformInfo from the provider. The application info
         * and its list are left null for callers to set.
         */
        public RequestBuilder() {
            this.setDeviceCertificate(deviceInfoProvider.getDeviceCertificate());
            this.setKeyAttestation(deviceInfoProvider.getKeyAttestation());
            this.setDeviceId(deviceInfoProvider.getDeviceId());
            PlatformInfo platformInfo = new PlatformInfo();
            platformInfo.setVendorCountry(deviceInfoProvider.getVendorCountry());
            platformInfo.setCountry(deviceInfoProvider.getCountry());
            platformInfo.setDeviceName(deviceInfoProvider.getDeviceName());
            platformInfo.setMagicSdkVersion(deviceInfoProvider.getMagicSdkVersion());
            platformInfo.setLangCode(deviceInfoProvider.getLangCode());
            this.setPlatformInfo(platformInfo);
        }


        public ApplicationInfo getApplicationInfo() {
            return this.applicationInfo;
        }

        public List<ApplicationInfo> getApplicationInfoList() {
            return this.applicationInfoList;
        }

        public String getDeviceCertificate() {
            return this.deviceCertificate;
        }

        public String getDeviceId() {
            return this.deviceId;
        }

        public String getKeyAttestation() {
            return this.keyAttestation;
        }

        public PlatformInfo getPlatformInfo() {
            return this.platformInfo;
        }

        public void setApplicationInfo(ApplicationInfo applicationInfo) {
            this.applicationInfo = applicationInfo;
        }

        public void setApplicationInfoList(List<ApplicationInfo> applicationInfoList) {
            this.applicationInfoList = applicationInfoList;
        }

        public void setDeviceCertificate(String deviceCertificate) {
            this.deviceCertificate = deviceCertificate;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setKeyAttestation(String keyAttestation) {
            this.keyAttestation = keyAttestation;
        }

        public void setPlatformInfo(PlatformInfo platformInfo) {
            this.platformInfo = platformInfo;
        }
    }

}
