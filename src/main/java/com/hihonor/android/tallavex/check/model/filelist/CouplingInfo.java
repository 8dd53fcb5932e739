/*
 * Serializable value holder for five string fields. Each field is set and read through a plain
 * accessor pair with no checks, so any of them may be null. toString renders all five on one line.
 */
package com.hihonor.android.tallavex.check.model.filelist;

import java.io.Serializable;

public class CouplingInfo implements Serializable {
    /**
     * Fixed so that instances written by Java serialization can still be read after the class
     * changes; changing it makes earlier serialized streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String gbcVersion;

    private String gbpVersion;

    private String groupVersion;

    private String gbcInfo;

    private String gbpInfo;

    public String getGbcInfo() {
        return gbcInfo;
    }

    public String getGbcVersion() {
        return gbcVersion;
    }

    public String getGbpInfo() {
        return gbpInfo;
    }

    public String getGbpVersion() {
        return gbpVersion;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGbcInfo(String gbcInfo) {
        this.gbcInfo = gbcInfo;
    }

    public void setGbcVersion(String gbcVersion) {
        this.gbcVersion = gbcVersion;
    }

    public void setGbpInfo(String gbpInfo) {
        this.gbpInfo = gbpInfo;
    }

    public void setGbpVersion(String gbpVersion) {
        this.gbpVersion = gbpVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. For example, setting only gbcVersion to "1" gives
        // CouplingInfo{gbcVersion='1', gbpVersion='null', groupVersion='null', gbcInfo='null',
        // gbpInfo='null'}.
        final StringBuilder sb = new StringBuilder("CouplingInfo{");
        sb.append("gbcVersion='").append(gbcVersion).append('\'');
        sb.append(", gbpVersion='").append(gbpVersion).append('\'');
        sb.append(", groupVersion='").append(groupVersion).append('\'');
        sb.append(", gbcInfo='").append(gbcInfo).append('\'');
        sb.append(", gbpInfo='").append(gbpInfo).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
