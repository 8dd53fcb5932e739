/*
 * Carries the common rule parameters of an update-check request as a plain bean with one getter or
 * setter per field and no logic of its own. Gson maps each field to a JSON key through
 * @SerializedName, so the Java field name and the wire key can differ, as with boardId sent as
 * boardID. UpdateRequestFactory.createClientInfo fills most fields from device and configuration
 * helpers. buildUpdateRequestJson then sets updateType and, in its region-phone branch,
 * customType, and attaches the object to UpdateCheckRequest as commonRules. Fields left unset keep
 * Java defaults: null for strings, 0 for ints, false for booleans.
 */
package app.update.check;

import com.google.gson.annotations.SerializedName;

/**
 * 升级SDK依赖的信息
 */
public class ClientInfo {
    /**
     * 升级查询动作
     */
    @SerializedName(value = "updateAction")
    private String updateAction;
    /**
     * 升级方式类型
     */
    @SerializedName(value = "updateType")
    private int updateType;
    /**
     * 客户端类型：tallavex
     */
    @SerializedName(value = "clientType")
    private String clientType;
    /**
     * 升级应用的版本
     */
    @SerializedName(value = "clientVersion")
    private String clientVersion;
    /**
     * D版本号
     */
    @SerializedName(value = "dVersion")
    private String dVersion;
    /**
     * 设备型号
     */
    @SerializedName(value = "devModel")
    private String devModel;
    /**
     * 设备指纹
     */
    @SerializedName(value = "fingerPrint")
    private String fingerPrint;
    /**
     * 客户端当前语言
     */
    @SerializedName(value = "language")
    private String language;
    /**
     * 终端操作系统
     */
    @SerializedName(value = "os")
    private String os;
    /**
     * sub_group
     */
    @SerializedName(value = "subGroup")
    private String subGroup;
    /**
     * ver_group
     */
    @SerializedName(value = "verGroup")
    private String verGroup;
    /**
     * Filled by the factory from VendorCota.getCardIds() and sent under the key vnKey.
     */
    @SerializedName(value = "vnKey")
    private String vnKey;
    /**
     * 手机销售信息
     */
    @SerializedName(value = "saleInfo")
    private String saleInfo;
    /**
     * 厂商国家信息
     */
    @SerializedName(value = "vendorCountry")
    private String vendorCountry;
    /**
     * 单板ID
     */
    @SerializedName(value = "boardID")
    private String boardId;
    /**
     * 软件平台
     */
    @SerializedName(value = "softwarePlatform")
    private String softwarePlatform;
    /**
     * 终端使用信息
     */
    @SerializedName(value = "usageInfo")
    private String usageInfo;
    /**
     * PLMN信息
     */
    @SerializedName(value = "plmn")
    private String plmn;
    /**
     * 设备类型
     */
    @SerializedName(value = "deviceType")
    private String deviceType;
    /**
     * 查询方式
     */
    @SerializedName(value = "checkMode")
    private String checkMode;
    /**
     * 校验信息，JSON格式
     */
    @SerializedName(value = "verifyInfo")
    private String verifyInfo;
    /**
     * 升级客户化特性，如RP
     */
    @SerializedName(value = "customType")
    private String customType;
    /**
     * 仅记录日志标志
     */
    @SerializedName(value = "logOnly")
    private boolean logOnly;
    /**
     * MDM信息
     */
    @SerializedName(value = "mdmInfo")
    private String mdmInfo;
    /**
     * hota基础版本号
     */
    @SerializedName(value = "hotaBlVersion")
    private String hotaBlVersion;

    /**
     * 平台版本号
     */
    @SerializedName(value = "platformVersion")
    private String platformVersion;
    /**
     * 网络类型
     */
    @SerializedName(value = "networkType")
    private int networkType;
    @SerializedName(value = "gmsVersion")
    private String gmsVersion;
    /**
     * Holds Build.VERSION.MAGIC_SDK_INT, which createClientInfo turns into a decimal string, so
     * this key carries a JSON string, not a number.
     */
    @SerializedName(value = "magicSdkVersion")
    private String magicSdkVersion;
    /**
     * Holds android.os.Build.VERSION.SDK_INT converted with String.valueOf, so for example 33 is
     * sent as the string "33".
     */
    @SerializedName(value = "androidSdkVersion")
    private String androidSdkVersion;

    public String getVerGroup() {
        return verGroup;
    }

    public String getVerifyInfo() {
        return verifyInfo;
    }

    public String getVnKey() {
        return vnKey;
    }

    /**
     * The accessor is named getDVersion while the JSON key stays dVersion, because Gson reads the
     * field and its annotation, not the accessor names.
     */
    public String getDVersion() {
        return this.dVersion;
    }

