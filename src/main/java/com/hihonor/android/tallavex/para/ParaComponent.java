/*
 * A mutable holder for one parameter package. Fields are stored and returned exactly as given,
 * with nothing checked, derived or kept in step. Sizes appear both as ints and as a string. The
 * urls come in plain and dispatch pairs for data and for the package. Any field never set keeps
 * its Java default: null for objects, 0 for ints, false for booleans.
 */
package com.hihonor.android.tallavex.para;

import app.update.blverify.BlVerifyInfo;

/**
 * One parameter package (para component) from the check answer or the parameter table.
 */
public class ParaComponent {
    /**
     * An int id kept apart from the string itemId and versionId. Nothing in this class ties the
     * three together.
     */
    private int id;

    private String itemId;

    private String versionId;

    private String versionNumber;

    private String displayVersionNumber;

    private String fileName;

    private String hash;

    /**
     * As an int it holds at most 2147483647. Negative values are stored unchecked.
     */
    private int byteSize;

    /**
     * A text form of the size that is not parsed or compared with byteSize.
     */
    private String fileSize;

    /**
     * Set independently of byteSize, so nothing here keeps it within the total.
     */
    private int downloadSize;

    /**
     * Its meaning comes from callers. Left unset, it reads 0.
     */
    private int downloadState;

    private String storePath;

    /**
     * The data download address, paired with the dispatch form on the next field.
     */
    private String dataDownloadUrl;

    private String dataDispatchDownloadUrl;

    /**
     * The package address, paired with dispatchUrl. Both, like changelogUrl, are only read here
     * and stay null unless filled some other way.
     */
    private String url;

    private String dispatchUrl;

    private String changelogUrl;

    /**
     * updateMode, updatePriority and conditionType are plain ints that read 0 until set.
     */
    private int updateMode;

    private int updatePriority;

    private int conditionType;

    private String classify;

    /**
     * Compared by callers, not here. Unset, it reads 0.
     */
    private int batteryDownloadThreshold;

    /**
     * maxUnpackTime and maxRemindTime are kept as text and are not parsed into times.
     */
    private String maxUnpackTime;

    private String maxRemindTime;

    private String remindPolicy;

    /**
     * Reads false unless filled some other way.
     */
    private boolean showNotification;

    /**
     * Null until set. The getter returns the stored object itself rather than a copy.
     */
    private BlVerifyInfo blAdditionalInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getDisplayVersionNumber() {
        return displayVersionNumber;
    }

    public void setDisplayVersionNumber(String displayVersionNumber) {
        this.displayVersionNumber = displayVersionNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(int byteSize) {
        this.byteSize = byteSize;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getDataDownloadUrl() {
        return dataDownloadUrl;
    }

    public void setDataDownloadUrl(String dataDownloadUrl) {
        this.dataDownloadUrl = dataDownloadUrl;
    }

    public String getDataDispatchDownloadUrl() {
        return dataDispatchDownloadUrl;
    }

    public void setDataDispatchDownloadUrl(String dataDispatchDownloadUrl) {
        this.dataDispatchDownloadUrl = dataDispatchDownloadUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public String getChangelogUrl() {
        return changelogUrl;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }

    public int getUpdatePriority() {
        return updatePriority;
    }

    public void setUpdatePriority(int updatePriority) {
        this.updatePriority = updatePriority;
    }

    public int getConditionType() {
        return conditionType;
    }

    public void setConditionType(int conditionType) {
        this.conditionType = conditionType;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public int getBatteryDownloadThreshold() {
        return batteryDownloadThreshold;
    }

    public void setBatteryDownloadThreshold(int batteryDownloadThreshold) {
        this.batteryDownloadThreshold = batteryDownloadThreshold;
    }

    public String getMaxUnpackTime() {
        return maxUnpackTime;
    }

    public String getMaxRemindTime() {
        return maxRemindTime;
    }

    public String getRemindPolicy() {
        return remindPolicy;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public BlVerifyInfo getBlAdditionalInfo() {
        return blAdditionalInfo;
    }

    public void setBlAdditionalInfo(BlVerifyInfo blAdditionalInfo) {
        this.blAdditionalInfo = blAdditionalInfo;
    }
}
