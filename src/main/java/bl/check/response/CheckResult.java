/*
 * Holds the body of a BL upgrade query reply: the per-version check results, the list of
 * downloadable version items, a parameter polling period, and vendor and app data. validate first
 * checks every VersionItem and collects their versionIds. It then checks each check result with
 * status 0 and confirms that the package ids it refers to appear among those ids. The version list
 * must be handled first because the ids it yields are the lookup set for the second pass.
 */
package bl.check.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.util.log.OucLog;
import app.update.model4.VendorInfo;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of query BL upgrades result.
 */
public class CheckResult {
    /**
     * List of BL version check results.
     */
    @SerializedName("blVersionCheckResults")
    private List<BlVersionCheckResult> blVersionCheckResults;

    /**
     * Item list of version information.
     */
    @SerializedName("versionList")
    private List<VersionItem> versionList;

    /**
     * 客户化参数轮询周期
     */
    @SerializedName("paramPollingPeriod")
    private int paramPollingPeriod;

    @SerializedName("cotaInfo")
    private VendorInfo cotaInfo;

    @SerializedName("appList")
    private AppList appList;

    public AppList getAppList() {
        return appList;
    }

    public List<BlVersionCheckResult> getBlVersionCheckResults() {
        return blVersionCheckResults;
    }

    public VendorInfo getCotaInfo() {
        return cotaInfo;
    }

    public int getParamPollingPeriod() {
        return paramPollingPeriod;
    }

    public List<VersionItem> getVersionList() {
        return versionList;
    }

    /**
     * validate data parse to bean
     *
     * @return true valid
     */
    public boolean validate() {
        // Both lists must hold entries; versionList is tested directly for null and for being
        // empty.
        if (!OucBlUtility.isNotEmpty(blVersionCheckResults)) {
            OucLog.error("TallaVex", "Bl_verify: checkResults is null");
            return false;
        }
        if (versionList == null || versionList.isEmpty()) {
            OucLog.error("TallaVex", "Bl_verify: versionList is null");
            return false;
        }

        // Ids of all valid version items, in list order, used as the lookup set below.
        List<String> versionIds = new ArrayList<>();
        for (VersionItem versionItem : versionList) {
            // A null or invalid version item rejects the whole body, so one bad item blocks every
            // check result.
            if (versionItem == null) {
                return false;
            }
            if (versionItem.validate()) {
                versionIds.add(versionItem.getVersionId());
            } else {
                return false;
            }
        }

        for (BlVersionCheckResult checkResult : blVersionCheckResults) {
            // Null check results are skipped, whereas null version items fail the whole body.
            if (checkResult == null) {
                continue;
            }
            // only successful check results (status 0) are validated
            if (checkResult.getStatus() == 0) {
                if (!checkResult.validate()) {
                    return false;
                }
                // A null or empty descriptPackageId is not looked up. A non-empty one must name a
                // version item unless the type is 4. For example, id "a" with version ids ["b"]
                // fails at type 1 but passes at type 4.
                String descriptPackageId = checkResult.getDescriptPackageId();
                if (!TextUtils.isEmpty(descriptPackageId) && !versionIds.contains(descriptPackageId)
                        && checkResult.getBlVersionType() != 4) {
                    OucLog.error("TallaVex", "Bl_verify: versionIds not contains descriptPackageId");
                    return false;
                }
                // checkResult.validate has already required a non-empty package list with no null
                // entries and a non-empty versionId in each, so each package can be read and
                // looked up directly.
                for (UpdatePackage updatePackage : checkResult.getUpdatePackages()) {
                    if (!versionIds.contains(updatePackage.getVersionId())) {
                        OucLog.error("TallaVex", "Bl_verify: versionIds not contains versionId");
                        return false;
                    }
                }
            }
        }
        // Results with a status other than 0 reach here unchecked, so true does not mean every
        // entry was validated.
        return true;
    }

    public void setAppList(AppList appList) {
        this.appList = appList;
    }

    public void setBlVersionCheckResults(List<BlVersionCheckResult> blVersionCheckResults) {
        this.blVersionCheckResults = blVersionCheckResults;
    }

    public void setCotaInfo(VendorInfo cotaInfo) {
        this.cotaInfo = cotaInfo;
    }

    public void setParamPollingPeriod(int paramPollingPeriod) {
        this.paramPollingPeriod = paramPollingPeriod;
    }

    public void setVersionList(List<VersionItem> versionList) {
        this.versionList = versionList;
    }
}
