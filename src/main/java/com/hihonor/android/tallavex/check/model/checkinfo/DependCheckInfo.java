/*
 * Gathers what an update request needs to know about the device and its state. Device facts are
 * read live on every call, from Build, system properties, the locale and the UDID helper. The
 * firmware version and the enterprise id, expiry and package type are read once, when the object
 * is made. The fields a mode sets start empty and change only through the setters, while checks
 * backed by the config, such as isUndone, read it again each time.
 */
package com.hihonor.android.tallavex.check.model.checkinfo;

import android.os.Build;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.udid.UdidUtils;

import java.util.Locale;

/**
 * What a check depends on: the device facts its request carries, the enterprise state it
 * continues from, and what its mode set (package type, groups, extra info). Made by a check
 * mode, which may change it before the request is built.
 */
public class DependCheckInfo {
    private final BaseCheckMode checkMode;

    /**
     * Read once at construction, so the hota version, the joint version and the base-version
     * fallback all report this value for the life of the object.
     */
    private final String firmwareVersion = TallaVexApplication.getSettings().getFirmwareVersion();

    /**
     * The fields a mode sets start as empty strings, not null, so the getters return "" when the
     * mode sets nothing.
     */
    private String hotaPackageType = "";

    private String subGroup = "";

    private String verGroup = "";

    private String extraInfo = "";

    private boolean isLogOnlyUrl;

    private boolean isNeedRetry;

    /**
     * Snapshots of the config taken at construction; the setters change only this object, never
     * the stored config.
     */
    private String enterpriseId = StringTypeConfigEnum.ENTERPRISE_ID.readValue();

    private String enterpriseExpireTime = StringTypeConfigEnum.ENTERPRISE_EXPIRED_TIME.readValue();

    private int enterpriseFoundPackageType = IntTypeConfigEnum.ENTERPRISE_PACKAGE_TYPE.readValue();

    /**
     * Starts false and changes only through its setter; nothing here derives it from the found
     * time.
     */
    private boolean isEnterpriseFoundOver7Days;

    public DependCheckInfo(BaseCheckMode checkMode) {
        this.checkMode = checkMode;
    }

    public BaseCheckMode getCheckMode() {
        return checkMode;
    }

    public String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getVendorCountry() {
        // An unset system property returns the given default, so these read "" on devices without
        // them.
        return SystemProperties.get("ro.hw.country", "");
    }

    public String getcVersion() {
        return SystemProperties.get("ro.product.CustCVersion", "");
    }

    public String getdVersion() {
        return SystemProperties.get("ro.product.CustDVersion", "");
    }

    public String getReserved1() {
        return "";
    }

    public String getReserved2() {
        return "";
    }

    public String getLanguage() {
        // A BCP 47 tag such as en-US, read on each call so a locale change shows up.
        return Locale.getDefault().toLanguageTag();
    }

    public String getOs() {
        // The release string is prefixed with "Android " and a single space.
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getHotaVersion() {
        return firmwareVersion;
    }

    public String getDeviceJointVersion() {
        return firmwareVersion;
    }

    public String getProductBaseVersion() {
        // Falls back to the firmware version read at construction when the property is unset.
        return SystemProperties.get("ro.product.base_version", firmwareVersion);
    }

    public String getDeviceToken() {
        return "";
    }

    public String getMagic() {
        return SystemProperties.get("ro.build.version.magic", "");
    }

    public String getControlFlag() {
        return "";
    }

    public String getSaleInfo() {
        return "";
    }

    public String getDeviceId() {
        // The device id and the UDID both call the same helper.
        return UdidUtils.getUdid();
    }

    public String getUdid() {
        return UdidUtils.getUdid();
    }

    /**
     * The device ids the request may carry; this build sends none.
     */
    public String getImei() {
        return "";
    }

    public String getImsi() {
        return "";
    }

    public String getKeyAttestation() {
        return "";
    }

    public String getDeviceCertificate() {
        return "";
    }

    public String getHotaPackageType() {
        return hotaPackageType;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public String getVerGroup() {
        return verGroup;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setHotaPackageType(String hotaPackageType) {
        this.hotaPackageType = hotaPackageType;
    }

    public void setSubGroup(String subGroup) {
        this.subGroup = subGroup;
    }

    public void setVerGroup(String verGroup) {
        this.verGroup = verGroup;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setLogOnlyUrlFlag(boolean isLogOnly) {
        this.isLogOnlyUrl = isLogOnly;
    }

    /**
     * Upgrades are off on this device (the update switch of the settings).
     */
    public boolean isUpgradeForbidden() {
        // True when the settings' update switch is off; read on each call.
        return !TallaVexApplication.getSettings().isUpdateEnabled();
    }

    /**
     * The user chose never to take carrier (COTA) updates.
     */
    public boolean isNeverUpdateCota() {
        // A missing key reads as false, meaning COTA updates are allowed.
        return TallaVexApplication.getConfig().getBoolean("cota_never_update", false);
    }

    /**
     * An update found before has not been installed yet.
     */
    public boolean isUndone() {
        return TallaVexApplication.getConfig().getBoolean("upgrade_undone", false);
    }

    /**
     * The carrier's install-deferral policy ("" when it sets none).
     */
    public String getCddPolicyType() {
        return SystemProperties.get("ro.config.cdd_policy_type", "");
    }

    public boolean isNeedRetry() {
        // Only a flag; nothing in this class retries.
        return isNeedRetry;
    }

    public void setNeedRetry(boolean isNeedRetry) {
        this.isNeedRetry = isNeedRetry;
    }

    public String getEnterpriseIdUrl() {
        // Built from the current server URL on each call, with the path appended exactly as
        // written.
        return TallaVexApplication.getSettings().getServerUrl() + "/enterprise/v1/device/id";
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseExpireTime() {
        return enterpriseExpireTime;
    }

    public void setEnterpriseExpireTime(String enterpriseExpireTime) {
        this.enterpriseExpireTime = enterpriseExpireTime;
    }

    public int getEnterpriseFoundPackageType() {
        return enterpriseFoundPackageType;
    }

    public void setEnterpriseFoundPackageType(int packageType) {
        this.enterpriseFoundPackageType = packageType;
    }

    public String getEnterpriseFoundTime() {
        // Unlike the enterprise id and expiry, these values are read from the config on each call,
        // so they reflect changes made after this object was built.
        return StringTypeConfigEnum.ENTERPRISE_FOUND_TIME.readValue();
    }

    public int getEnterpriseIdFailedTimes() {
        return IntTypeConfigEnum.ENTERPRISE_ABNORMAL_CHECK_ID_FAILED_TIMES.readValue();
    }

    public int getEnterpriseStatementVersion() {
        return IntTypeConfigEnum.ENTERPRISE_STATEMENT_VERSION.readValue();
    }

    public boolean isEnterpriseStatementNeedShow() {
        return BooleanTypeConfigEnum.ENTERPRISE_STATEMENT_NEED_SHOW.readValue();
    }

    public boolean isEnterpriseFoundOver7Days() {
        return isEnterpriseFoundOver7Days;
    }

    public void setEnterpriseFoundOver7Days(boolean isOver) {
        this.isEnterpriseFoundOver7Days = isOver;
    }
}
