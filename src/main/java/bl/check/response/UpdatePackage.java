/*
 * Describes one package to update within a check result, by package type, index, and the versionId
 * of the VersionItem that supplies it. validate requires a supported type and a non-empty
 * versionId. BlVersionCheckResult then requires the type to match a target component, and
 * CheckResult requires the id to be in its version list.
 */
package bl.check.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

/**
 * Information of packages whose BL version will be updated.
 */
public class UpdatePackage {
    @SerializedName("versionPackageType")
    private int versionPackageType;

    /**
     * validate does not check packageIndex, and a missing key leaves it at 0.
     */
    @SerializedName("packageIndex")
    private int packageIndex;

    @SerializedName("versionId")
    private String versionId;

    public int getPackageIndex() {
        return packageIndex;
    }

    public String getVersionId() {
        return versionId;
    }

    public int getVersionPackageType() {
        return versionPackageType;
    }

    /**
     * validate data parse to bean
     *
     * @return true valid
     */
    public boolean validate() {
        if (!OucBlUtility.isBlTypeSupported(versionPackageType)) {
            OucLog.error("TallaVex", "Bl_verify: versionPackageType error");
            return false;
        }
        // A non-empty id is required here because CheckResult looks it up in the version id list.
        if (TextUtils.isEmpty(versionId)) {
            OucLog.error("TallaVex", "Bl_verify: versionId is null");
            return false;
        }
        return true;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionPackageType(int versionPackageType) {
        this.versionPackageType = versionPackageType;
    }
}
