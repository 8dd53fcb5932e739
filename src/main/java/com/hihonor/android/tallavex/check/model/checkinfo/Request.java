/*
 * Builds the JSON body of a check request from a DependCheckInfo. buildPayload creates a
 * ParamBuilder, whose no-argument constructor copies device identity, versions and keys from the
 * outer request's info into a new CommonRules; buildPayload then sets four more fields and hands
 * the whole tree to JsonHelper.toJson2. ParamBuilder and its nested rule classes are non-static
 * inner classes, so each instance is tied to the Request that made it and reads that request's
 * info. @SerializedName sets the JSON key Gson writes for a field, and @Keep stops code shrinking
 * from removing or renaming these classes.
 */
package com.hihonor.android.tallavex.check.model.checkinfo;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.cota2.bean.ApkRequestRule;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求实体类
 */
public class Request extends BaseRequest {

    /**
     * Does not set url; subclasses such as EnterpriseRequest assign it in their own constructors.
     */
    public Request(DependCheckInfo info) {
        super(info);
    }

    @Override
    public String buildPayload() {
        // The no-argument constructor reads info at once, so a null info throws a
        // NullPointerException here.
        ParamBuilder payload = new ParamBuilder();
        // The facts the check's mode set: its package type, groups and extra info.
        payload.getCommonRules().setPackageType(info.getHotaPackageType());
        payload.getCommonRules().setSubGroup(info.getSubGroup());
        payload.getCommonRules().setVerGroup(info.getVerGroup());
        payload.getCommonRules().setExtraInfo(info.getExtraInfo());
        // The result is whatever JsonHelper.toJson2 produces for the whole builder, including the
        // empty versionPackageRules list.
        return new JsonHelper().toJson2(payload);
    }

    @Keep
    public class ParamBuilder {
        /**
         * Null in the enterprise form of the builder; the no-argument constructor fills it with a
         * new CommonRules.
         */
        private CommonRules commonRules;
        /**
         * Starts as an empty list in the no-argument constructor, and buildPayload adds nothing to
         * it.
         */
        private ArrayList<VersionPackageRule> versionPackageRules;
        /**
         * Set only by the two-argument constructor, from the enterprise expire time.
         */
        private String expiredTime;
        /**
         * Copied from info by the no-argument constructor, as is deviceCertificate below; both
         * stay null in the enterprise form.
         */
        private String keyAttestation;
        private String deviceCertificate;
        /**
         * Filled only by the two-argument constructor; the no-argument one puts the device id into
         * commonRules.deviceId instead.
         */
        private String deviceId;

        /**
         * Enterprise form: sets just deviceId and expiredTime and does not read info, leaving
         * every other field null.
         */
        public ParamBuilder(String deviceId, String enterpriseExpireTime) {
            this.deviceId = deviceId;
            expiredTime = enterpriseExpireTime;
        }

        /**
         * Standard form: reads the enclosing Request's info, so it works only through a Request
         * whose info is non-null. Fields such as packageType, the groups, extraInfo, vendor and
         * type are left for the caller to set.
         */
        public ParamBuilder() {
            keyAttestation = info.getKeyAttestation();
            deviceCertificate = info.getDeviceCertificate();
            commonRules = new CommonRules();
            // These assignments reach CommonRules' private fields directly, which Java allows
            // between classes nested in the same outer class; that is how fields like fingerPrint
            // get a value although they have no setter.
            commonRules.fingerPrint = info.getFingerPrint();
            commonRules.deviceName = info.getDeviceName();
            commonRules.vendorCountry = info.getVendorCountry();
            commonRules.cVersion = info.getcVersion();
            commonRules.dVersion = info.getdVersion();
            // BoardID does not come from info but from OucBlUtility.getDeviceVersion(false).
            commonRules.boardId = OucBlUtility.getDeviceVersion(false);
            commonRules.reserved1 = info.getReserved1();
            commonRules.reserved2 = info.getReserved2();
            commonRules.language = info.getLanguage();
            commonRules.os = info.getOs();
            commonRules.hotaVersion = info.getHotaVersion();
            // The field sent as DeviceDisplayVersion is filled from info's device joint version,
            // so field name and source getter differ.
            commonRules.deviceDisplayVersion = info.getDeviceJointVersion();
            commonRules.productBaseVersion = info.getProductBaseVersion();
            commonRules.deviceToken = info.getDeviceToken();
            commonRules.magic = info.getMagic();
            commonRules.controlFlag = info.getControlFlag();
            commonRules.saleInfo = info.getSaleInfo();
            commonRules.deviceId = info.getDeviceId();
            commonRules.imei = info.getImei();
            commonRules.imsi = info.getImsi();
            commonRules.udid = info.getUdid();
            // PLMN comes from OucBlUtility.getPlmn, not from info, unlike the udid field
            // filled just above from info.
            commonRules.plmn = OucBlUtility.getPlmn(false);
            // The list is never null in this form unless setVersionPackageRules later passes null.
            versionPackageRules = new ArrayList<>();
        }

