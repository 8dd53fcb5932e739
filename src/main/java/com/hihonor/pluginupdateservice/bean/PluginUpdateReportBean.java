/*
 * Plain data holder for a report on one package's plugin update. It holds the base version code,
 * plugin SDK version and compatibility version, two cost-time values, and a list of nested Plugin
 * entries, one per plugin. No setter validates its input or copies its value; pluginList keeps the
 * caller's list reference. @Keep on both classes stops code shrinking from removing or renaming
 * their fields and accessors.
 */
package com.hihonor.pluginupdateservice.bean;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Report data of a plugin update.
 */
@Keep
public class PluginUpdateReportBean {
    private String packageName;

    /**
     * Version values are held as strings, not numbers, and are passed through unchanged.
     */
    private String baseVersionCode;

    private String basePluginSdkVersion;

    private String baseCompatibilityVersion;

    /**
     * Both cost times are long values that stay 0 until set.
     */
    private long downloadCostTime;

    private long installCostTime;

    /**
     * Null until setPluginList is called. The getter returns the same list reference, so changes
     * made through it alter the report.
     */
    private List<Plugin> pluginList;

    public String getBaseCompatibilityVersion() {
        return baseCompatibilityVersion;
    }

    public String getBasePluginSdkVersion() {
        return basePluginSdkVersion;
    }

    public String getBaseVersionCode() {
        return baseVersionCode;
    }

    public long getDownloadCostTime() {
        return downloadCostTime;
    }

    public long getInstallCostTime() {
        return installCostTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<Plugin> getPluginList() {
        return pluginList;
    }

    public void setBaseCompatibilityVersion(String baseCompatibilityVersion) {
        this.baseCompatibilityVersion = baseCompatibilityVersion;
    }

    public void setBasePluginSdkVersion(String basePluginSdkVersion) {
        this.basePluginSdkVersion = basePluginSdkVersion;
    }

    public void setBaseVersionCode(String baseVersionCode) {
        this.baseVersionCode = baseVersionCode;
    }

    public void setDownloadCostTime(long downloadCostTime) {
        this.downloadCostTime = downloadCostTime;
    }

    public void setInstallCostTime(long installCostTime) {
        this.installCostTime = installCostTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPluginList(List<Plugin> pluginList) {
        this.pluginList = pluginList;
    }

    /**
     * The plugin report bean
     */
    @Keep
    public static class Plugin {
        /**
         * Each nested entry describes one plugin: its name, download URL, size, new version code,
         * version id, package type and update action.
         */
        private String pluginName;

        private String downloadUrl;

        /**
         * The only numeric field in the nested entry; it stays 0 until set.
         */
        private long packageSize;

        /**
         * The new version code is kept as a string, like the base version fields of the outer
         * report.
         */
        private String newPluginVersionCode;

        private String versionId;

        private String packageType;

        /**
         * Stored as a free string with no check against a fixed set of actions.
         */
        private String updateAction;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getNewPluginVersionCode() {
            return newPluginVersionCode;
        }

        public long getPackageSize() {
            return packageSize;
        }

        public String getPackageType() {
            return packageType;
        }

        public String getPluginName() {
            return pluginName;
        }

        public String getUpdateAction() {
            return updateAction;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setNewPluginVersionCode(String newPluginVersionCode) {
            this.newPluginVersionCode = newPluginVersionCode;
        }

        public void setPackageSize(long packageSize) {
            this.packageSize = packageSize;
        }

        public void setPackageType(String packageType) {
            this.packageType = packageType;
        }

        public void setPluginName(String pluginName) {
            this.pluginName = pluginName;
        }

        public void setUpdateAction(String updateAction) {
            this.updateAction = updateAction;
        }

        /**
         * Like every setter here, it stores the value exactly as given, including null.
         */
        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }
    }
}
