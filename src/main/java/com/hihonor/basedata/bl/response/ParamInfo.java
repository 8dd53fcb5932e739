/*
 * Gson-mapped response entry with three strings: classify, item id and version. There are only
 * getters and setters.
 */
package com.hihonor.basedata.bl.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ParamInfo {
    @SerializedName("classify")
    private String classify;

    /**
     * Here the item id is read directly from JSON, whereas ResourceInfo computes its own.
     */
    @SerializedName("itemId")
    private String itemId;

    @SerializedName("version")
    private String version;

    public String getClassify() {
        return classify;
    }

    public String getItemId() {
        return itemId;
    }

    public String getVersion() {
        return version;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
