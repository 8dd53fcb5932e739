/*
 * Gson wrapper mapping the JSON array "resourceRules" to a list of ResRule, exposed as a RuleSet.
 * The list stays null when the key is absent.
 */
package com.hihonor.basedata.bl.request.resource;

import androidx.annotation.Keep;

import app.update.rule.RuleSet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ResRules implements RuleSet {
    @SerializedName("resourceRules")
    private List<ResRule> resRules;

    public List<ResRule> getResRules() {
        return resRules;
    }

    public void setResRules(List<ResRule> resRules) {
        this.resRules = resRules;
    }
}
