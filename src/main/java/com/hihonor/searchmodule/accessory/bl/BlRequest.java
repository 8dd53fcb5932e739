/*
 * Wraps one AccessoryInfo and turns it into a JSON request body, a target URL and two flags.
 * buildRequestBody creates a fresh ParamBuilder and passes it to JsonUtils.toJson. ParamBuilder is
 * an inner (non-static) class, so its constructor reads the enclosing request's mAccessoryInfo
 * directly. It fills three nested objects with accessory fields, the device language tag and this
 * class's fixed constants. The URL starts as the accessory's URL and can be replaced through
 * setUrl; the enabled and forced flags are only stored and returned here.
 */
package com.hihonor.searchmodule.accessory.bl;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;

/**
 * BlRequest
 *
 */
public class BlRequest {
    /**
     * Fixed values written into every body by ParamBuilder; all are strings, so the OTA and
     * package types go out as quoted numbers rather than JSON numbers.
     */
    private static final String CLIENT_TYPE = "tallavex";

    private static final String DEVICE_TYPE = "IoT-N";

    private static final String OTA_TYPE = "1";

    private static final String UPDATE_ACTION = "upgrade";

    private static final String VERSION_PACKAGE_TYPE = "16";

    /**
     * Defaults are enabled and not forced; these flags are never read when building the body.
     */
    private boolean mEnabled = true;

    private boolean mForced = false;

    /**
     * Read again by every ParamBuilder, so each built body reflects whatever this object returns
     * at that moment.
     */
    private AccessoryInfo mAccessoryInfo;

    /**
     * BlRequest
     *
     * @param accessoryInfo AccessoryInfo
     */
    public BlRequest(@NonNull AccessoryInfo accessoryInfo) {
        this.mAccessoryInfo = accessoryInfo;
        // The URL is copied once here; later changes on the accessory are not seen unless setUrl
        // is called.
        mUrl = accessoryInfo.getUrl();
    }

    /**
     * getAccessoryInfo
     *
     * @return AccessoryInfo
     */
    public AccessoryInfo getAccessoryInfo() {
        return mAccessoryInfo;
    }

    /**
     * buildRequestBody
     *
     * @return String
     */
    public String buildRequestBody() {
        // A new ParamBuilder per call, so the language tag and accessory values are re-read on
        // every build rather than cached.
        return JsonUtils.toJson(new ParamBuilder());
    }

    /**
     * Protected, so subclasses may read or replace the target URL directly instead of going
     * through setUrl.
     */
    protected String mUrl;

    /**
     * getUrl
     *
     * @return String
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * isEnabled
     *
     * @return boolean
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * isForced
     *
     * @return boolean
     */
    public boolean isForced() {
        return mForced;
    }

    /**
     * setEnabled
     *
     * @param enabled boolean
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * setForced
     *
     * @param forced boolean
     */
    public void setForced(boolean forced) {
        mForced = forced;
    }

    /**
     * setUrl
     *
     * @param url String
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    @Keep
    public class ParamBuilder {
        private CommonRules commonRules;

        private DeviceInfo deviceInfo;

        private VersionPackageRules versionPackageRules;

        /**
         * ParamBuilder
         */
        public ParamBuilder() {
            // Nothing here checks the accessory values, so a null firmware, MAC, product id, name
            // or device id is handed to the serializer unchanged.
            versionPackageRules = new VersionPackageRules();
            versionPackageRules.versionNumber = mAccessoryInfo.getFirmware();
            versionPackageRules.versionPackageType = VERSION_PACKAGE_TYPE;
            commonRules = new CommonRules();
            commonRules.mac = mAccessoryInfo.getDeviceMac();
            commonRules.updateAction = UPDATE_ACTION;
            commonRules.otaType = OTA_TYPE;
            commonRules.prdId = mAccessoryInfo.getDeviceProdId();
            // The language comes from the device's own locale settings at build time, not from the
            // accessory.
            commonRules.language = SystemInfoUtils.getLanguageRegionTag();
            commonRules.deviceType = DEVICE_TYPE;
            commonRules.clientType = CLIENT_TYPE;
            commonRules.devModel = mAccessoryInfo.getDeviceName();
            deviceInfo = new DeviceInfo();
            deviceInfo.deviceId = mAccessoryInfo.getDeviceId();
        }

        /**
         * getVersionPackageRules
         *
         * @return VersionPackageRules
         */
        public VersionPackageRules getVersionPackageRules() {
            return versionPackageRules;
        }

        /**
         * setVersionPackageRules
         *
         * @param parVersionPackageRules VersionPackageRules
         */
        public void setVersionPackageRules(VersionPackageRules parVersionPackageRules) {
            // Replaces only the version block; the common rules and device info stay as the
            // constructor set them.
            this.versionPackageRules = parVersionPackageRules;
        }

        @Keep
        public class CommonRules {
            @SerializedName("mac")
            private String mac;

            @SerializedName("updateAction")
            private String updateAction;

            @SerializedName("otaType")
            private String otaType;

            @SerializedName("prdId")
            private String prdId;

            @SerializedName("language")
            private String language;

            @SerializedName("deviceType")
            private String deviceType;

            @SerializedName("devModel")
            private String devModel;

            @SerializedName("clientType")
            private String clientType;

            /**
             * CommonRules
             */
            public CommonRules() {
            }
        }

        @Keep
        public class DeviceInfo {
            @SerializedName("deviceId")
            private String deviceId;

            /**
             * DeviceInfo
             */
            public DeviceInfo() {
            }
        }

        @Keep
        public class VersionPackageRules {
            @SerializedName("versionPackageType")
            private String versionPackageType;

            @SerializedName("versionNumber")
            private String versionNumber;

            /**
             * VersionPackageRules
             */
            public VersionPackageRules() {
            }
        }
    }
}
