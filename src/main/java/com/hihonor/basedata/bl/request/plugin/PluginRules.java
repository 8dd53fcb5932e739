/*
 * Gson wrapper exposing the JSON array "pluginRules" as a list of PluginRule through the RuleSet
 * type. The field name differs from the key, and only the annotation ties them together.
 */
package com.hihonor.basedata.bl.request.plugin;

import androidx.annotation.Keep;

import app.update.rule.RuleSet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PluginRules implements RuleSet {
    @SerializedName("pluginRules")
    private List<PluginRule> pluginRuleList;

    public List<PluginRule> getPluginRuleList() {
        return pluginRuleList;
    }

    public void setPluginRuleList(List<PluginRule> pluginRuleList) {
        this.pluginRuleList = pluginRuleList;
    }
}