    /**
     * createClientInfo passes false to the setter, so a request built by the factory serializes
     * logOnly as false.
     */
    public boolean isLogOnly() {
        return this.logOnly;
    }

    public void setAndroidSdkVersion(String str) {
        this.androidSdkVersion = str;
    }

    /**
     * Stores what ConfigUtils.getBoardId(true) returns in the factory; the JSON key is boardID
     * with a capital ID, although the field is boardId.
     */
    public void setBoardId(String str) {
        this.boardId = str;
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

    /**
     * Only the region-phone branch of buildUpdateRequestJson sets this, to RP, and only when COTA
     * is not enabled; otherwise it remains null.
     */
    public void setCustomType(String str) {
        this.customType = str;
    }

    public void setDevModel(String str) {
        this.devModel = str;
    }

    /**
     * The factory passes name() of the DeviceUtils device type enum, so the value is the enum
     * constant's name as text.
     */
    public void setDeviceType(String str) {
        this.deviceType = str;
    }

    public void setFingerPrint(String str) {
        this.fingerPrint = str;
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

    public void setLogOnly(boolean z) {
        this.logOnly = z;
    }

    public void setMagicSdkVersion(String str) {
        this.magicSdkVersion = str;
    }

    /**
     * createClientInfo calls this only when ConfigUtils.isChineseMainland() is true; in other
     * regions mdmInfo stays null.
     */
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

    public void setPlmn(String str) {
        this.plmn = str;
    }

    public void setSaleInfo(String str) {
        this.saleInfo = str;
    }

    public void setSoftwarePlatform(String str) {
        this.softwarePlatform = str;
    }

    public String getAndroidSdkVersion() {
        return this.androidSdkVersion;
    }

    public void setSubGroup(String str) {
        this.subGroup = str;
    }

    public String getBoardId() {
        return this.boardId;
    }

    public void setUpdateAction(String str) {
        this.updateAction = str;
    }

    public String getCheckMode() {
        return this.checkMode;
    }

    /**
     * Set in buildUpdateRequestJson after createClientInfo returns, because the update type
     * arrives as a separate argument; the request already holds this same instance, so the value
     * still reaches the JSON.
     */
    public void setUpdateType(int i) {
        this.updateType = i;
    }

    /**
     * Writes the upgradeTime field declared further down the class; field order in the source has
     * no effect on access here, and the factory does not call this setter.
     */
    public void setUpgradeTime(long j) {
        this.upgradeTime = j;
    }

    public void setUsageInfo(String str) {
        this.usageInfo = str;
    }

    /**
     * The factory passes an empty string when ConfigUtils.getCustomKeyOptional() is empty, so a
     * factory-built request does not carry null here.
     */
    public void setVendorCountry(String str) {
        this.vendorCountry = str;
    }

    public void setVerGroup(String str) {
        this.verGroup = str;
    }

    /**
     * Receives the UpgradeSwitches object already converted to JSON text, so the request carries
     * that document nested as an escaped string rather than as a JSON object.
     */
    public void setVerifyInfo(String str) {
        this.verifyInfo = str;
    }

    public void setVnKey(String str) {
        this.vnKey = str;
    }

    public void setDVersion(String str) {
        this.dVersion = str;
    }

    public String getClientType() {
        return this.clientType;
    }

    public String getClientVersion() {
        return this.clientVersion;
    }

    public String getCustomType() {
        return this.customType;
    }

    public String getDevModel() {
        return this.devModel;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public String getFingerPrint() {
        return this.fingerPrint;
    }

    public String getGmsVersion() {
        return this.gmsVersion;
    }

    public String getHotaBlVersion() {
        return this.hotaBlVersion;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getMagicSdkVersion() {
        return this.magicSdkVersion;
    }

    public String getMdmInfo() {
        return this.mdmInfo;
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public String getOs() {
        return this.os;
    }

    public String getPlatformVersion() {
        return this.platformVersion;
    }

    public String getPlmn() {
        return this.plmn;
    }

    public String getSaleInfo() {
        return this.saleInfo;
    }

    public String getSoftwarePlatform() {
        return this.softwarePlatform;
    }

    public String getSubGroup() {
        return this.subGroup;
    }

    public String getUpdateAction() {
        return this.updateAction;
    }

    public int getUpdateType() {
        return this.updateType;
    }

    /**
     * 升级时间
     */
    @SerializedName(value = "upgradeTime")
    private long upgradeTime;

    public long getUpgradeTime() {
        return this.upgradeTime;
    }

    public String getUsageInfo() {
        return this.usageInfo;
    }

    public String getVendorCountry() {
        return this.vendorCountry;
    }
}
