/*
 * Gson-mapped resource rule made of eight strings: package name and version code, branch, type,
 * three version values and an update action. There is no item id field. A matching id is formed
 * the way ResourceInfo.getItemId does it, by joining type and branch with an underscore. Nothing
 * here links or checks the version fields against each other.
 */
package com.hihonor.basedata.bl.request.resource;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ResRule {
    @SerializedName("apkPackageName")
    private String apkPackageName;

    /**
     * The version code stays a String, so numeric ordering is not applied here.
     */
    @SerializedName("apkVersionCode")
    private String apkVersionCode;

    /**
     * branch and type together act as the key: ResourceInfo joins the same pair into its item id.
     */
    @SerializedName("branch")
    private String branch;

    @SerializedName("compatibleVersion")
    private String compatibleVersion;

    @SerializedName("targetVersion")
    private String targetVersion;

    @SerializedName("type")
    private String type;

    @SerializedName("updateAction")
    private String updateAction;

    /**
     * version, compatibleVersion and targetVersion are stored independently; no ordering between
     * them is enforced.
     */
    @SerializedName("version")
    private String version;

    public String getApkPackageName() {
        return apkPackageName;
    }

    public String getApkVersionCode() {
        return apkVersionCode;
    }

    public String getBranch() {
        return branch;
    }

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public String getTargetVersion() {
        return targetVersion;
    }

    public String getType() {
        return type;
    }

    public String getUpdateAction() {
        return updateAction;
    }

    public String getVersion() {
        return version;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public void setApkVersionCode(String apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public void setTargetVersion(String targetVersion) {
        this.targetVersion = targetVersion;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateAction(String updateAction) {
        this.updateAction = updateAction;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
