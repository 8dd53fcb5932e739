/*
 * Gson-mapped rule for one package: a base version code, a compatibility version, an SDK version
 * and a nested list of PluginInfo entries. All scalar fields are strings, and no field is checked
 * or defaulted, so absent JSON keys leave nulls.
 */
package com.hihonor.basedata.bl.request.plugin;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PluginRule {
    @SerializedName("baseVersionCode")
    private String baseVersionCode;

    @SerializedName("packageName")
    private String packageName;

    @SerializedName("pluginCompatibilityVersion")
    private String pluginCompatibilityVersion;

    /**
     * Gson builds each element of the "pluginInfos" array as a PluginInfo. The field stays null,
     * not empty, when the array is missing.
     */
    @SerializedName("pluginInfos")
    private List<PluginInfo> pluginInfos;

    @SerializedName("pluginSdkVersion")
    private String pluginSdkVersion;

    public String getBaseVersionCode() {
        return baseVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginCompatibilityVersion() {
        return pluginCompatibilityVersion;
    }

    public List<PluginInfo> getPluginInfos() {
        return pluginInfos;
    }

    public String getPluginSdkVersion() {
        return pluginSdkVersion;
    }

    public void setBaseVersionCode(String baseVersionCode) {
        this.baseVersionCode = baseVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPluginCompatibilityVersion(String pluginCompatibilityVersion) {
        this.pluginCompatibilityVersion = pluginCompatibilityVersion;
    }

    public void setPluginInfos(List<PluginInfo> pluginInfos) {
        this.pluginInfos = pluginInfos;
    }

    public void setPluginSdkVersion(String pluginSdkVersion) {
        this.pluginSdkVersion = pluginSdkVersion;
    }
}
