package com.hihonor.searchmodule.accessory;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basemodule.utils.JsonUtils;

/**
 * Accessory upgrade request model.
 */
class Request {

    /**
     * Information about the accessory.
     */
    protected AccessoryInfo accessoryInfo;

    /**
     * Whether the request is enabled.
     */
    private boolean enabled = true;

    /**
     * Used to indicate whether to forcibly perform upgrading.
     */
    private boolean forced = false;

    /**
     * Request URL, initially taken from the accessory information.
     */
    protected String url;

    /**
     * Creates a request for the given accessory.
     *
     * @param accessoryInfo Information about the accessory.
     */
    public Request(@NonNull AccessoryInfo accessoryInfo) {
        // The accessory is kept, not copied, and read again each time buildParams creates a
        // ParamBuilder.
        this.accessoryInfo = accessoryInfo;
        // The URL is copied once at construction, so later changes to the accessory's URL do not
        // reach this request; use setUrl to change it.
        url = accessoryInfo.getUrl();
    }

    /**
     * Serializes a new {@link ParamBuilder} to JSON.
     *
     * @return Returns the request parameters as JSON.
     */
    public String buildParams() {
        // Each call builds a fresh ParamBuilder, so the JSON reflects the accessory's values at
        // call time, not at construction.
        return JsonUtils.toJson(new ParamBuilder());
    }

    /**
     * Obtains the URL.
     *
     * @return Returns the URL.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Determines whether the request is enabled.
     *
     * @return Indicates the fact.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Determines whether to forcibly perform upgrading.
     *
     * @return Indicates the fact.
     */
    public boolean isForced() {
        return forced;
    }

    /**
     * Sets whether the request is enabled.
     *
     * @param enabled Used to indicate whether the request is enabled.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets whether to forcibly perform upgrading.
     *
     * @param forced Used to indicate whether to forcibly upgrade.
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Sets the URL.
     *
     * @param url Indicates the URL.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Parameter builder.
     */
    @Keep
    public class ParamBuilder {

        /**
         * Version check rule set.
         */
        private Rules rules;

        /**
         * Every rule field is copied from the enclosing request's accessory; ParamBuilder is an
         * inner class and cannot be created without a Request.
         */
        public ParamBuilder() {
            // A new Rules is built on each construction, so builders do not share rule state.
            rules = new Rules();
            rules.setDeviceId(accessoryInfo.getDeviceId());
            rules.setUdid(accessoryInfo.getUdid());
            rules.setPlmn(accessoryInfo.getPlmn());
            rules.setDeviceName(accessoryInfo.getDeviceName());
            rules.setFirmware(accessoryInfo.getFirmware());
            rules.setLanguage(accessoryInfo.getLanguage());
            rules.setOs(accessoryInfo.getOs());
            rules.setPackageName(accessoryInfo.getPackageName());
            rules.setPackageVersionName(accessoryInfo.getPackageVersionName());
            rules.setPackageVersionCode(accessoryInfo.getPackageVersionCode());
            rules.setComponentId(accessoryInfo.getComponentId());
            // The package type comes from the accessory as a string and is sent unchanged.
            rules.setPackageType(accessoryInfo.getPackageType());
        }

        /**
         * Version check rule set.
         *
         * @return Returns the version check rule set.
         */
        public Rules getRules() {
            return rules;
        }

        /**
         * Sets a version check rule set.
         *
         * @param rules Version check rule set.
         */
        public void setRules(Rules rules) {
            this.rules = rules;
        }

        /**
         * Declares the rules set variable.
         */
        @Keep
        public class Rules {

            /**
             * Component ID.
             */
            @SerializedName("componentID")
            private String componentId;

            /**
             * Device ID.
             */
            @SerializedName("deviceId")
            private String deviceId;

            /**
             * Device name.
             */
            @SerializedName("DeviceName")
            private String deviceName;

            /**
             * Firmware version.
             */
            @SerializedName("Firmware")
            private String firmware;

            /**
             * Language.
             */
            @SerializedName("Language")
            private String language;

            /**
             * Operating system.
             */
            @SerializedName("OS")
            private String os;

            /**
             * Package name.
             */
            @SerializedName("PackageName")
            private String packageName;

