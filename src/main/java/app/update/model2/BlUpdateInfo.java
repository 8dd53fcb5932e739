/*
 * Carries one update entry that Gson reads from JSON by the SerializedName keys, and decides
 * through isValid whether that entry can be used. Most members are plain accessors over the mapped
 * fields. Only isValid has logic: it checks the version info, two numeric ranges, the target
 * component list and the update package list. It then checks that the type of every package
 * appears among the types of the components. The lists and nested objects are stored and returned
 * by reference.
 */
package app.update.model2;

import app.update.model.BlVersionInfo;
import app.update.model.UpdatePackage;
import com.google.gson.annotations.SerializedName;
import com.hihonor.basedata.bl.request.plugin.PluginInfo;
import com.hihonor.basedata.bl.response.ParamInfo;
import com.hihonor.basedata.bl.response.ResourceInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class BlUpdateInfo {

    @SerializedName("blVersionInfo")
    private BlVersionInfo blVersionInfo;

    /**
     * This is a primitive, so it reads as 0 when absent from JSON, and isValid then rejects it
     * because only 1 to 7 pass.
     */
    @SerializedName("blVersionType")
    private int blVersionType;

    /**
     * This also defaults to 0 when absent, which isValid accepts because its allowed range is -1
     * to 2.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("updatePathAttr")
    private String updatePathAttr;

    @SerializedName("dynamicAttr")
    private DynamicInfo dynamicAttr;

    @SerializedName("releaseRuleAttr")
    private String releaseRuleAttr;

    /**
     * The package type of each entry here goes into the allow-list that isValid checks every entry
     * of updatePackages against.
     */
    @SerializedName("targetBlComponents")
    private List<VersionInfo> targetBlComponents;

    @SerializedName("pollingPeriod")
    private String pollingPeriod;

    @SerializedName("updatePackages")
    private List<UpdatePackage> updatePackages;

    @SerializedName("descriptPackageId")
    private String descriptPackageId;

    @SerializedName("paramInfo")
    private ParamInfo paramInfo;

    @SerializedName("resourceInfo")
    private ResourceInfo resourceInfo;

    @SerializedName("pluginInfo")
    private PluginInfo pluginInfo;

    /**
     * Uses the same PluginInfo type as pluginInfo but maps to its own JSON key, so the two are
     * filled independently.
     */
    @SerializedName("apkInfo")
    private PluginInfo apkInfo;

    /**
     * The three long ids default to 0 when their keys are missing, and nothing in this class
     * checks them.
     */
    @SerializedName("ruleGroupId")
    private long ruleGroupId;

    @SerializedName("mccId")
    private long mccId;

    @SerializedName("upgradePathId")
    private long upgradePathId;

    @SerializedName("userType")
    private String userType;

    @SerializedName("errMsg")
    private String errMsg;

    @SerializedName("errCode")
    private String errCode;

    public void setErrCode(String s) {
        this.errCode = s;
    }

    public void setErrMsg(String s) {
        this.errMsg = s;
    }

    public void setMccId(long j) {
        this.mccId = j;
    }

    public void setParamInfo(ParamInfo paramInfo) {
        this.paramInfo = paramInfo;
    }

    public void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    public void setPollingPeriod(String str) {
        this.pollingPeriod = str;
    }

    public void setReleaseRuleAttr(String str) {
        this.releaseRuleAttr = str;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public void setRuleGroupId(long j) {
        this.ruleGroupId = j;
    }

    public void setStatus(int i) {
        this.status = i;
    }

    public void setTargetBlComponents(List<VersionInfo> list) {
        this.targetBlComponents = list;
    }

    public void setUpdatePackages(List<UpdatePackage> list) {
        this.updatePackages = list;
    }

    public void setUpdatePathAttr(String str) {
        this.updatePathAttr = str;
    }

    public void setUpgradePathId(long j) {
        this.upgradePathId = j;
    }

    public void setUserType(String s) {
        this.userType = s;
    }

    public PluginInfo getApkInfo() {
        return this.apkInfo;
    }

    public BlVersionInfo getBlVersionInfo() {
        return this.blVersionInfo;
    }

    public int getBlVersionType() {
        return this.blVersionType;
    }

    public String getDescriptPackageId() {
        return this.descriptPackageId;
    }

    public DynamicInfo getDynamicAttr() {
        return this.dynamicAttr;
    }

    public String getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public long getMccId() {
        return this.mccId;
    }

    public ParamInfo getParamInfo() {
        return this.paramInfo;
    }

    public PluginInfo getPluginInfo() {
        return this.pluginInfo;
    }

    public String getPollingPeriod() {
        return this.pollingPeriod;
    }

    public String getReleaseRuleAttr() {
        return this.releaseRuleAttr;
    }

    public ResourceInfo getResourceInfo() {
        return this.resourceInfo;
    }

    public long getRuleGroupId() {
        return this.ruleGroupId;
    }

    public int getStatus() {
        return this.status;
    }

    public List<VersionInfo> getTargetBlComponents() {
        return this.targetBlComponents;
    }

    public List<UpdatePackage> getUpdatePackages() {
        return this.updatePackages;
    }

    public String getUpdatePathAttr() {
        return this.updatePathAttr;
    }

    public long getUpgradePathId() {
        return this.upgradePathId;
    }

    public String getUserType() {
        return this.userType;
    }

    /**
     * Returns true only when every check passes and stops at the first failure. Most failures log
     * an error first, but a null or failing entry in either list returns false without a log line.
     */
    public boolean isValid() {
        BlVersionInfo blVersionInfo = this.blVersionInfo;
        if (blVersionInfo == null || !blVersionInfo.hasUpdateAction()) {
            LogUtil.logError("HnUpdateService", "Bl_verify: blVersionInfo is error");
            return false;
        }
        // The bounds are inclusive: 1 and 7 pass, while 0 and 8 fail.
        if (blVersionType < 1 || blVersionType > 7) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionType is error");
            return false;
        }
        // The bounds are inclusive: -1 and 2 pass, while -2 and 3 fail.
        if (status < -1 || status > 2) {
            LogUtil.logError("HnUpdateService", "Bl_verify: status is error");
            return false;
        }
        if (!SystemInfoUtils.isListNotEmpty(targetBlComponents)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: components is null");
            return false;
        }
        // Collects the package type of every target component so that each update package can be
        // matched against them. Duplicate types are kept, which does not affect the contains check
        // below.
        List<Integer> arrayList = new ArrayList<Integer>();
        for (VersionInfo versionInfo : targetBlComponents) {
            if (versionInfo == null || !versionInfo.isValid()) {
                return false;
            }
            arrayList.add(versionInfo.getVersionPackageType());
        }
        // The packages are checked only after every component has passed, so an entry with a bad
        // component fails before the packages are looked at.
        if (!SystemInfoUtils.isListNotEmpty(updatePackages)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: packages is null");
            return false;
        }
        // Each package must pass UpdateRequestFactory.verifyVersionItem and carry a type found
        // among the components. For example, component types [1, 3] accept packages of type 1 or 3
        // but reject a package of type 2.
        for (UpdatePackage updatePackage : updatePackages) {
            if (updatePackage == null || !UpdateRequestFactory.verifyVersionItem(updatePackage)) {
                return false;
            }
            if (!arrayList.contains(updatePackage.getVersionPackageType())) {
                LogUtil.logError("HnUpdateService", "Bl_verify: targetVersionPackageTypes not contains versionPackageType");
                return false;
            }
        }
        return true;
    }

    public void setApkInfo(PluginInfo pluginInfo) {
        this.apkInfo = pluginInfo;
    }

    public void setBlVersionInfo(BlVersionInfo blVersionInfo) {
        this.blVersionInfo = blVersionInfo;
    }

    public void setBlVersionType(int i) {
        this.blVersionType = i;
    }

    public void setDescriptPackageId(String str) {
        this.descriptPackageId = str;
    }

    public void setDynamicAttr(DynamicInfo dynamicInfo) {
        this.dynamicAttr = dynamicInfo;
    }
}
