/*
 * Pairs a built NewVersionInfo with the downloaded bytes of its notify_custom.xml, so all
 * downloads can finish before any file is saved.
 */
package com.hihonor.searchmodule.accessory;

import androidx.annotation.NonNull;

/**
 * 新版本信息及其notify_custom.xml内容的封装
 */
public class NotifyCustomData {
    public static final String NOTIFY_CUSTOM_FILE_NAME = "notify_custom.xml";

    private NewVersionInfo versionInfo;
    private byte[] xmlBytes;

    public NotifyCustomData(@NonNull NewVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public NewVersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * A null array reads back as an empty one, so callers test its length; every call returns a
     * fresh copy.
     */
    public byte[] getXmlBytes() {
        if (xmlBytes == null) {
            return new byte[0];
        }
        return xmlBytes.clone();
    }

    public void setVersionInfo(NewVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public void setXmlBytes(byte[] xmlBytes) {
        if (xmlBytes == null) {
            this.xmlBytes = null;
        } else {
            this.xmlBytes = xmlBytes.clone();
        }
    }
}
