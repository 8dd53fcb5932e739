/*
 * Holds the fields for one firmware version as a mutable bean: source URLs, integrity values,
 * local paths, display text, and status and retry counters. Getters and setters store and return
 * values without checks, and no method depends on another being called first. The only derived
 * value is isRunning, which reads status alone.
 */
package com.hihonor.accessory.provider.model;

public class FirmwareFile {
    /**
     * Every String field here starts as an empty string, so a new instance never returns null from
     * a String getter; calling a setter with null removes that guarantee for that field.
     */
    private String fileName = "";

    private String downloadUrl = "";

    private String version = "";

    /**
     * A long, so file sizes beyond the int range fit.
     */
    private long fileSize;

    private String checksum = "";

    private String releaseNote = "";

    /**
     * Defaults to 0, which isRunning treats as not running; only setStatus changes it.
     */
    private int status;

    private String description = "";

    private String md5 = "";

    private String channel = "";

    private String filePath = "";

    private String language = "";

    private String region = "";

    /**
     * Starts at -1 rather than 0, so a new instance reports -1 until setErrorCode is called; code
     * that checks for 0 must not assume a fresh object holds it.
     */
    private int errorCode = -1;

    private String localPath = "";

    private String signature = "";

    /**
     * Priority and order are plain ints that default to 0; this class never compares or sorts by
     * them.
     */
    private int priority;

    private int order;

    private String mirrorUrl = "";

    private String productName = "";

    private String model = "";

    /**
     * Starts at 0 and changes only through setRetryCount; nothing here increments it or caps it.
     */
    private int retryCount;

    /**
     * Stays 0 until setLastCheckTime is called; no clock is read here.
     */
    private long lastCheckTime;

    /**
     * The flags selected and forced default to false, and their getters use the get prefix rather
     * than is.
     */
    private boolean selected;

    private String displayName = "";

    private String tipText = "";

    private boolean forced;

    private String extraInfo = "";

    private String sourceTag = "";

    /**
     * Feature text of the version (column fw_feature).
     */
    private String feature = "";

    public int getRetryCount() {
        return retryCount;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getForced() {
        return forced;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getFeature() {
        return feature;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setMirrorUrl(String mirrorUrl) {
        this.mirrorUrl = mirrorUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public String getTipText() {
        return tipText;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getChannel() {
        return channel;
    }

    public String getMd5() {
        return md5;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public int getPriority() {
        return priority;
    }

    public String getRegion() {
        return region;
    }

    public String getMirrorUrl() {
        return mirrorUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getModel() {
        return model;
    }

    public String getLanguage() {
        return language;
    }

    public int getOrder() {
        return order;
    }

    public String getVersion() {
        return version;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Whether a download or an install of this version is running (fw_state 50, 170 or 185).
     */
    public boolean isRunning() {
        // Matches exactly three status values, and any other value gives false, including the
        // default 0. For example, after setStatus(170) it returns true, and after setStatus(171)
        // it returns false.
        return status == 50 || status == 170 || status == 185;
    }
}
