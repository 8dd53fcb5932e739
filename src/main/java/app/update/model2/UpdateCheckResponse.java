/*
 * Holds the Gson-mapped result of a version check: per-item check results, the version entries
 * they refer to, and two polling periods. isValid decides whether the result may be used at all.
 * It first checks the version list and collects its ids, then checks each status-0 result against
 * those ids, and a single failure rejects the whole response.
 */
package app.update.model2;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import app.update.model.UpdatePackage;

import java.util.ArrayList;
import java.util.List;

public class UpdateCheckResponse {
    @SerializedName("blVersionCheckResults")
    private List<BlUpdateInfo> checkResults;

    @SerializedName("versionList")
    private List<VersionEntry> versionList;

    /**
     * When a polling period key is absent, Gson leaves the int at 0.
     */
    @SerializedName("resourcePollingPeriod")
    private int resourcePollingPeriod;

    @SerializedName("paramPollingPeriod")
    private int paramPollingPeriod;

    public List<BlUpdateInfo> getCheckResults() {
        return checkResults;
    }

    public int getParamPollingPeriod() {
        return paramPollingPeriod;
    }

    public int getResourcePollingPeriod() {
        return resourcePollingPeriod;
    }

    public List<VersionEntry> getVersionList() {
        return versionList;
    }

    /**
     * For example, versionList ids ["a","b"] with a status-0 result whose package has versionId
     * "c" return false. A null entry in versionList also fails.
     */
    public boolean isValid() {
        if (!SystemInfoUtils.isListNotEmpty(checkResults)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: checkResults is null");
            return false;
        }
        if (versionList == null || versionList.isEmpty()) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionList is null");
            return false;
        }
        List<String> versionIds = new ArrayList<>();
        for (VersionEntry version : versionList) {
            if (version == null || !version.isValid()) {
                return false;
            }
            versionIds.add(version.getVersionId());
        }

        for (BlUpdateInfo updateInfo : checkResults) {
            // Null results and results with a nonzero status are skipped unchecked, so they can
            // never make the response invalid.
            if (updateInfo != null) {
                if (updateInfo.getStatus() == 0) {
                    //整个blInfo只要有一个应用包字段不合法，则整个请求结果不生效
                    if (!updateInfo.isValid()) {
                        return false;
                    }
                    List<UpdatePackage> updatePackages = updateInfo.getUpdatePackages();
                    for (UpdatePackage updatePackage : updatePackages) {
                        //应用包中的versionId必须在versionList中存在，否则不生效
                        if (!versionIds.contains(updatePackage.getVersionId())) {
                            LogUtil.logError("HnUpdateService", "Bl_verify: versionIds not contains versionId");
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public void setCheckResults(List<BlUpdateInfo> checkResults) {
        this.checkResults = checkResults;
    }

    public void setParamPollingPeriod(int paramPollingPeriod) {
        this.paramPollingPeriod = paramPollingPeriod;
    }

    public void setResourcePollingPeriod(int resourcePollingPeriod) {
        this.resourcePollingPeriod = resourcePollingPeriod;
    }

    public void setVersionList(List<VersionEntry> versionList) {
        this.versionList = versionList;
    }
}
