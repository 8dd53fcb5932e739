package com.hihonor.downloadmodule.task;

import androidx.annotation.Keep;

@Keep
public class NetDescInfo {
    /**
     * requestUrl
     */
    private String requestUrl;
    /**
     * versionId
     */
    private String versionId;
    /**
     * statusCode
     */
    private int statusCode;
    /**
     * time
     */
    private String time;
    /**
     * protocol
     */
    private String protocol;
    /**
     * serverIp
     */
    private String serverIp;
    /**
     * cdnService
     */
    private String cdnService;
    /**
     * dlDomain
     */
    private String dlDomain;
    /**
     * errorCode
     */
    private int errorCode;
    /**
     * errorMsg
     */
    private String errorMsg;

    /**
     * getCdnService
     *
     * @return string
     */
    public String getCdnService() {
        // Holds the "dl-from" response header of the last response; may be null when the server
        // did not send it.
        return cdnService;
    }

    /**
     * getDlDomain
     *
     * @return string
     */
    public String getDlDomain() {
        return dlDomain;
    }

    /**
     * getErrorCode
     *
     * @return int
     */
    public int getErrorCode() {
        // Module error code passed to onFail, such as 1001 or 2020, not the HTTP status.
        return errorCode;
    }

    /**
     * getErrorMsg
     *
     * @return string
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * getProtocol
     *
     * @return string
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * getRequestUrl
     *
     * @return string
     */
    public String getRequestUrl() {
        return requestUrl;
    }

    /**
     * getServerIp
     *
     * @return string
     */
    public String getServerIp() {
        // Resolved host address of the request URL, filled at report time and not the address
        // actually connected to.
        return serverIp;
    }

    /**
     * getStatusCode
     *
     * @return int
     */
    public int getStatusCode() {
        // HTTP status of the last response, or -1 when no response arrived yet.
        return statusCode;
    }

    /**
     * getTime
     *
     * @return string
     */
    public String getTime() {
        // Set at report time from the current clock as a string.
        return time;
    }

    /**
     * getVersionId
     *
     * @return string
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * setCdnService
     *
     * @param cdnService
     */
    public void setCdnService(String cdnService) {
        this.cdnService = cdnService;
    }

    /**
     * setDlDomain
     *
     * @param dlDomain
     */
    public void setDlDomain(String dlDomain) {
        this.dlDomain = dlDomain;
    }

    /**
     * setErrorCode
     *
     * @param errorCode
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * setErrorMsg
     *
     * @param errorMsg
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * setProtocol
     *
     * @param protocol
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * setRequestUrl
     *
     * @param requestUrl
     */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    /**
     * setServerIp
     *
     * @param serverIp
     */
    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * setStatusCode
     *
     * @param statusCode
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * setTime
     *
     * @param time
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * setVersionId
     *
     * @param versionId
     */
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
