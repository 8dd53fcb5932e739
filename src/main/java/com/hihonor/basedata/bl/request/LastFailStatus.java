/*
 * Gson-mapped holder for four values read from the JSON keys named in its annotations: an int
 * type, an int error count, a string item id and a long target version id. It has no logic beyond
 * getters and setters. Unset numbers stay 0 and the item id stays null.
 */
package com.hihonor.basedata.bl.request;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LastFailStatus {
    @SerializedName("blVersionType")
    private int blVersionType;

    @SerializedName("errCount")
    private int errCount;

    @SerializedName("itemId")
    private String itemId;

    @SerializedName("targetBlVersionId")
    private long targetBlVersionId;

    public int getBlVersionType() {
        return blVersionType;
    }

    public int getErrCount() {
        return errCount;
    }

    public String getItemId() {
        return itemId;
    }

    public long getTargetBlVersionId() {
        return targetBlVersionId;
    }

    public void setBlVersionType(int blVersionType) {
        this.blVersionType = blVersionType;
    }

    public void setErrCount(int errCount) {
        this.errCount = errCount;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTargetBlVersionId(long targetBlVersionId) {
        this.targetBlVersionId = targetBlVersionId;
    }
}
