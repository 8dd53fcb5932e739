/*
 * Data holder for one application in a check request: its package name, its plugin SDK version and
 * the plugins it has installed, each one an InstalledPluginInfo.
 */
package com.hihonor.tallavex.plugin.check.model.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ApplicationInfo {
    private String packageName;
    private String pluginSdkVersion;
    private List<InstalledPluginInfo> installedPluginInfoList;

    public List<InstalledPluginInfo> getInstalledPluginInfoList() {
        return installedPluginInfoList;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginSdkVersion() {
        return pluginSdkVersion;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * here.
     */
    public void setInstalledPluginInfoList(List<InstalledPluginInfo> en) {
        installedPluginInfoList = en;
    }

    public void setPackageName(String se) {
        packageName = se;
    }

    public void setPluginSdkVersion(String sv) {
        pluginSdkVersion = sv;
    }

}
