/*
 * Describes one plugin entry in a check reply: its name, package, version code, an integer update
 * flag and a list of category strings. It is the element type of the base plugin list in Response
 * and the parent of PluginDetailInfo, which adds download details. Values are stored as given.
 */
package com.hihonor.tallavex.plugin.check.model.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class PluginBaseInfo {
    private String pluginName;
    private String packageName;
    private String pluginVersionCode;
    /**
     * Kept as an int rather than a boolean, and this class gives no meaning to its values.
     */
    private int forcedUpdate;
    private List<String> pluginCategory;

    public int getForcedUpdate() {
        return forcedUpdate;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getPluginCategory() {
        return pluginCategory;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginVersionCode() {
        return pluginVersionCode;
    }

    public void setForcedUpdate(int forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPluginCategory(List<String> pluginCategory) {
        this.pluginCategory = pluginCategory;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginVersionCode(String pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
    }

}