            /**
             * Package type.
             */
            @SerializedName("PackageType")
            private String packageType;

            /**
             * Package version code.
             */
            @SerializedName("PackageVersionCode")
            private String packageVersionCode;

            /**
             * Package version name.
             */
            @SerializedName("PackageVersionName")
            private String packageVersionName;

            /**
             * PLMN.
             */
            @SerializedName("PLMN")
            private String plmn;

            /**
             * UDID.
             */
            @SerializedName("udid")
            private String udid;

            /**
             * An explicit no-argument constructor; as an inner class, Rules still needs an
             * enclosing ParamBuilder.
             */
            public Rules() {
            }

            /**
             * Obtains the component ID.
             *
             * @return Returns the component ID.
             */
            public String getComponentId() {
                return componentId;
            }

            /**
             * Obtains the device ID.
             *
             * @return Returns the device ID.
             */
            public String getDeviceId() {
                return deviceId;
            }

            /**
             * Obtains the device name.
             *
             * @return Returns the device name.
             */
            public String getDeviceName() {
                return deviceName;
            }

            /**
             * Obtains the firmware version.
             *
             * @return Returns the firmware version.
             */
            public String getFirmware() {
                return firmware;
            }

            /**
             * Obtains the language.
             *
             * @return Returns the language.
             */
            public String getLanguage() {
                return language;
            }

            /**
             * Obtains the operating system.
             *
             * @return Returns the operating system.
             */
            public String getOs() {
                return os;
            }

            /**
             * Obtains the package name.
             *
             * @return Returns the package name.
             */
            public String getPackageName() {
                return packageName;
            }

            /**
             * Obtains the package type.
             *
             * @return Returns the package type.
             */
            public String getPackageType() {
                return packageType;
            }

            /**
             * Obtains the package version code.
             *
             * @return Returns the package version code.
             */
            public String getPackageVersionCode() {
                return packageVersionCode;
            }

            /**
             * Obtains the package version name.
             *
             * @return Returns the package version name.
             */
            public String getPackageVersionName() {
                return packageVersionName;
            }

            /**
             * Obtains the PLMN.
             *
             * @return Returns the PLMN.
             */
            public String getPlmn() {
                return plmn;
            }

            /**
             * Obtains the UDID.
             *
             * @return Returns the UDID.
             */
            public String getUdid() {
                return udid;
            }

            /**
             * Sets the component ID.
             *
             * @param componentId Indicates the component ID.
             */
            public void setComponentId(String componentId) {
                this.componentId = componentId;
            }

            /**
             * Sets the device ID.
             *
             * @param deviceId Indicates the device ID.
             */
            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            /**
             * Sets the device name.
             *
             * @param deviceName Indicates the device name.
             */
            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            /**
             * Sets the firmware version.
             *
             * @param firmware Indicates the firmware version.
             */
            public void setFirmware(String firmware) {
                this.firmware = firmware;
            }

            /**
             * Set the language.
             *
             * @param language Indicates the language.
             */
            public void setLanguage(String language) {
                this.language = language;
            }

            /**
             * Sets the operating system.
             *
             * @param os Indicates the operating system.
             */
            public void setOs(String os) {
                this.os = os;
            }

            /**
             * Sets the package name.
             *
             * @param packageName Indicates the package name.
             */
            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            /**
             * Sets the package type.
             *
             * @param packageType Indicates the package type.
             */
            public void setPackageType(String packageType) {
                this.packageType = packageType;
            }

            /**
             * Sets the version code.
             *
             * @param packageVersionCode Indicates the version code.
             */
            public void setPackageVersionCode(String packageVersionCode) {
                this.packageVersionCode = packageVersionCode;
            }

            /**
             * Sets the version name.
             *
             * @param packageVersionName Indicates the version name.
             */
            public void setPackageVersionName(String packageVersionName) {
                this.packageVersionName = packageVersionName;
            }

            /**
             * Set the PLMN.
             *
             * @param plmn Indicates the PLMN.
             */
            public void setPlmn(String plmn) {
                this.plmn = plmn;
            }

            /**
             * Set the UDID.
             *
             * @param udid Indicates the UDID.
             */
            public void setUdid(String udid) {
                this.udid = udid;
            }
        }
    }
}
