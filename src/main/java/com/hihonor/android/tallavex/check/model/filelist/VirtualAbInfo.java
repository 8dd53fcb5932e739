/*
 * Serializable holder for the hash, size, metadata, offset, cow-size and flag values that describe
 * one payload, with plain getters and setters and no validation. Several fields start from
 * non-zero defaults. An instance built without calling every setter still reports those defaults
 * rather than Java's zeros.
 */
package com.hihonor.android.tallavex.check.model.filelist;

import java.io.Serializable;

public class VirtualAbInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Hash values are kept as plain strings; this class neither computes nor compares them.
     */
    private String fileHash;

    /**
     * fileSize and the offsets are long while metadataSize is an int, so metadataSize can only
     * hold values up to Integer.MAX_VALUE (2147483647).
     */
    private long fileSize;

    private int metadataSize;

    private String metadataHash;

    // 指Ota包内payload.bin的位置
    private long payloadOffset;

    private long cowSize;

    private long compressCowSize = 0;

    /**
     * The flags are stored as ints, not booleans. Defaults are powerWash 0, switchSlotOnReboot 1
     * and runPostInstall 1, so the latter two read as 1 until a setter overrides them.
     */
    private int powerWash = 0;

    private int switchSlotOnReboot = 1;

    private int runPostInstall = 1;

    /**
     * Unlike the numeric fields, an unset vabGroupVersion reads back as null.
     */
    private String vabGroupVersion;

    private long superFreeSize = 0;

    //虚拟分区支持标志位
    private int support;

    public long getCompressCowSize() {
        return compressCowSize;
    }

    public long getCowSize() {
        return cowSize;
    }

    public String getFileHash() {
        return fileHash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMetadataHash() {
        return metadataHash;
    }

    public int getMetadataSize() {
        return metadataSize;
    }

    public long getPayloadOffset() {
        return payloadOffset;
    }

    public int getPowerWash() {
        return powerWash;
    }

    public int getRunPostInstall() {
        return runPostInstall;
    }

    public long getSuperFreeSize() {
        return superFreeSize;
    }

    public int getSupport() {
        return support;
    }

    public int getSwitchSlotOnReboot() {
        return switchSlotOnReboot;
    }

    public String getVabGroupVersion() {
        return vabGroupVersion;
    }

    public void setCompressCowSize(long compressCowSize) {
        this.compressCowSize = compressCowSize;
    }

    public void setCowSize(long cowSize) {
        this.cowSize = cowSize;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMetadataHash(String metadataHash) {
        this.metadataHash = metadataHash;
    }

    public void setMetadataSize(int metadataSize) {
        this.metadataSize = metadataSize;
    }

    public void setPayloadOffset(long payloadOffset) {
        this.payloadOffset = payloadOffset;
    }

    public void setPowerWash(int powerWash) {
        this.powerWash = powerWash;
    }

    public void setRunPostInstall(int runPostInstall) {
        this.runPostInstall = runPostInstall;
    }

    public void setSuperFreeSize(long superFreeSize) {
        this.superFreeSize = superFreeSize;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public void setSwitchSlotOnReboot(int switchSlotOnReboot) {
        this.switchSlotOnReboot = switchSlotOnReboot;
    }

    public void setVabGroupVersion(String vabGroupVersion) {
        this.vabGroupVersion = vabGroupVersion;
    }
}
