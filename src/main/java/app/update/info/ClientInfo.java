/*
 * Describes the client device, its settings and its timing for an upgrade check, and is nested in
 * UpgradeCheckResult under the key commonRules. Gson writes every field under its @SerializedName
 * key. The seven public booleans have no accessors and are assigned directly, while the private
 * fields go through getters and setters. Primitive fields always appear in the JSON, as false or 0
 * when never set; unset strings are null and are omitted under Gson's default settings.
 */
package app.update.info;

import com.google.gson.annotations.SerializedName;

/**
 * Client device information for update upgrade check request.
 */
public class ClientInfo {
    /**
     * Public and without accessors, unlike the fields below; it is set by direct assignment and
     * written as false when untouched.
     */
    @SerializedName("autoUpdateSwitch")
    public boolean autoUpdateSwitch;

    @SerializedName("hotaAutoDownload")
    public boolean hotaAutoDownload;

    @SerializedName("paraAutoDownload")
    public boolean paraAutoDownload;

    @SerializedName("resAutoDownload")
    public boolean resAutoDownload;

    @SerializedName("nightUpdate")
    public boolean nightUpdate;

    @SerializedName("thirdAppCheck")
    public boolean thirdAppCheck;

    @SerializedName("reductionRemindStrategy")
    public boolean reductionRemindStrategy;

    @SerializedName("saleInfo")
    private String saleInfo;

    @SerializedName("softwarePlatform")
    private String softwarePlatform;

    /**
     * The key uses an upper-case ID, so the JSON name is exactly boardID.
     */
    @SerializedName("boardID")
    private String boardID;

    @SerializedName("language")
    private String language;

    @SerializedName("vendorCountry")
    private String vendorCountry;

    @SerializedName("checkMode")
    private String checkMode;

    /**
     * The time values in this class are longs, and their unit is whatever the caller stores, since
     * nothing here converts them.
     */
    @SerializedName("upgradeTime")
    private long upgradeTime;

    @SerializedName("fingerPrint")
    private String fingerPrint;

    /**
     * An int, so an unset value goes out as 0 instead of being omitted, and the receiver cannot
     * tell "not set" from zero.
     */
    @SerializedName("extendCapability")
    private int extendCapability;

    @SerializedName("updateType")
    private int updateType;

    /**
     * verGroup and subGroup are independent strings; nothing here requires both to be set.
     */
    @SerializedName("verGroup")
    private String verGroup;

    @SerializedName("subGroup")
    private String subGroup;

    /**
     * Gson uses the annotation, so the key stays cVersion even though the accessors are named
     * getCVersion and setCVersion.
     */
    @SerializedName("cVersion")
    private String cVersion;

    /**
     * Named the same way as cVersion, under the key dVersion.
     */
    @SerializedName("dVersion")
    private String dVersion;

    @SerializedName("vnKey")
    private String vnKey;

    @SerializedName("updateAction")
    private String updateAction;

    @SerializedName("verifyInfo")
    private String verifyInfo;

    @SerializedName("os")
    private String os;

    /**
     * firstCheckTime and currentTime are set independently, and nothing here keeps firstCheckTime
     * at or before currentTime.
     */
    @SerializedName("firstCheckTime")
    private long firstCheckTime;

    @SerializedName("currentTime")
    private long currentTime;

    @SerializedName("mdmInfo")
    private String mdmInfo;

    @SerializedName("hotaBlVersion")
    private String hotaBlVersion;

    @SerializedName("clientType")
    private String clientType;

    @SerializedName("clientVersion")
    private String clientVersion;

    /**
     * Stored as given, with no length or digit check.
     */
    @SerializedName("plmn")
    private String plmn;

    @SerializedName("deviceType")
    private String deviceType;

    /**
     * Stored as an int code, which is 0 when unset.
     */
    @SerializedName("networkType")
    private int networkType;

    @SerializedName("customType")
    private String customType;

    @SerializedName("devModel")
    private String devModel;

    @SerializedName("usageInfo")
    private String usageInfo;

    @SerializedName("gmsVersion")
    private String gmsVersion;

    @SerializedName("platformVersion")
    private String platformVersion;

    /**
     * Private, unlike the other booleans, and read through isLogOnly; it defaults to false and is
     * always serialized.
     */
    @SerializedName("logOnly")
    private boolean logOnly;

    /**
     * The getters return the stored value without copying it or substituting a default, so a
     * string that was never set comes back null.
     */
    public String getVendorCountry() {
        return vendorCountry;
    }

