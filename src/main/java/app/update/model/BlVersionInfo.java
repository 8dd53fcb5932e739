package app.update.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;

/**
 * The type Bl version info.
 */
public class BlVersionInfo implements Cloneable {
    @SerializedName("blVersionType")
    private int type;

    @SerializedName("currentBlVersionId")
    private long currentVersionId;

    @SerializedName("currentBlVersionNumber")
    private String currentVersionNumber;

    @SerializedName("laneId")
    private long laneId;

    @SerializedName("laneName")
    private String laneName;

    @SerializedName("targetBlVersionId")
    private long targetVersionId;

    @SerializedName("targetBlVersionNumber")
    private String targetVersionNumber;

    @SerializedName("updateAction")
    private String updateAction;

    @SerializedName("targetCowCompressControl")
    private int targetCowCompressControl = 2;

    @Override
    public BlVersionInfo clone() {
        try {
            // Shallow copy: the String fields are shared, which is harmless because strings are
            // immutable.
            return (BlVersionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.logError("Character_OUC", "BlVersionInfo CloneNotSupportedException: " +
                    e.getMessage());
            // Falls back to returning this object itself, so a caller that edits the "clone" would
            // edit the original.
            return this;
        }
    }

    /**
     * Description: getter for type.
     *
     * @return type - type
     */
    public int getType() {
        return type;
    }

    /**
     * getter for currentVersionId.
     *
     * @return currentVersionId
     */
    public long getCurrentVersionId() {
        return currentVersionId;
    }

    /**
     * getter for currentVersionNumber.
     *
     * @return currentVersionNumber
     */
    public String getCurrentVersionNumber() {
        return currentVersionNumber;
    }

    public long getLaneId() {
        return laneId;
    }

    public String getLaneName() {
        return laneName;
    }

    /**
     * getter for targetVersionId.
     *
     * @return targetVersionId
     */
    public long getTargetVersionId() {
        return targetVersionId;
    }

    /**
     * getter for targetVersionNumber.
     *
     * @return targetVersionNumber
     */
    public String getTargetVersionNumber() {
        return targetVersionNumber;
    }

    public int getTargetCowCompressControl() {
        return targetCowCompressControl;
    }

    /**
     * getter for updateAction.
     *
     * @return updateAction.
     */
    public String getUpdateAction() {
        return updateAction;
    }

    /**
     * True only when updateAction is neither null nor empty; logs an error on the false path as a
     * side effect.
     */
    public boolean hasUpdateAction() {
        if (TextUtils.isEmpty(updateAction)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: updateAction is null");
            return false;
        }
        return true;
    }

    /**
     * Description: setter for type.
     *
     * @param type - type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * setter for currentVersionId.
     *
     * @param currentVersionId setter for currentVersionId
     */
    public void setCurrentVersionId(long currentVersionId) {
        this.currentVersionId = currentVersionId;
    }

    /**
     * setter for currentVersionNumber.
     *
     * @param currentVersionNumber setter for Number
     */
    public void setCurrentVersionNumber(String currentVersionNumber) {
        this.currentVersionNumber = currentVersionNumber;
    }

    /**
     * setter for laneId.
     *
     * @param laneId laneId
     */
    public void setLaneId(long laneId) {
        this.laneId = laneId;
    }

    /**
     * setter for laneName.
     *
     * @param laneName laneName
     */
    public void setLaneName(String laneName) {
        this.laneName = laneName;
    }

    /**
     * setter for targetVersionId.
     *
     * @param targetVersionId targetVersionId
     */
    public void setTargetVersionId(long targetVersionId) {
        this.targetVersionId = targetVersionId;
    }

    /**
     * setter for targetVersionNumber.
     *
     * @param targetVersionNumber targetVersionNumber
     */
    public void setTargetVersionNumber(String targetVersionNumber) {
        this.targetVersionNumber = targetVersionNumber;
    }

    public void setTargetCowCompressControl(int targetCowCompressControl) {
        this.targetCowCompressControl = targetCowCompressControl;
    }

    /**
     * setter for updateAction.
     *
     * @param updateAction updateAction.
     */
    public void setUpdateAction(String updateAction) {
        this.updateAction = updateAction;
    }
}
