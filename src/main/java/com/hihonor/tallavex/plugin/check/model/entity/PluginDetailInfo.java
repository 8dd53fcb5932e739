/*
 * Extends the base plugin entry with what is needed to fetch and verify it. That covers URLs,
 * checksums and sizes for the plugin package and its resource file, a change log URL and checksum,
 * an APK checksum and a package type. It is the element type of the detailed plugin list in
 * Response, and every field is a plain stored value with no validation.
 */
package com.hihonor.tallavex.plugin.check.model.entity;

import androidx.annotation.Keep;

@Keep
public class PluginDetailInfo extends PluginBaseInfo {
    private String changeLogChecksum;
    private String changeLogUrl;
    private String pluginApkChecksum;

    private int pluginPackageType;
    private String pluginPackageUrl;
    private String pluginPkgChecksum;
    /**
     * Sizes are longs, so values above Integer.MAX_VALUE fit.
     */
    private long pluginPkgSize;
    private String resFileChecksum;
    private long resFileSize;
    private String resourceFileUrl;


    public String getPluginApkChecksum() {
        return pluginApkChecksum;
    }

    public int getPluginPackageType() {
        return pluginPackageType;
    }

    public String getPluginPackageUrl() {
        return pluginPackageUrl;
    }

    /**
     * Accessor name differs from the field: getResChangeLogChecksum and setResChangeLogChecksum
     * read and write changeLogChecksum.
     */
    public String getResChangeLogChecksum() {
        return changeLogChecksum;
    }

    /**
     * The accessor pair with the Res prefix reads and writes pluginPkgChecksum.
     */
    public String getResPluginPkgChecksum() {
        return pluginPkgChecksum;
    }

    /**
     * The accessor pair with the Res prefix reads and writes resFileChecksum.
     */
    public String getResResourceFileChecksum() {
        return resFileChecksum;
    }

    public long getPluginPkgSize() {
        return pluginPkgSize;
    }

    public long getResFileSize() {
        return resFileSize;
    }

    public String getResourceFileUrl() {
        return resourceFileUrl;
    }

    /**
     * The accessor pair with the Res prefix reads and writes changeLogUrl.
     */
    public String getResChangeLogUrl() {
        return changeLogUrl;
    }

    public void setPluginApkChecksum(String pluginApkChecksum) {
        this.pluginApkChecksum = pluginApkChecksum;
    }

    public void setPluginPackageType(int packageType) {
        this.pluginPackageType = packageType;
    }

    public void setPluginPackageUrl(String pluginPackageUrl) {
        this.pluginPackageUrl = pluginPackageUrl;
    }

    public void setResChangeLogChecksum(String changeLogChecksum) {
        this.changeLogChecksum = changeLogChecksum;
    }

    public void setResPluginPkgChecksum(String pluginPkgChecksum) {
        this.pluginPkgChecksum = pluginPkgChecksum;
    }

    public void setResResourceFileChecksum(String resFileChecksum) {
        this.resFileChecksum = resFileChecksum;
    }

    public void setPluginPkgSize(long pluginPkgSize) {
        this.pluginPkgSize = pluginPkgSize;
    }

    public void setResFileSize(long resFileSize) {
        this.resFileSize = resFileSize;
    }

    public void setResourceFileUrl(String resourceFileUrl) {
        this.resourceFileUrl = resourceFileUrl;
    }

    public void setResChangeLogUrl(String changeLogUrl) {
        this.changeLogUrl = changeLogUrl;
    }
}
