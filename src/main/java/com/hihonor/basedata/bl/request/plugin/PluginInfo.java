/*
 * Gson-mapped entry with four strings: package name, plugin name, plugin version code and update
 * action. PluginRule holds these in a list.
 */
package com.hihonor.basedata.bl.request.plugin;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PluginInfo {
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("pluginName")
    private String pluginName;

    /**
     * The version code is kept as text, not a number, so it is neither validated nor ordered here.
     */
    @SerializedName("pluginVersionCode")
    private String pluginVersionCode;

    /**
     * updateAction is free text with no set of allowed values enforced in this class.
     */
    @SerializedName("updateAction")
    private String updateAction;

    public String getPackageName() {
        return packageName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getUpdateAction() {
        return updateAction;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginVersionCode(String pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
    }

    public void setUpdateAction(String updateAction) {
        this.updateAction = updateAction;
    }
}
