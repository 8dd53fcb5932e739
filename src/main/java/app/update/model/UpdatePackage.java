package app.update.model;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;

/**
 * UpdatePackage
 */
public class UpdatePackage implements Cloneable {
    /**
     * A primitive int, so an absent "packageIndex" reads back as 0, the same as an explicit 0.
     */
    @SerializedName("packageIndex")
    private int packageIndex;

    @SerializedName("versionId")
    private String versionId;

    @SerializedName("versionPackageType")
    private int versionPackageType;

    @Override
    public UpdatePackage clone() {
        try {
            // All fields are primitives or Strings, so this shallow copy is fully independent of
            // the original.
            return (UpdatePackage) super.clone();
        } catch (CloneNotSupportedException e1) {
            LogUtil.logError("Character_OUC", "UpdatePackage CloneNotSupportedException: " +
                    e1.getMessage());
            // On failure the same instance is returned, so changes to the result also change the
            // source.
            return this;
        }
    }

    /**
     * getter for packageIndex.
     *
     * @return packageIndex
     */
    public int getPackageIndex() {
        return packageIndex;
    }

    /**
     * getter for versionId.
     *
     * @return versionId
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * getter for versionPackageType.
     *
     * @return versionPackageType
     */
    public int getVersionPackageType() {
        return versionPackageType;
    }

    /**
     * setter for packageIndex.
     *
     * @param packageIndex setter for packageIndex
     */
    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    /**
     * setter for versionId.
     *
     * @param versionId setter for versionId
     */
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * setter for versionPackageType.
     *
     * @param versionPackageType versionPackageType.
     */
    public void setVersionPackageType(int versionPackageType) {
        this.versionPackageType = versionPackageType;
    }
}
