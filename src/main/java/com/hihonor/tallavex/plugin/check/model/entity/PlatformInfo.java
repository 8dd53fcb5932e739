/*
 * Holds the platform fields sent in a check request: country, vendor country, device name,
 * language code and an SDK version string. Request.RequestBuilder fills all five from its device
 * info provider in its constructor and then attaches this object. Values pass through unchanged,
 * so a null from the provider stays null.
 */
package com.hihonor.tallavex.plugin.check.model.entity;

import androidx.annotation.Keep;

@Keep
public class PlatformInfo {

    private String country;
    private String deviceName;
    private String langCode;
    private String magicSdkVersion;
    private String vendorCountry;

    public String getCountry() {
        return country;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getMagicSdkVersion() {
        return magicSdkVersion;
    }

    public String getVendorCountry() {
        return vendorCountry;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setMagicSdkVersion(String magicSdkVersion) {
        this.magicSdkVersion = magicSdkVersion;
    }

    public void setVendorCountry(String vendorCountry) {
        this.vendorCountry = vendorCountry;
    }
}
