/*
 * Gson-mapped response entry holding a resource's branch, type and version strings. It derives an
 * item id from type and branch rather than storing one.
 */
package com.hihonor.basedata.bl.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ResourceInfo {
    @SerializedName("branch")
    private String branch;

    @SerializedName("type")
    private String type;

    @SerializedName("version")
    private String version;

    public String getBranch() {
        return branch;
    }

    /**
     * The id is rebuilt on each call: type "font" with branch "main" gives "font_main". A null
     * field shows up as the text "null", as in "null_main".
     */
    public String getItemId() {
        return this.type + "_" + this.branch;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
