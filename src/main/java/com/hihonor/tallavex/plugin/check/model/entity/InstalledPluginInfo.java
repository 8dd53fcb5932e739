/*
 * Holds the name and current version code of one installed plugin, both kept as strings exactly as
 * set. It is the element type of the installed plugin list in ApplicationInfo.
 */
package com.hihonor.tallavex.plugin.check.model.entity;

import androidx.annotation.Keep;

@Keep
public class InstalledPluginInfo {

    private String pluginName;
    private String curPluginVersionCode;

    public String getCurPluginVersionCode() {
        return curPluginVersionCode;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setCurPluginVersionCode(String curPluginVersionCode) {
        this.curPluginVersionCode = curPluginVersionCode;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

}
