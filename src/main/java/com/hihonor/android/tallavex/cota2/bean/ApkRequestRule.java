/*
 * Mutable pair of an app id and a version code as text; getAllInstalledApks builds one per
 * installed package, using the package name as the app id.
 */
package com.hihonor.android.tallavex.cota2.bean;

/**
 * One installed COTA app as sent in the check request: its app id and local version code.
 */
public class ApkRequestRule {
    private String appId;

    private String versionCode;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }
}
