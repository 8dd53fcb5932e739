/*
 * Describes one version package rule of an update-check request: its package type, version number,
 * optional RuleSet and update type, each mapped to JSON by @SerializedName. The factory creates
 * types 2, 3 and 4 with version numbers only, leaving rules null and updateType 0. Callers can
 * append further packages with their own rules.
 */
package app.update.check;

import app.update.rule.RuleSet;

import com.google.gson.annotations.SerializedName;

/**
 * 升级包内信息
 */
public class VersionPackage {
    /**
     * 升级包类型：2.基础版本 3.定制版本 4.预置版本
     */
    @SerializedName(value = "versionPackageType")
    private int versionPackageType;
    /**
     * 版本号
     */
    @SerializedName(value = "versionNumber")
    private String versionNumber;
    /**
     * 待匹配规则项
     */
    @SerializedName(value = "rules")
    private RuleSet rules;
    /**
     * 升级类型
     */
    @SerializedName(value = "updateType")
    private int updateType;

    public RuleSet getRules() {
        return this.rules;
    }

    public int getUpdateType() {
        return this.updateType;
    }

    public String getVersionNumber() {
        return this.versionNumber;
    }

    public int getVersionPackageType() {
        return this.versionPackageType;
    }

    public void setRules(RuleSet ruleSet) {
        this.rules = ruleSet;
    }

    public void setUpdateType(int i) {
        this.updateType = i;
    }

    public void setVersionNumber(String str) {
        this.versionNumber = str;
    }

    public void setVersionPackageType(int i) {
        this.versionPackageType = i;
    }
}
