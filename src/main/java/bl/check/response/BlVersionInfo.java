/*
 * Holds the current and target BL version details from a check result, filled by Gson through the
 * @SerializedName keys. Its only check, validate, requires a non-empty updateAction.
 * BlVersionCheckResult calls it and rejects the whole result when it fails. The other fields are
 * only read through getters and are not checked here.
 */
package bl.check.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Information of BL version upgrades.
 */
public class BlVersionInfo {
    @SerializedName("blVersionType")
    private int blVersionType;
    @SerializedName("currentBlVersionId")
    private long currentBlVersionId;
    @SerializedName("currentBlVersionNumber")
    private String currentBlVersionNumber;
    @SerializedName("updateAction")
    private String updateAction;
    @SerializedName("targetBlVersionId")
    private long targetBlVersionId;
    @SerializedName("targetBlVersionNumber")
    private String targetBlVersionNumber;
    /**
     * The default of 2 stays when the JSON has no targetCowCompressControl key, because Gson keeps
     * field initializers when it builds through the implicit no-argument constructor. An explicit
     * value in the JSON replaces it.
     */
    @SerializedName("targetCowCompressControl")
    private int targetCowCompressControl = 2;
    @SerializedName("laneId")
    private long laneId;
    @SerializedName("laneName")
    private String laneName;

    public int getBlVersionType() {
        return blVersionType;
    }

    public long getCurrentBlVersionId() {
        return currentBlVersionId;
    }

    public String getCurrentBlVersionNumber() {
        return currentBlVersionNumber;
    }

    public long getLaneId() {
        return laneId;
    }

    public String getLaneName() {
        return laneName;
    }

    public long getTargetBlVersionId() {
        return targetBlVersionId;
    }

    public String getTargetBlVersionNumber() {
        return targetBlVersionNumber;
    }

    public int getTargetCowCompressControl() {
        return targetCowCompressControl;
    }

    public String getUpdateAction() {
        return updateAction;
    }

    /**
     * validate data parse to bean
     *
     * @return true valid
     */
    public boolean validate() {
        // TextUtils.isEmpty treats both null and the empty string as missing, so either one fails.
        if (TextUtils.isEmpty(updateAction)) {
            OucLog.error("TallaVex", "Bl_verify: updateAction is null");
            return false;
        }
        // No other field is checked, so ids, version numbers and lane data may be absent or zero
        // when this returns true.
        return true;
    }

    public void setBlVersionType(int blVersionType) {
        this.blVersionType = blVersionType;
    }

    public void setCurrentBlVersionId(long currentBlVersionId) {
        this.currentBlVersionId = currentBlVersionId;
    }

    public void setCurrentBlVersionNumber(String currentBlVersionNumber) {
        this.currentBlVersionNumber = currentBlVersionNumber;
    }

    public void setLaneId(long laneId) {
        this.laneId = laneId;
    }

    public void setLaneName(String laneName) {
        this.laneName = laneName;
    }

    public void setTargetBlVersionId(long targetBlVersionId) {
        this.targetBlVersionId = targetBlVersionId;
    }

    public void setTargetBlVersionNumber(String targetBlVersionNumber) {
        this.targetBlVersionNumber = targetBlVersionNumber;
    }

    public void setTargetCowCompressControl(int targetCowCompressControl) {
        this.targetCowCompressControl = targetCowCompressControl;
    }

    public void setUpdateAction(String updateAction) {
        this.updateAction = updateAction;
    }
}
