/*
 * Gson-mapped rule with five string fields: compatible version, extras, item id, module and
 * version. Only getters and setters are present.
 */
package com.hihonor.basedata.bl.request.para;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ParaRule {
    /**
     * Every version field is a String, so nothing here parses, compares or checks version formats;
     * any ordering is left to callers.
     */
    @SerializedName("compatibleVersion")
    private String compatibleVersion;

    @SerializedName("extras")
    private String extras;

    /**
     * Same JSON key as ParamInfo's itemId, so the two types can be matched on this value.
     */
    @SerializedName("itemId")
    private String itemId;

    @SerializedName("module")
    private String module;

    @SerializedName("version")
    private String version;

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public String getExtras() {
        return extras;
    }

    public String getItemId() {
        return itemId;
    }

    public String getModule() {
        return module;
    }

    public String getVersion() {
        return version;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
