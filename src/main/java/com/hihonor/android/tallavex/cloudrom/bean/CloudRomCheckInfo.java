/*
 * Data holder pairing an int extension type with a list of apps, each named by package name and
 * feature name. @Keep on both classes keeps them and their members from being removed or renamed
 * when code is shrunk.
 */
package com.hihonor.android.tallavex.cloudrom.bean;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * 轻量化信息体
 *
 */
@Keep
public class CloudRomCheckInfo {
    private int extType;

    /**
     * Null until setAppInfos is called; the getter returns the stored list itself, so changes made
     * by callers show up here.
     */
    private ArrayList<AppInfo> appInfos;

    /**
     * 应用信息体
     *
     */
    @Keep
    public static class AppInfo {
        private String packageName;

        private String featureName;

        /**
         * Both values are stored as given; null is not rejected.
         */
        public AppInfo(String packageName, String featureName) {
            this.packageName = packageName;
            this.featureName = featureName;
        }

        public String getFeatureName() {
            return featureName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    public ArrayList<AppInfo> getAppInfos() {
        return appInfos;
    }

    public int getExtType() {
        return extType;
    }

    public void setAppInfos(ArrayList<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }
}
