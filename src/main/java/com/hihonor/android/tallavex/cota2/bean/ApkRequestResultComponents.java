/*
 * Mutable holder for one app of a COTA check answer. ApkDataAccess.updateApkList copies each field
 * into a row of the app table and turns selectRule into the row's initial selection.
 */
package com.hihonor.android.tallavex.cota2.bean;

/**
 * One COTA app of the check answer's app list: what to download and how it is offered
 * (selectRule 1 = required, otherwise optional).
 */
public class ApkRequestResultComponents {
    private String appId;

    private String packageName;

    private String appName;

    /**
     * Kept as text; isApkListInstalled parses it as a long and treats non-numeric text as not
     * installed.
     */
    private String versionCode;

    private String versionName;

    /**
     * A selected app with a null or empty url does not count in hasValidNeedDownloadApk.
     */
    private String downloadUrl;

    /**
     * getNeedDownloadTotalSize sums this over the selected apps to get the space needed.
     */
    private long size;

    private String sha256;

    /**
     * Only 1 makes the stored row selected (select result 1); any other value stores 0 until the
     * user chooses.
     */
    private int selectRule;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public int getSelectRule() {
        return selectRule;
    }

    public void setSelectRule(int selectRule) {
        this.selectRule = selectRule;
    }
}
