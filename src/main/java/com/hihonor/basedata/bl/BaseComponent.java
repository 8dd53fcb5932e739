/*
 * Holds one component's descriptive and download data as plain mutable fields. Each field has a
 * matching getter and setter, with no checks or logic. NewVersionComponent extends this class, so
 * every field here is also part of that class. The @Keep annotation asks the Android code shrinker
 * to keep the class and its members intact. Instances are not synchronized, so a caller that
 * shares one across threads must order its own access.
 */
package com.hihonor.basedata.bl;

import androidx.annotation.Keep;

import com.hihonor.basedata.bl.response.BlAdditionalInfo;

/**
 * base component info
 */
@Keep
public class BaseComponent {
    /**
     * Starts at 0 and is stored as a long, so sizes beyond the int range fit. setByteSize accepts
     * any value, including negatives, without checks.
     */
    private long byteSize = 0;
    private String changelogUrl;
    private String displayVersionNumber;
    private String dispatchUrl;
    /**
     * The explicit null initializers on fileName, hash and remindPolicy match Java's default.
     * These and the other unset String fields read as null until a setter runs, so callers must
     * allow for null.
     */
    private String fileName = null;
    private String hash = null;
    private String remindPolicy = null;
    private String reserveUrl;
    private String url;
    private String versionId;
    private String versionNumber;
    private String type;
    private String subType;
    private String showNotification;
    private String classify;
    private String packageClassify;
    private String branch;
    /**
     * The int settings from here on default to 0 when never set. Their setters store whatever
     * value is passed, and this class enforces no range or meaning on them.
     */
    private int autoUpdateType;
    private int batteryThreshold;
    /**
     * dialogSwitch is spelled out as 0, the same value Java would give it, so getDialogSwitch
     * returns 0 on a fresh instance.
     */
    private int dialogSwitch = 0;
    private int temperatureThreshold;
    private int versionPackageType;
    /**
     * Holds the additional-info reference as given, and the getter hands back that same reference.
     * Changes made through it are therefore seen by every holder. It is null until
     * setBlAdditionalInfo is called.
     */
    private BlAdditionalInfo blAdditionalInfo;

    public long getByteSize() {
        return byteSize;
    }

    public String getChangelogUrl() {
        return changelogUrl;
    }

    public String getClassify() {
        return classify;
    }

    public String getBranch() {
        return branch;
    }

    public String getDisplayVersionNumber() {
        return displayVersionNumber;
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHash() {
        return hash;
    }

    public String getPackageClassify() {
        return packageClassify;
    }

    public String getSubType() {
        return subType;
    }

    public String getRemindPolicy() {
        return remindPolicy;
    }

    public String getReserveUrl() {
        return reserveUrl;
    }

    public String getShowNotification() {
        return showNotification;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getAutoUpdateType() {
        return autoUpdateType;
    }

    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    public int getDialogSwitch() {
        return dialogSwitch;
    }

    public int getTemperatureThreshold() {
        return temperatureThreshold;
    }

    public int getVersionPackageType() {
        return versionPackageType;
    }

    public BlAdditionalInfo getBlAdditionalInfo() {
        return blAdditionalInfo;
    }

    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }

    public void setChangelogUrl(String changelogUrl) {
        this.changelogUrl = changelogUrl;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setBlAdditionalInfo(BlAdditionalInfo blAdditionalInfo) {
        this.blAdditionalInfo = blAdditionalInfo;
    }

    public void setDispatchUrl(String dispatchUrl) {
        this.dispatchUrl = dispatchUrl;
    }

    public void setDisplayVersionNumber(String displayVersionNumber) {
        this.displayVersionNumber = displayVersionNumber;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setPackageClassify(String packageClassify) {
        this.packageClassify = packageClassify;
    }

    public void setRemindPolicy(String remindPolicy) {
        this.remindPolicy = remindPolicy;
    }

    public void setReserveUrl(String reserveUrl) {
        this.reserveUrl = reserveUrl;
    }

    public void setShowNotification(String showNotification) {
        this.showNotification = showNotification;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setAutoUpdateType(int autoUpdateType) {
        this.autoUpdateType = autoUpdateType;
    }

    public void setBatteryThreshold(int batteryThreshold) {
        this.batteryThreshold = batteryThreshold;
    }

    public void setDialogSwitch(int dialogSwitch) {
        this.dialogSwitch = dialogSwitch;
    }

    public void setTemperatureThreshold(int temperatureThreshold) {
        this.temperatureThreshold = temperatureThreshold;
    }

    public void setVersionPackageType(int versionPackageType) {
        this.versionPackageType = versionPackageType;
    }
}
