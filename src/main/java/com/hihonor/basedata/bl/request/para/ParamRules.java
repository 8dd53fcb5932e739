/*
 * Gson wrapper that maps the JSON array "paramRules" to a list of ParaRule and exposes it as a
 * RuleSet. The list stays null when the key is absent.
 */
package com.hihonor.basedata.bl.request.para;

import androidx.annotation.Keep;

import app.update.rule.RuleSet;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ParamRules implements RuleSet {
    @SerializedName("paramRules")
    private List<ParaRule> paramRules;

    public List<ParaRule> getParamRules() {
        return paramRules;
    }

    public void setParamRules(List<ParaRule> paramRules) {
        this.paramRules = paramRules;
    }
}
