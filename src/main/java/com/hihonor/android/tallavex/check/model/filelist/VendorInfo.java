/*
 * Serializable holder for one vendor entry: a size, names, a sub-path, a log file name and a
 * related id, stored and returned without checks.
 */
package com.hihonor.android.tallavex.check.model.filelist;

import java.io.Serializable;

public class VendorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_NUM = -1;

    private long precutSize;

    private String name;

    private String subPath;

    /**
     * Starts at DEFAULT_NUM (-1) instead of Java's default 0. This class has no setter for it, so
     * getRelatedId returns -1 unless deserialization restores another value.
     */
    private int relatedId = DEFAULT_NUM;

    private String logFile;

    private String fileName;

    public String getLogFile() {
        return logFile;
    }

    public String getName() {
        return name;
    }

    public long getPrecutSize() {
        return precutSize;
    }

    public int getRelatedId() {
        return relatedId;
    }

    public String getSubPath() {
        return subPath;
    }

    /**
     * Reads the fileName field; the accessor pair is named
     * getVendorInfoFileName/setVendorInfoFileName rather than after the field.
     */
    public String getVendorInfoFileName() {
        return fileName;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrecutSize(long precutSize) {
        this.precutSize = precutSize;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public void setVendorInfoFileName(String fileName) {
        this.fileName = fileName;
    }
}