    public String getVerGroup() {
        return verGroup;
    }

    public String getVerifyInfo() {
        return verifyInfo;
    }

    public String getVnKey() {
        return vnKey;
    }

    public String getCVersion() {
        return cVersion;
    }

    public String getDVersion() {
        return dVersion;
    }

    public boolean isLogOnly() {
        return logOnly;
    }

    /**
     * The setters store the argument as given, with no null or format check; passing null omits
     * the key from the JSON.
     */
    public void setBoardID(String str) {
        this.boardID = str;
    }

    public void setCheckMode(String str) {
        this.checkMode = str;
    }

    public void setClientType(String str) {
        this.clientType = str;
    }

    public void setClientVersion(String str) {
        this.clientVersion = str;
    }

    public void setCurrentTime(long j) {
        this.currentTime = j;
    }

    public void setCustomType(String str) {
        this.customType = str;
    }

    public void setDevModel(String str) {
        this.devModel = str;
    }

    public void setDeviceType(String str) {
        this.deviceType = str;
    }

    public void setExtendCapability(int i) {
        this.extendCapability = i;
    }

    public void setFingerPrint(String str) {
        this.fingerPrint = str;
    }

    public void setFirstCheckTime(long j) {
        this.firstCheckTime = j;
    }

    public void setGmsVersion(String str) {
        this.gmsVersion = str;
    }

    public void setHotaBlVersion(String str) {
        this.hotaBlVersion = str;
    }

    public void setLanguage(String str) {
        this.language = str;
    }

    /**
     * The only boolean setter; the public booleans above are set by assignment instead.
     */
    public void setLogOnly(boolean z) {
        this.logOnly = z;
    }

    public void setMdmInfo(String str) {
        this.mdmInfo = str;
    }

    public void setNetworkType(int i) {
        this.networkType = i;
    }

    public void setOs(String str) {
        this.os = str;
    }

    public void setPlatformVersion(String str) {
        this.platformVersion = str;
    }

    public String getBoardID() {
        return boardID;
    }

    public void setPlmn(String str) {
        this.plmn = str;
    }

    public String getCheckMode() {
        return checkMode;
    }

    public void setSaleInfo(String str) {
        this.saleInfo = str;
    }

    public String getClientType() {
        return clientType;
    }

    public void setSoftwarePlatform(String str) {
        this.softwarePlatform = str;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setSubGroup(String str) {
        this.subGroup = str;
    }

    /**
     * Returns 0 if setCurrentTime was never called.
     */
    public long getCurrentTime() {
        return this.currentTime;
    }

    public void setUpdateAction(String str) {
        this.updateAction = str;
    }

    public String getCustomType() {
        return this.customType;
    }

    public void setUpdateType(int i) {
        this.updateType = i;
    }

    public String getDevModel() {
        return this.devModel;
    }

    public void setUpgradeTime(long j) {
        this.upgradeTime = j;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setUsageInfo(String str) {
        this.usageInfo = str;
    }

    public int getExtendCapability() {
        return extendCapability;
    }

    public void setVendorCountry(String str) {
        this.vendorCountry = str;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setVerGroup(String str) {
        this.verGroup = str;
    }

    public long getFirstCheckTime() {
        return firstCheckTime;
    }

    public void setVerifyInfo(String str) {
        this.verifyInfo = str;
    }

    public String getGmsVersion() {
        return gmsVersion;
    }

    public void setVnKey(String str) {
        this.vnKey = str;
    }

    public String getHotaBlVersion() {
        return hotaBlVersion;
    }

    /**
     * Sets the value serialized under cVersion; the capital C in the method name has no effect on
     * the JSON key.
     */
    public void setCVersion(String str) {
        this.cVersion = str;
    }

    public String getLanguage() {
        return language;
    }

    public void setDVersion(String str) {
        this.dVersion = str;
    }

    public String getMdmInfo() {
        return mdmInfo;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getOs() {
        return os;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getPlmn() {
        return plmn;
    }

    public String getSaleInfo() {
        return saleInfo;
    }

    public String getSoftwarePlatform() {
        return softwarePlatform;
    }

    public String getSubGroup() {
        return subGroup;
    }

    public String getUpdateAction() {
        return updateAction;
    }

    /**
     * Returns 0 when setUpdateType was never called, the same as an explicit 0.
     */
    public int getUpdateType() {
        return updateType;
    }

    public long getUpgradeTime() {
        return upgradeTime;
    }

    public String getUsageInfo() {
        return usageInfo;
    }
}
