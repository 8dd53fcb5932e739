package com.hihonor.searchmodule.accessory;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Accessory upgrade query response model.
 */
@Keep
public class Response {

    /**
     * Auto polling cycle.
     */
    @SerializedName("autoPollingCycle")
    private String autoPollingCycle;

    /**
     * Component information set.
     */
    private List<Component> components;

    /**
     * Configuration information.
     */
    private Config config;

    /**
     * Whether to perform forcible upgrading.
     */
    @SerializedName("forcedupdate")
    private String forceUpdate;

    /**
     * Response status.
     */
    @SerializedName("status")
    private String status;

    /**
     * Obtains the auto polling cycle.
     *
     * @return Returns the auto polling cycle.
     */
    public String getAutoPollingCycle() {
        // The polling cycle is kept as the raw string from the response and is not parsed here.
        return autoPollingCycle;
    }

    /**
     * Obtains the component set.
     *
     * @return Returns the component set.
     */
    public List<Component> getComponents() {
        // May be null when the response carries no components field, since nothing sets a default.
        return components;
    }

    /**
     * Obtains the configuration items.
     *
     * @return Returns the configuration items.
     */
    public Config getConfig() {
        // May be null if the response has no config object.
        return config;
    }

    /**
     * Obtains whether to perform forcible upgrading.
     *
     * @return Returns whether to perform forcible upgrading.
     */
    public String getForceUpdate() {
        // Kept as the raw string from the "forcedupdate" key, not as a boolean; callers must
        // interpret its value.
        return forceUpdate;
    }

    /**
     * Obtains the response status.
     *
     * @return Returns the response status.
     */
    public String getStatus() {
        // The status is kept as a string as received; no code here checks it.
        return status;
    }

    /**
     * Sets the auto polling cycle.
     *
     * @param autoPollingCycle Indicates the auto polling cycle.
     */
    public void setAutoPollingCycle(String autoPollingCycle) {
        this.autoPollingCycle = autoPollingCycle;
    }

    /**
     * Sets the component set.
     *
     * @param components Indicates the component set.
     */
    public void setComponents(List<Component> components) {
        this.components = components;
    }

    /**
     * Sets the configuration items.
     *
     * @param config Indicates the configuration items.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Sets whether to perform forcible upgrading.
     *
     * @param forceUpdate Indicates whether to perform forcible upgrading.
     */
    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * Sets the response status.
     *
     * @param status Indicates the response status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Component information model.
     */
    @Keep
    public static class Component {

        /**
         * Automatic installation flag.
         */
        @SerializedName("autoInstall")
        private String autoInstall;

        /**
         * Additional information about automatic installation.
         */
        @SerializedName("autoInstallExtra")
        private String autoInstallExtra;

        /**
         * Creation time.
         */
        @SerializedName("createTime")
        private String createTime;

        /**
         * Upgrade description.
         */
        @SerializedName("description")
        private String description;

        /**
         * File name.
         */
        @SerializedName("name")
        private String name;

        /**
         * Reserved download addresses for upgrade packages.
         */
        @SerializedName("reserveUrl")
        private String reserveUrl;

        /**
         * Rule's additional information.
         */
        @SerializedName("ruleAttr")
        private String ruleAttr;

        /**
         * Times of repeated notification updates.
         */
        @SerializedName("updateNoticeTimes")
        private String updateNoticeTimes;

        /**
         * Download address.
         */
        @SerializedName("url")
        private String url;

        /**
         * Version name.
         */
        @SerializedName("version")
        private String version;

        /**
         * Version ID.
         */
        @SerializedName("versionID")
        private String versionId;

        /**
         * Version type.
         */
        @SerializedName("versionType")
        private String versionType;

        /**
         * Obtains the automatic installation flag.
         *
         * @return Returns the automatic installation flag.
         */
        public String getAutoInstall() {
            // The flag is kept as a raw string; nothing here parses it.
            return autoInstall;
        }

        /**
         * Obtains additional information about automatic installation.
         *
         * @return Returns additional information about automatic installation.
         */
        public String getAutoInstallExtra() {
            return autoInstallExtra;
        }

