/*
 * Holds one BL version check result, parsed by Gson from the JSON keys named in each
 * @SerializedName, and checks it with validate before use. validate works down the tree in order:
 * the nested BlVersionInfo, the ranges of the type and the status, each TargetBlComponent, and
 * then each UpdatePackage. It returns false at the first failure. The types of the valid target
 * components are collected first, so that each update package's type can be checked against them.
 * CheckResult calls validate only for entries whose status is 0.
 */
package bl.check.response;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basedata.bl.response.ParamInfo;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Information of BL versions.
 */
public class BlVersionCheckResult {
    /**
     * Status code of this result. validate accepts only -1 through 2, and CheckResult validates an
     * entry only when this is 0. Gson leaves it at 0 when the key is absent, so such an entry is
     * validated.
     */
    @SerializedName("status")
    private int status;

    /**
     * Package id that CheckResult looks up among the version list's ids when it is non-empty,
     * unless blVersionType is 4.
     */
    @SerializedName("descriptPackageId")
    private String descriptPackageId;

    /**
     * Kind of BL version. A missing key leaves 0, which validate rejects because the accepted
     * range starts at 1. CheckResult also skips its descriptPackageId lookup when this is 4.
     */
    @SerializedName("blVersionType")
    private int blVersionType;

    @SerializedName("pollingPeriod")
    private String pollingPeriod;

    @SerializedName("dynamicAttr")
    private DynamicAttr dynamicAttr;

    @SerializedName("ruleGroupId")
    private long ruleGroupId;

    @SerializedName("updatePathAttr")
    private String updatePathAttr;

    @SerializedName("upgradePathId")
    private long upgradePathId;

    @SerializedName("releaseRuleAttr")
    private String releaseRuleAttr;

    @SerializedName("blVersionInfo")
    private BlVersionInfo blVersionInfo;

    @SerializedName("paramInfo")
    private ParamInfo paramInfo;

    @SerializedName("mccId")
    private long mccId;

    @SerializedName("userType")
    private String userType;

    /**
     * The versionPackageType values of these components form the set of types allowed for
     * updatePackages.
     */
    @SerializedName("targetBlComponents")
    private List<TargetBlComponent> targetBlComponents;

    /**
     * Each package's type must appear among targetBlComponents, and each versionId must appear in
     * the enclosing CheckResult's versionList.
     */
    @SerializedName("updatePackages")
    private List<UpdatePackage> updatePackages;

    @SerializedName("errCode")
    private String errCode;

    @SerializedName("errMsg")
    private String errMsg;

    public void setPollingPeriod(String pollingPeriod) {
        this.pollingPeriod = pollingPeriod;
    }

    public void setReleaseRuleAttr(String releaseRuleAttr) {
        this.releaseRuleAttr = releaseRuleAttr;
    }

    public void setRuleGroupId(long ruleGroupId) {
        this.ruleGroupId = ruleGroupId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTargetBlComponents(List<TargetBlComponent> targetBlComponents) {
        this.targetBlComponents = targetBlComponents;
    }

    public void setUpdatePackages(List<UpdatePackage> updatePackages) {
        this.updatePackages = updatePackages;
    }

    public void setUpdatePathAttr(String updatePathAttr) {
        this.updatePathAttr = updatePathAttr;
    }

    public void setUpgradePathId(long upgradePathId) {
        this.upgradePathId = upgradePathId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public BlVersionInfo getBlVersionInfo() {
        return blVersionInfo;
    }

    public int getBlVersionType() {
        return blVersionType;
    }

    public String getDescriptPackageId() {
        return descriptPackageId;
    }

    public DynamicAttr getDynamicAttr() {
        return dynamicAttr;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public long getMccId() {
        return mccId;
    }

    public ParamInfo getParamInfo() {
        return paramInfo;
    }

    public String getPollingPeriod() {
        return pollingPeriod;
    }

    public String getReleaseRuleAttr() {
        return releaseRuleAttr;
    }

    public long getRuleGroupId() {
        return ruleGroupId;
    }

    public int getStatus() {
        return status;
    }

    public List<TargetBlComponent> getTargetBlComponents() {
        return targetBlComponents;
    }

    public List<UpdatePackage> getUpdatePackages() {
        return updatePackages;
    }

    public String getUpdatePathAttr() {
        return updatePathAttr;
    }

    public long getUpgradePathId() {
        return upgradePathId;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * validate data parse to bean
     *
     * @return true valid
     */
    public boolean validate() {
        // A missing blVersionInfo and one that fails its own check both log the same message and
        // reject the result.
        if (blVersionInfo == null) {
            OucLog.error("TallaVex", "Bl_verify: blVersionInfo is error");
            return false;
        }
        if (!blVersionInfo.validate()) {
            OucLog.error("TallaVex", "Bl_verify: blVersionInfo is error");
            return false;
        }
        // supported BL version types are 1..4
        if (blVersionType < 1 || blVersionType > 4) {
            OucLog.error("TallaVex", "Bl_verify: versionType is error");
            return false;
        }
        // supported update status values are -1..2
        if (status < -1 || status > 2) {
            OucLog.error("TallaVex", "Bl_verify: status is error");
            return false;
        }
        // The component list must pass OucBlUtility.isNotEmpty before it is iterated.
        if (!OucBlUtility.isNotEmpty(targetBlComponents)) {
            OucLog.error("TallaVex", "Bl_verify: components is null");
            return false;
        }
        // Types of the valid components, in list order. Duplicates are kept, which does not change
        // the later contains lookups.
        List<Integer> blTypes = new ArrayList<>();
        for (TargetBlComponent component : targetBlComponents) {
            // A null entry rejects the whole result without a log line.
            if (component == null) {
                return false;
            }
            if (component.validate()) {
                blTypes.add(component.getVersionPackageType());
            } else {
                return false;
            }
        }
        // Packages are checked only after every component has passed, so blTypes is complete by
        // this point.
        if (!OucBlUtility.isNotEmpty(updatePackages)) {
            OucLog.error("TallaVex", "Bl_verify: packages is null");
            return false;
        }
        for (UpdatePackage updatePackage : updatePackages) {
            if (updatePackage == null) {
                return false;
            }
            if (updatePackage.validate()) {
                // A package's type must be one that a target component declared. With components
                // of types 1 and 2, a package of type 3 fails here even though its own validate
                // passed.
                if (!blTypes.contains(updatePackage.getVersionPackageType())) {
                    OucLog.error("TallaVex", "Bl_verify: targetVersionPackageTypes not contains versionPackageType");
                    return false;
                }
            } else {
                return false;
            }
        }
        // Reaching here means every component and every package passed its own check and the type
        // match.
        return true;
    }

    public void setBlVersionInfo(BlVersionInfo blVersionInfo) {
        this.blVersionInfo = blVersionInfo;
    }

    public void setBlVersionType(int blVersionType) {
        this.blVersionType = blVersionType;
    }

    public void setDescriptPackageId(String descriptPackageId) {
        this.descriptPackageId = descriptPackageId;
    }

    public void setDynamicAttr(DynamicAttr dynamicAttr) {
        this.dynamicAttr = dynamicAttr;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setMccId(long mccId) {
        this.mccId = mccId;
    }

    public void setParamInfo(ParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }
}
