/*
 * Holds the data for one plugin, from download addresses and hash to install path, step and
 * status, as plain mutable fields. Every getter but one returns its field directly, and every
 * setter overwrites its field without checks. getItemId is the exception: it builds an identifier
 * from packageName and pluginName on each call instead of storing one, so changing either name
 * changes the id. The class does not extend BaseComponent, though it holds several of the same
 * kinds of fields.
 */
package com.hihonor.basedata.bl;

import androidx.annotation.Keep;

import com.hihonor.basedata.bl.response.BlAdditionalInfo;

/**
 * plugin info
 */
@Keep
public class NewVersionPlugin {
    /**
     * The additional-info reference is stored as given and returned unchanged. It is null until
     * setBlAdditionalInfo is called.
     */
    private BlAdditionalInfo blAdditionalInfo;
    /**
     * byteSize, createTime and downloadSize are longs that default to 0. No method relates them to
     * each other or checks their sign.
     */
    private long byteSize;
    private long createTime;
    private long downloadSize;
    private String changelogUrl;
    private String dataDispatchDownloadUrl;
    private String dataDownloadUrl;
    private String dispatchUrl;
    private String fileName;
    private String hash;
    private String highRuleAttr;
    private String lowRuleAttr;
    private String packageName;
    private String packageType;
    private String pluginInstallPath;
    private String pluginName;
    private String pluginVersionCode;
    private String reserveUrl;
    /**
     * startTime and updateCostTime are kept as Strings, not numbers, unlike the long createTime.
     * No parsing happens in this class.
     */
    private String startTime;
    private String storePath;
    private String updateCostTime;
    private String url;
    private String versionId;
    private String waitInstallConditionsSessionId;
    /**
     * downloadType, installStep and status default to 0 and take any int the setters are given.
     */
    private int downloadType;
    private int installStep;
    private int status;

    public BlAdditionalInfo getBlAdditionalInfo() {
        return blAdditionalInfo;
    }

    public long getByteSize() {
        return byteSize;
    }

    public String getChangelogUrl() {
        return changelogUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDataDispatchDownloadUrl() {
        return dataDispatchDownloadUrl;
    }

    public String getDataDownloadUrl() {
        return dataDownloadUrl;
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHash() {
        return hash;
    }

    public String getHighRuleAttr() {
        return highRuleAttr;
    }

    public int getInstallStep() {
        return installStep;
    }

    /**
     * Builds the id on every call by joining packageName and pluginName with an underscore. For
     * example, packageName "com.a" and pluginName "p1" give "com.a_p1". Java string concatenation
     * turns a null into the text "null", so an unset name yields, for example, "com.a_null" rather
     * than null or an exception. Two different pairs can give the same id when a name itself holds
     * an underscore: "a_b" with "c" and "a" with "b_c" both give "a_b_c".
     */
    public String getItemId() {
        return packageName + "_" + pluginName;
    }

    public String getLowRuleAttr() {
        return lowRuleAttr;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getPluginInstallPath() {
        return pluginInstallPath;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getReserveUrl() {
        return reserveUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getStorePath() {
        return storePath;
    }

    public String getUpdateCostTime() {
        return updateCostTime;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getWaitInstallConditionsSessionId() {
        return waitInstallConditionsSessionId;
    }

    public void setBlAdditionalInfo(BlAdditionalInfo blAdditionalInfo) {
        this.blAdditionalInfo = blAdditionalInfo;
    }

    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }

    public void setChangelogUrl(String changelogUrl) {
        this.changelogUrl = changelogUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDataDispatchDownloadUrl(String dataDispatchDownloadUrl) {
        this.dataDispatchDownloadUrl = dataDispatchDownloadUrl;
    }

    public void setDataDownloadUrl(String dataDownloadUrl) {
        this.dataDownloadUrl = dataDownloadUrl;
    }

    public void setDispatchUrl(String dispatchUrl) {
        this.dispatchUrl = dispatchUrl;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setHighRuleAttr(String highRuleAttr) {
        this.highRuleAttr = highRuleAttr;
    }

    public void setInstallStep(int installStep) {
        this.installStep = installStep;
    }

    public void setLowRuleAttr(String lowRuleAttr) {
        this.lowRuleAttr = lowRuleAttr;
    }

    /**
     * Changing packageName here also changes what getItemId returns afterwards, since the id is
     * not cached.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setPluginInstallPath(String pluginInstallPath) {
        this.pluginInstallPath = pluginInstallPath;
    }

    /**
     * Likewise, setting pluginName alters the id that getItemId builds on its next call.
     */
    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginVersionCode(String pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
    }

    public void setReserveUrl(String reserveUrl) {
        this.reserveUrl = reserveUrl;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public void setUpdateCostTime(String updateCostTime) {
        this.updateCostTime = updateCostTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setWaitInstallConditionsSessionId(String waitInstallConditionsSessionId) {
        this.waitInstallConditionsSessionId = waitInstallConditionsSessionId;
    }
}