        /**
         * Returns the live object, not a copy; buildPayload writes through it.
         */
        public CommonRules getCommonRules() {
            return commonRules;
        }

        public String getDeviceCertificate() {
            return deviceCertificate;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getExpiredTime() {
            return expiredTime;
        }

        public String getKeyAttestation() {
            return keyAttestation;
        }

        /**
         * Returns the list itself, so callers can add rules to it directly.
         */
        public ArrayList<VersionPackageRule> getVersionPackageRules() {
            return versionPackageRules;
        }

        /**
         * Replaces the whole object, discarding every field the no-argument constructor copied
         * from info.
         */
        public void setCommonRules(CommonRules commonRules) {
            this.commonRules = commonRules;
        }

        public void setVersionPackageRules(ArrayList<VersionPackageRule> versionPackageRules) {
            this.versionPackageRules = versionPackageRules;
        }

        /**
         * One entry of versionPackageRules, pairing a numeric package type with its Rule.
         */
        @Keep
        public class VersionPackageRule {
            /**
             * Null until setRules is called.
             */
            private Rule rules;
            /**
             * Stays 0 until setVersionPackageType is called.
             */
            private int versionPackageType;

            public Rule getRules() {
                return rules;
            }

            public int getVersionPackageType() {
                return versionPackageType;
            }

            public void setRules(Rule rules) {
                this.rules = rules;
            }

            public void setVersionPackageType(int versionPackageType) {
                this.versionPackageType = versionPackageType;
            }

            /**
             * Per-package details inside a VersionPackageRule; every field starts null and only
             * its setter fills it.
             */
            @Keep
            public class Rule {
                private String iconDpi;

                /**
                 * Stored as given by setAppInfos, with no copy made.
                 */
                private List<ApkRequestRule> appInfos;

                /**
                 * Written under the key FirmWare with that exact mixed case, not firmware.
                 */
                @SerializedName("FirmWare")
                private String firmware;

                /**
                 * A String rather than a boolean, so its JSON value is written as text.
                 */
                private String isCota2;

                private String cotaAppListVersion;

                public List<ApkRequestRule> getAppInfos() {
                    return appInfos;
                }

                public String getCotaAppListVersion() {
                    return cotaAppListVersion;
                }

                public String getFirmware() {
                    return firmware;
                }

                public String getIconDpi() {
                    return iconDpi;
                }

                public String getIsCota2() {
                    return isCota2;
                }

                public void setAppInfos(List<ApkRequestRule> appInfos) {
                    this.appInfos = appInfos;
                }

                public void setCotaAppListVersion(String cotaAppListVersion) {
                    this.cotaAppListVersion = cotaAppListVersion;
                }

                public void setFirmware(String firmware) {
                    this.firmware = firmware;
                }

                public void setIconDpi(String iconDpi) {
                    this.iconDpi = iconDpi;
                }

                public void setIsCota2(String isCota2) {
                    this.isCota2 = isCota2;
                }
            }
        }

        @Keep
        public class CommonRules {
            /**
             * Neither ParamBuilder constructor fills it; only setEnterprise assigns it.
             */
            private String enterprise;

            @SerializedName("saleinfo")
            private String saleInfo;

            @SerializedName("IMSI")
            private String imsi;

            @SerializedName("devicetoken")
            private String deviceToken;

            /**
             * Sent as C_version, filled from info.getcVersion; dVersion below follows the same
             * pattern as D_version.
             */
            @SerializedName("C_version")
            private String cVersion;

            @SerializedName("D_version")
            private String dVersion;

            @SerializedName("ControlFlag")
            private String controlFlag;

            /**
             * Has no setter, so only ParamBuilder's constructor writes it.
             */
            @SerializedName("BoardID")
            private String boardId;

            /**
             * buildPayload fills it from info.getHotaPackageType.
             */
            @SerializedName("PackageType")
            private String packageType;

            /**
             * Sent under the key country and starts as the literal DEFAULT; neither constructor
             * changes it, so only setCountryCode replaces it.
             */
            @SerializedName("country")
            private String countryCode = "DEFAULT";

            @SerializedName("FingerPrint")
            private String fingerPrint;

            @SerializedName("DeviceName")
            private String deviceName;

            @SerializedName("VendorCountry")
            private String vendorCountry;

            @SerializedName("Reserved1")
            private String reserved1;

            @SerializedName("Reserved2")
            private String reserved2;

            @SerializedName("Language")
            private String language;

            @SerializedName("OS")
            private String os;

            @SerializedName("HotaVersion")
            private String hotaVersion;

            @SerializedName("DeviceDisplayVersion")
            private String deviceDisplayVersion;

            @SerializedName("ProductBaseVersion")
            private String productBaseVersion;

            private String deviceId;

            @SerializedName("IMEI")
            private String imei;

            @SerializedName("Magic")
            private String magic;

            private String udid;

            @SerializedName("PLMN")
            private String plmn;

            /**
             * Not filled by either constructor; stays null unless setVendor is called.
             */
            private String vendor;

            /**
             * Like type and vendorExpiredTime below, filled only through its setter.
             */
            @SerializedName("VabGroupVersion")
            private String vabGroupVersion;

            @SerializedName("Type")
            private String type;

            private String vendorExpiredTime;

            /**
             * Key Vergroup with a lower-case g, and Subgroup below likewise; buildPayload fills
             * both from info.
             */
            @SerializedName("Vergroup")
            private String verGroup;

            @SerializedName("Subgroup")
            private String subGroup;

            @SerializedName("Test")
            private String test;

            @SerializedName("vnkey")
            private String vnkey;

            /**
             * Filled by buildPayload from info.getExtraInfo, while extraInfoNew below is filled
             * only by its setter.
             */
            @SerializedName("extra_info")
            private String extraInfo;

            @SerializedName("extra_info_new")
            private String extraInfoNew;

            /**
             * Not filled by either constructor; only setVendorCota assigns it.
             */
            private String vendorCota;

            /**
             * There is no setBoardId, so this reads the value from
             * OucBlUtility.getDeviceVersion(false) or null.
             */
            public String getBoardId() {
                return boardId;
            }

            public String getControlFlag() {
                return controlFlag;
            }

            /**
             * Returns DEFAULT until setCountryCode changes it.
             */
            public String getCountryCode() {
                return countryCode;
            }

            public String getDeviceDisplayVersion() {
                return deviceDisplayVersion;
            }

            /**
             * No setDeviceId exists, so this is null in any CommonRules the no-argument
             * constructor did not fill.
             */
            public String getDeviceId() {
                return deviceId;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public String getDeviceToken() {
                return deviceToken;
            }

            public String getEnterprise() {
                return enterprise;
            }

            public String getExtraInfo() {
                return extraInfo;
            }

            public String getExtraInfoNew() {
                return extraInfoNew;
            }

            public String getFingerPrint() {
                return fingerPrint;
            }

            public String getHotaVersion() {
                return hotaVersion;
            }

            public String getImei() {
                return imei;
            }

            public String getImsi() {
                return imsi;
            }

            public String getLanguage() {
                return language;
            }

            public String getMagic() {
                return magic;
            }

            public String getOs() {
                return os;
            }

            public String getPackageType() {
                return packageType;
            }

            public String getPlmn() {
                return plmn;
            }

            public String getProductBaseVersion() {
                return productBaseVersion;
            }

            public String getReserved1() {
                return reserved1;
            }

            public String getReserved2() {
                return reserved2;
            }

            public String getSaleInfo() {
                return saleInfo;
            }

            public String getSubGroup() {
                return subGroup;
            }

            public String getTest() {
                return test;
            }

            public String getType() {
                return type;
            }

            public String getUdid() {
                return udid;
            }

            public String getVabGroupVersion() {
                return vabGroupVersion;
            }

            public String getVendor() {
                return vendor;
            }

            public String getVendorCota() {
                return vendorCota;
            }

            public String getVendorCountry() {
                return vendorCountry;
            }

            public String getVendorExpiredTime() {
                return vendorExpiredTime;
            }

            public String getVerGroup() {
                return verGroup;
            }

            public String getVnkey() {
                return vnkey;
            }

            public String getcVersion() {
                return cVersion;
            }

            public String getdVersion() {
                return dVersion;
            }

            /**
             * Overwrites the value copied from info.getControlFlag.
             */
            public void setControlFlag(String controlFlag) {
                this.controlFlag = controlFlag;
            }

            /**
             * Replaces DEFAULT; passing null drops the default entirely.
             */
            public void setCountryCode(String countryCode) {
                this.countryCode = countryCode;
            }

            public void setEnterprise(String enterprise) {
                this.enterprise = enterprise;
            }

            public void setExtraInfo(String extraInfo) {
                this.extraInfo = extraInfo;
            }

            public void setExtraInfoNew(String extraInfoNew) {
                this.extraInfoNew = extraInfoNew;
            }

            /**
             * buildPayload calls this with info.getHotaPackageType.
             */
            public void setPackageType(String packageType) {
                this.packageType = packageType;
            }

            /**
             * Overwrites the value the constructor took from OucBlUtility.getPlmn(false).
             */
            public void setPlmn(String plmn) {
                this.plmn = plmn;
            }

            /**
             * Overwrites the value copied from info.getProductBaseVersion.
             */
            public void setProductBaseVersion(String productBaseVersion) {
                this.productBaseVersion = productBaseVersion;
            }

            public void setSaleInfo(String saleInfo) {
                this.saleInfo = saleInfo;
            }

            /**
             * buildPayload calls this with info.getSubGroup, and setVerGroup with
             * info.getVerGroup.
             */
            public void setSubGroup(String subGroup) {
                this.subGroup = subGroup;
            }

            public void setTest(String test) {
                this.test = test;
            }

            public void setType(String type) {
                this.type = type;
            }

            /**
             * Overwrites the value copied from info.getUdid.
             */
            public void setUdid(String udid) {
                this.udid = udid;
            }

            public void setVabGroupVersion(String vabGroupVersion) {
                this.vabGroupVersion = vabGroupVersion;
            }

            public void setVendor(String vendor) {
                this.vendor = vendor;
            }

            public void setVendorCota(String vendorCota) {
                this.vendorCota = vendorCota;
            }

            /**
             * Overwrites the value copied from info.getVendorCountry.
             */
            public void setVendorCountry(String vendorCountry) {
                this.vendorCountry = vendorCountry;
            }

            public void setVendorExpiredTime(String vendorExpiredTime) {
                this.vendorExpiredTime = vendorExpiredTime;
            }

            public void setVerGroup(String verGroup) {
                this.verGroup = verGroup;
            }

            /**
             * Sent under the key vnkey; only this setter fills it.
             */
            public void setVnkey(String vnkey) {
                this.vnkey = vnkey;
            }
        }
    }
}
