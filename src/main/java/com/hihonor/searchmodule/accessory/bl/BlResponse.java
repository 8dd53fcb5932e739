/*
 * Data holder for a JSON reply made of a top-level status string and a Result object. The Result
 * holds a check result, an OTA type and a list of VersionInfo entries. Each entry carries a
 * version number, file type, version id, storage type and three URL fields. The @SerializedName
 * keys tie each field to its JSON key, so renaming a Java field does not change the mapping. @Keep
 * stops shrinking tools from stripping these classes. Nothing here validates content: any key
 * missing from the JSON leaves its field null, including versionList, so callers must check for
 * null before iterating.
 */
package com.hihonor.searchmodule.accessory.bl;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * BlResponse
 *
 */
@Keep
public class BlResponse {
    /**
     * Status is kept as the raw string from the reply; no interpretation happens in this class.
     */
    @SerializedName("result")
    private Result result;

    @SerializedName("status")
    private String status;

    /**
     * getResult
     *
     * @return Result
     */
    public Result getResult() {
        return result;
    }

    /**
     * getStatus
     *
     * @return String
     */
    public String getStatus() {
        return status;
    }

    /**
     * setResult
     *
     * @param parResult Result
     */
    public void setResult(Result parResult) {
        this.result = parResult;
    }

    /**
     * setStatus
     *
     * @param parStatus String
     */
    public void setStatus(String parStatus) {
        this.status = parStatus;
    }

    /**
     * Static, so it can be created through its no-argument constructor without an enclosing
     * BlResponse instance.
     */
    @Keep
    public static class Result {
        /**
         * Check result and OTA type stay raw strings; mapping them to outcomes is left to callers.
         */
        @SerializedName("checkResult")
        private String checkResult;

        @SerializedName("otaType")
        private String otaType;

        /**
         * May be null when the key is absent; getVersionList returns the stored list itself, so
         * changes made by a caller also change this object.
         */
        @SerializedName("versionList")
        private List<VersionInfo> versionList;

        /**
         * Result
         */
        public Result() {
        }

        /**
         * getCheckResult
         *
         * @return String
         */
        public String getCheckResult() {
            return checkResult;
        }

        /**
         * getOtaType
         *
         * @return String
         */
        public String getOtaType() {
            return otaType;
        }

        /**
         * getVersionList
         *
         * @return List
         */
        public List<VersionInfo> getVersionList() {
            return versionList;
        }

        /**
         * setCheckResult
         *
         * @param parCheckResult String
         */
        public void setCheckResult(String parCheckResult) {
            this.checkResult = parCheckResult;
        }

        /**
         * setOtaType
         *
         * @param parOtaType String
         */
        public void setOtaType(String parOtaType) {
            this.otaType = parOtaType;
        }

        /**
         * setVersionList
         *
         * @param parVersionList List
         */
        public void setVersionList(List<VersionInfo> parVersionList) {
            this.versionList = parVersionList;
        }
    }

    /**
     * Static for the same reason as Result: each list element must be creatable on its own.
     */
    @Keep
    public static class VersionInfo {
        @SerializedName("versionNumber")
        private String versionNumber;

        /**
         * Three separate URL fields are stored exactly as received; no choice or fallback between
         * url, dispatchUrl and reserveUrl happens here.
         */
        @SerializedName("url")
        private String url;

        @SerializedName("fileType")
        private String fileType;

        @SerializedName("versionId")
        private String versionId;

        @SerializedName("dispatchUrl")
        private String dispatchUrl;

        @SerializedName("reserveUrl")
        private String reserveUrl;

        /**
         * Storage and file type are plain strings with no checking against known values.
         */
        @SerializedName("storageType")
        private String storageType;

        /**
         * VersionInfo
         */
        public VersionInfo() {
        }

        /**
         * getDispatchUrl
         *
         * @return String
         */
        public String getDispatchUrl() {
            return dispatchUrl;
        }

        /**
         * getFileType
         *
         * @return String
         */
        public String getFileType() {
            return fileType;
        }

        /**
         * getReserveUrl
         *
         * @return String
         */
        public String getReserveUrl() {
            return reserveUrl;
        }

        /**
         * getStorageType
         *
         * @return String
         */
        public String getStorageType() {
            return storageType;
        }

        /**
         * getUrl
         *
         * @return String
         */
        public String getUrl() {
            return url;
        }

        /**
         * getVersionId
         *
         * @return String
         */
        public String getVersionId() {
            return versionId;
        }

        /**
         * getVersionNumber
         *
         * @return String
         */
        public String getVersionNumber() {
            return versionNumber;
        }

        /**
         * setDispatchUrl
         *
         * @param parDispatchUrl String
         */
        public void setDispatchUrl(String parDispatchUrl) {
            this.dispatchUrl = parDispatchUrl;
        }

        /**
         * setFileType
         *
         * @param parFileType String
         */
        public void setFileType(String parFileType) {
            this.fileType = parFileType;
        }

        /**
         * setReserveUrl
         *
         * @param parReserveUrl String
         */
        public void setReserveUrl(String parReserveUrl) {
            this.reserveUrl = parReserveUrl;
        }

        /**
         * setStorageType
         *
         * @param parStorageType String
         */
        public void setStorageType(String parStorageType) {
            this.storageType = parStorageType;
        }

        /**
         * setUrl
         *
         * @param parUrl String
         */
        public void setUrl(String parUrl) {
            this.url = parUrl;
        }

        /**
         * setVersionId
         *
         * @param parVersionId String
         */
        public void setVersionId(String parVersionId) {
            this.versionId = parVersionId;
        }

        /**
         * setVersionNumber
         *
         * @param parVersionNumber String
         */
        public void setVersionNumber(String parVersionNumber) {
            this.versionNumber = parVersionNumber;
        }
    }
}
