/*
 * Carries per-version download and install data for one entry in MultiResourceComponent's list.
 * The data is held as plain mutable fields, each with a getter and a setter. No method computes or
 * checks anything; every accessor reads or writes one field directly.
 */
package com.hihonor.basedata.bl;

import androidx.annotation.Keep;

/**
 * multi version component info
 */
@Keep
public class MultiVersionComponent {
    /**
     * The three long fields default to 0 and can hold values beyond the int range. The setters
     * accept any long, negatives included.
     */
    private long byteSize;
    private long downloadSize;
    private long installSpace;
    /**
     * The int fields id, installStep, status and versionPackageType start at 0 until set. Nothing
     * here limits the values they may take.
     */
    private int id;
    private int installStep;
    private int status;
    private int versionPackageType;
    /**
     * Every String field is null on a fresh instance. Callers reading a URL, path or hash must
     * allow for null until the matching setter runs.
     */
    private String dataDownloadDispatchUrl;
    private String dataDownloadUrl;
    private String fileName;
    private String hash;
    private String installTempPath;
    /**
     * itemId here is a stored field set by setItemId. NewVersionPlugin instead builds its id from
     * two other fields.
     */
    private String itemId;
    private String storePath;
    private String versionId;
    private String versionNumber;

    public long getByteSize() {
        return byteSize;
    }

    public String getDataDownloadUrl() {
        return dataDownloadUrl;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHash() {
        return hash;
    }

    public int getId() {
        return id;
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

    public String getInstallTempPath() {
        return installTempPath;
    }

    /**
     * Replaces installTempPath outright, null included, and getInstallTempPath returns exactly
     * what was last set here.
     */
    public void setInstallTempPath(String installTempPath) {
        this.installTempPath = installTempPath;
    }

    public String getStorePath() {
        return storePath;
    }

    public int getVersionPackageType() {
        return versionPackageType;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }

    public void setDataDownloadDispatchUrl(String dataDownloadDispatchUrl) {
        this.dataDownloadDispatchUrl = dataDownloadDispatchUrl;
    }

    public void setDataDownloadUrl(String dataDownloadUrl) {
        this.dataDownloadUrl = dataDownloadUrl;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setVersionPackageType(int versionPackageType) {
        this.versionPackageType = versionPackageType;
    }
}
