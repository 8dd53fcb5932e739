/*
 * Serializable record of one cloud ROM entry: an int type code plus name, XML name, SHA info, size
 * info, sub-path and timestamp, all kept as strings and read or written through plain getters and
 * setters with no checks.
 */
package com.hihonor.android.tallavex.check.model.filelist;

import java.io.Serializable;

public class CloudRom implements Serializable {
    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until setExtType is called, while every string field starts as null, so
     * readers must handle null for any field never set.
     */
    private int extType;

    private String name = null;

    private String xmlName = null;

    private String shaInfo = null;

    /**
     * Size is held as text rather than a number, so any numeric use needs parsing by the caller.
     */
    private String sizeInfo = null;

    private String subPath = null;

    private String timeStamp = null;

    public int getExtType() {
        return extType;
    }

    public String getName() {
        return name;
    }

    public String getShaInfo() {
        return shaInfo;
    }

    public String getSizeInfo() {
        return sizeInfo;
    }

    public String getSubPath() {
        return subPath;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getXmlName() {
        return xmlName;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShaInfo(String shaInfo) {
        this.shaInfo = shaInfo;
    }

    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setXmlName(String xmlName) {
        this.xmlName = xmlName;
    }
}
