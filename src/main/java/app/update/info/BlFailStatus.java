/*
 * Reports one earlier failure for the upgrade check: the version type, the target version id and
 * how many errors occurred. UpgradeCheckResult carries a list of these under lastFailStatus.
 */
package app.update.info;

import com.google.gson.annotations.SerializedName;

/**
 * Last failure status of a version for the upgrade check request.
 */
public class BlFailStatus {
    @SerializedName("blVersionType")
    private int blVersionType;
    /**
     * Held as a long, so ids beyond the int range survive; an unset value serializes as 0.
     */
    @SerializedName("targetBlVersionId")
    private long targetBlVersionId;
    @SerializedName("errCount")
    private int errCount;

    public int getBlVersionType() {
        return this.blVersionType;
    }

    public int getErrCount() {
        return this.errCount;
    }

    public long getTargetBlVersionId() {
        return this.targetBlVersionId;
    }

    public void setBlVersionType(int i) {
        this.blVersionType = i;
    }

    public void setErrCount(int i) {
        this.errCount = i;
    }

    public void setTargetBlVersionId(long j) {
        this.targetBlVersionId = j;
    }
}
