/*
 * Holds one report entry for Gson: an operation type plus an UpdateLog, whose fields are mapped to
 * JSON keys through @SerializedName. Every field is a String, including those whose report table
 * columns, such as status_code and total_time, are INTEGER, so numbers travel as text. The classes
 * hold only getters and setters with no validation, and an unset field stays null, which Gson's
 * default output omits.
 */
package com.hihonor.accessory.provider.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ReportModel {
    private UpdateLog updateLog;
    /**
     * Kept as a String, although the report table's operate_type column is INTEGER.
     */
    private String operateType;

    public String getOperateType() {
        return operateType;
    }

    public UpdateLog getUpdateLog() {
        return updateLog;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setUpdateLog(UpdateLog updateLog) {
        this.updateLog = updateLog;
    }

    /**
     * 描述：report log。
     *
     */
    @Keep
    public static class UpdateLog {
        @SerializedName("id")
        private String id;
        @SerializedName("deviceId")
        private String deviceId;
        @SerializedName("udid")
        private String udid;
        /**
         * The JSON key is all-lowercase clientversion, while the field is clientVersion.
         */
        @SerializedName("clientversion")
        private String clientVersion;
        @SerializedName("descInfo")
        private String descInfo;
        /**
         * The JSON key is all-lowercase appid.
         */
        @SerializedName("appid")
        private String appId;
        @SerializedName("deviceName")
        private String deviceName;
        @SerializedName("firmware")
        private String firmware;
        @SerializedName("startTime")
        private String startTime;
        @SerializedName("endTime")
        private String endTime;
        /**
         * The JSON key is interrupt, while the matching report table column is is_interrupt,
         * stored as INTEGER.
         */
        @SerializedName("interrupt")
        private String interrupt;
        /**
         * A field named hashCode; its accessor getHashCode is an ordinary getter and does not
         * override Object.hashCode().
         */
        @SerializedName("hashCode")
        private String hashCode;
        @SerializedName("statusCode")
        private String statusCode;
        @SerializedName("dlSize")
        private String dlSize;
        /**
         * The key and field are dlFrom; the report table's similar column is dl_form.
         */
        @SerializedName("dlFrom")
        private String dlFrom;
        @SerializedName("dlDomain")
        private String dlDomain;
        @SerializedName("dlPath")
        private String dlPath;
        @SerializedName("protocol")
        private String protocol;
        @SerializedName("serverIp")
        private String serverIp;
        @SerializedName("totalTime")
        private String totalTime;
        /**
         * The JSON key is versionID with uppercase ID, while the field and its accessors use
         * versionId.
         */
        @SerializedName("versionID")
        private String versionId;
        @SerializedName("packageName")
        private String packageName;
        @SerializedName("packageVersionCode")
        private String packageVersionCode;

        public String getAppId() {
            return appId;
        }

        public String getClientVersion() {
            return clientVersion;
        }

        public String getDescInfo() {
            return descInfo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDlDomain() {
            return dlDomain;
        }

        public String getDlFrom() {
            return dlFrom;
        }

        public String getDlPath() {
            return dlPath;
        }

        public String getDlSize() {
            return dlSize;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getFirmware() {
            return firmware;
        }

        /**
         * Returns the hashCode field; equality and hashing of UpdateLog objects still use the
         * methods inherited from Object.
         */
        public String getHashCode() {
            return hashCode;
        }

        public String getId() {
            return id;
        }

        public String getInterrupt() {
            return interrupt;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPackageVersionCode() {
            return packageVersionCode;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getServerIp() {
            return serverIp;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public String getUdid() {
            return udid;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setClientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
        }

        public void setDescInfo(String descInfo) {
            this.descInfo = descInfo;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDlDomain(String dlDomain) {
            this.dlDomain = dlDomain;
        }

        public void setDlFrom(String dlFrom) {
            this.dlFrom = dlFrom;
        }

        public void setDlPath(String dlPath) {
            this.dlPath = dlPath;
        }

        public void setDlSize(String dlSize) {
            this.dlSize = dlSize;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setFirmware(String firmware) {
            this.firmware = firmware;
        }

        public void setHashCode(String hashCode) {
            this.hashCode = hashCode;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInterrupt(String interrupt) {
            this.interrupt = interrupt;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setPackageVersionCode(String packageVersionCode) {
            this.packageVersionCode = packageVersionCode;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setStatusCode(String statusCode) {
            this.statusCode = statusCode;
        }

        public void setTotalTime(String totalTime) {
            this.totalTime = totalTime;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        /**
         * Like every setter here, it stores the argument as given, null included.
         */
        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }
    }
}