        /**
         * Obtains the creation time.
         *
         * @return Returns the creation time.
         */
        public String getCreateTime() {
            // The creation time stays a raw string; no date parsing happens here.
            return createTime;
        }

        /**
         * Obtains the update description.
         *
         * @return Returns the update description.
         */
        public String getDescription() {
            return description;
        }

        /**
         * Obtains the file name.
         *
         * @return Returns the file name.
         */
        public String getName() {
            return name;
        }

        /**
         * Gets the reserved download address of the upgrade package.
         *
         * @return Returns the reserved download address of the upgrade package.
         */
        public String getReserveUrl() {
            return reserveUrl;
        }

        /**
         * Obtains the version rule extension information.
         *
         * @return Returns the version rule extension information.
         */
        public String getRuleAttr() {
            return ruleAttr;
        }

        /**
         * Obtains the update notification times.
         *
         * @return Returns the update notification times.
         */
        public String getUpdateNoticeTimes() {
            // The count is kept as a string as received and must be parsed before use as a number.
            return updateNoticeTimes;
        }

        /**
         * Obtains the update URL.
         *
         * @return Returns the update URL.
         */
        public String getUrl() {
            return url;
        }

        /**
         * Obtains the version name.
         *
         * @return Returns the version name.
         */
        public String getVersion() {
            return version;
        }

        /**
         * Obtains the version ID.
         *
         * @return Returns the version ID.
         */
        public String getVersionId() {
            return versionId;
        }

        /**
         * Obtains the version type.
         *
         * @return Returns the version type.
         */
        public String getVersionType() {
            return versionType;
        }

        /**
         * Sets the automatic installation flag.
         *
         * @param autoInstall Indicates the automatic installation flag.
         */
        public void setAutoInstall(String autoInstall) {
            this.autoInstall = autoInstall;
        }

        /**
         * Sets additional automatic installation information.
         *
         * @param autoInstallExtra Indicates additional automatic installation information.
         */
        public void setAutoInstallExtra(String autoInstallExtra) {
            this.autoInstallExtra = autoInstallExtra;
        }

        /**
         * Sets the creation time.
         *
         * @param createTime Indicates the creation time.
         */
        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        /**
         * Sets the update description.
         *
         * @param description Indicates the update description.
         */
        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Sets the file name.
         *
         * @param name Indicates the file name.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Sets the reserved download address of the upgrade package.
         *
         * @param reserveUrl Indicates the reserved download address of the upgrade package.
         */
        public void setReserveUrl(String reserveUrl) {
            this.reserveUrl = reserveUrl;
        }

        /**
         * Sets the version rule extension information.
         *
         * @param ruleAttr Indicates the version rule extension information.
         */
        public void setRuleAttr(String ruleAttr) {
            this.ruleAttr = ruleAttr;
        }

        /**
         * Sets the times an update is repeatedly notified.
         *
         * @param updateNoticeTimes Indicates the times an update is repeatedly notified.
         */
        public void setUpdateNoticeTimes(String updateNoticeTimes) {
            this.updateNoticeTimes = updateNoticeTimes;
        }

        /**
         * Sets the update address.
         *
         * @param url Indicates the update address.
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Sets the version name.
         *
         * @param version Indicates the version name.
         */
        public void setVersion(String version) {
            this.version = version;
        }

        /**
         * Sets the version ID.
         *
         * @param versionId Indicates the version ID.
         */
        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        /**
         * Sets the version type.
         *
         * @param versionType Indicates the version type.
         */
        public void setVersionType(String versionType) {
            this.versionType = versionType;
        }
    }

    /**
     * Configuration information model.
     */
    @Keep
    public static class Config {

        /**
         * Whether to forcibly remind.
         */
        @SerializedName("forceRemind")
        private String forceRemind;

        /**
         * Obtains the force remind value.
         *
         * @return Returns the force remind value.
         */
        public String getForceRemind() {
            // The value is kept as received from "forceRemind"; no conversion to boolean happens
            // here.
            return forceRemind;
        }

        /**
         * Sets the force remind value.
         *
         * @param forceRemind Indicates the force remind value.
         */
        public void setForceRemind(String forceRemind) {
            this.forceRemind = forceRemind;
        }
    }
}
