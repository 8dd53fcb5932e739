/*
 * Extends BaseComponent with download, install and retry data for a new version, so one object
 * carries both the inherited fields and the ones declared here. Like its parent it is a plain
 * holder: each getter returns its field and each setter overwrites it, with no checks or derived
 * values. MultiResourceComponent holds one instance next to its list of MultiVersionComponent
 * entries.
 */
package com.hihonor.basedata.bl;

import androidx.annotation.Keep;

/**
 * newVersion component info
 */
@Keep
public class NewVersionComponent extends BaseComponent {
    private static final int DEFAULT_TYPE = -1;

    /**
     * These fields are private to this class, and none shares a name with a BaseComponent field,
     * so nothing in the parent is hidden. Inherited values are reached through the parent's
     * accessors.
     */
    private long installSpace;
    /**
     * downloadSize starts at 0 and, like installSpace, is a long. The setter stores any value
     * without comparing it to the inherited byteSize.
     */
    private long downloadSize = 0;
    private String apkPackageName;
    private String callProcessName;
    private String cfgDir;
    private String compatibleVersion;
    private String currentVersion;
    /**
     * The explicit null on dataDownloadUrl, fileSize, itemId and storePath is Java's default
     * anyway. Like every other String field here, these read as null until set.
     */
    private String dataDownloadUrl = null;
    private String dataDownloadDispatchUrl;
    /**
     * fileSize is a String, kept separate from the inherited numeric byteSize. No method converts
     * between the two or keeps them in step.
     */
    private String fileSize = null;
    private String installLocation;
    private String installTempFilePath;
    private String itemId = null;
    private String localVersionId;
    private String presetDir;
    private String storePath = null;
    /**
     * The retry counts, timeout, step, status and needRestart are ints that read 0 until set. The
     * class enforces no range, so negative values are stored as given.
     */
    private int downloadRetryCount;
    private int installRetryCount;
    private int installStep;
    private int installTimeOut;
    private int needRestart;
    private int status;
    /**
     * updateMode is written as 0, the same as the default, so getUpdateMode returns 0 on a fresh
     * instance.
     */
    private int updateMode = 0;

    public String getApkPackageName() {
        return apkPackageName;
    }

    public String getCallProcessName() {
        return callProcessName;
    }

    public String getCfgDir() {
        return cfgDir;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getDataDownloadUrl() {
        return dataDownloadUrl;
    }

    public int getDownloadRetryCount() {
        return downloadRetryCount;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public int getInstallRetryCount() {
        return installRetryCount;
    }

    public long getInstallSpace() {
        return installSpace;
    }

    public int getInstallStep() {
        return installStep;
    }

    public String getDataDownloadDispatchUrl() {
        return dataDownloadDispatchUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getItemId() {
        return itemId;
    }

    public String getInstallTempFilePath() {
        return installTempFilePath;
    }

    public int getInstallTimeOut() {
        return installTimeOut;
    }

    public int getNeedRestart() {
        return needRestart;
    }

    public String getLocalVersionId() {
        return localVersionId;
    }

    public String getStorePath() {
        return storePath;
    }

    public String getPresetDir() {
        return presetDir;
    }

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public void setCallProcessName(String callProcessName) {
        this.callProcessName = callProcessName;
    }

    public void setCfgDir(String cfgDir) {
        this.cfgDir = cfgDir;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setDataDownloadDispatchUrl(String dataDownloadDispatchUrl) {
        this.dataDownloadDispatchUrl = dataDownloadDispatchUrl;
    }

    public void setDataDownloadUrl(String dataDownloadUrl) {
        this.dataDownloadUrl = dataDownloadUrl;
    }

    public void setDownloadRetryCount(int downloadRetryCount) {
        this.downloadRetryCount = downloadRetryCount;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    public void setInstallRetryCount(int installRetryCount) {
        this.installRetryCount = installRetryCount;
    }

    public void setInstallSpace(long installSpace) {
        this.installSpace = installSpace;
    }

    public void setInstallStep(int installStep) {
        this.installStep = installStep;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setInstallTempFilePath(String installTempFilePath) {
        this.installTempFilePath = installTempFilePath;
    }

    public void setInstallTimeOut(int installTimeOut) {
        this.installTimeOut = installTimeOut;
    }

    public void setLocalVersionId(String localVersionId) {
        this.localVersionId = localVersionId;
    }

    public void setNeedRestart(int needRestart) {
        this.needRestart = needRestart;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public void setPresetDir(String presetDir) {
        this.presetDir = presetDir;
    }

    public void setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
    }
}
