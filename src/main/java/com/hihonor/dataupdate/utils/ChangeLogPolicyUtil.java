/*
 * Builds changelog result entries for data-update components and caps how often each version's
 * changelog may be queried. A changelog section matched to a locale supplies a title and a module
 * list. The module list is converted to FeatureModule objects through a JSON round trip. Version
 * number and byte size are looked up in VersionDao, using the detail's title as a version id.
 * Per-version query counts are held as a JSON list in preferences under "GET_CHANGELOG_POLICY":
 * isChangeLogSearchLimited reads, updates and rewrites that list, while removeChangeLogPolicy and
 * clearChangeLog drop an entry from it. The daily cap is read from
 * SearchPolicyUtil.getSearchLimit2.
 */
package com.hihonor.dataupdate.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.param.DataUpdateChangeLogResultInfo;
import com.hihonor.basemodule.changelog.FeatureModule;

import app.update.model.BlVersionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class ChangeLogPolicyUtil {
    private ChangeLogPolicyUtil() {
    }

    /**
     * Deletes the cached "<versionId>.xml" file in the app files directory, then removes the
     * version's query-count entry unless the calling process is "com.hihonor.ouc". A null
     * component does nothing.
     */
    public static void clearChangeLog(NewVersionComponent component) {
        if (component == null) {
            return;
        }
        String versionId = component.getVersionId();
        String fileName = VendorFileUtils.getAppFilesDirPath() + versionId + ".xml";
        VendorFileUtils.deleteFile(fileName);
        if (!"com.hihonor.ouc".equals(component.getCallProcessName())) {
            removeChangeLogPolicy(versionId);
        }
    }

    /**
     * Wraps one section that has already been matched into a one-element list, setting only the
     * name and modules; version and size stay unset. A null section yields an empty list, not
     * null.
     */
    public static List<DataUpdateChangeLogResultInfo>
    toChangeLogResultList(ChangeLogDetail.Section changeLogSection) {
        List<DataUpdateChangeLogResultInfo> dataUpdateChangeLogResultInfoList = new ArrayList<>();
        if (changeLogSection == null) {
            return dataUpdateChangeLogResultInfoList;
        }
        DataUpdateChangeLogResultInfo dataUpdateChangeLogResultInfo = new DataUpdateChangeLogResultInfo();
        dataUpdateChangeLogResultInfo.name = changeLogSection.getTitle();
        // Serializing the modules and parsing them back as List<FeatureModule> converts the
        // section's module objects into the type the result field holds.
        dataUpdateChangeLogResultInfo.featureModuleList = JsonUtils.fromJsonType(
                JsonUtils.toJson(changeLogSection.getModules()),
                new TypeToken<List<FeatureModule>>() {
                }.getType());
        dataUpdateChangeLogResultInfoList.add(dataUpdateChangeLogResultInfo);
        return dataUpdateChangeLogResultInfoList;
    }

    /**
     * Returns null, not an empty list, when the input is null or empty. Otherwise it returns
     * exactly one entry per detail, in input order. A detail with no section matching targetLocale
     * still adds an entry, with every field left unset.
     */
    @Nullable
    public static List<DataUpdateChangeLogResultInfo> buildChangeLogResults(String targetLocale,
                                                                            List<ChangeLogDetail> changeLogDetailList) {
        if (!SystemInfoUtils.isListNotEmpty(changeLogDetailList)) {
            return null;
        }
        List<DataUpdateChangeLogResultInfo> dataUpdateChangeLogResultInfoList = new ArrayList<>();
        for (ChangeLogDetail changeLogDetail : changeLogDetailList) {
            ChangeLogDetail.Section changelogSection =
                    FeatureChangeLogParser.matchLanguage(targetLocale, changeLogDetail);
            DataUpdateChangeLogResultInfo dataUpdateChangeLogResultInfo = new DataUpdateChangeLogResultInfo();
            if (changelogSection != null) {
                dataUpdateChangeLogResultInfo.name = changelogSection.getTitle();
                dataUpdateChangeLogResultInfo.featureModuleList = JsonUtils.fromJsonType(
                        JsonUtils.toJson(changelogSection.getModules()),
                        new TypeToken<List<FeatureModule>>() {
                        }.getType());
                // The detail's title is used as the version id for the database lookup.
                // getVersionAndSize always returns two slots, but both are null when no row
                // matches, and the empty checks below then leave version and packageSize unset.
                String[] versionAndPackageSize = getVersionAndSize(changeLogDetail.getTitle());
                String version = null;
                String packageSize = null;
                if (versionAndPackageSize.length == 2) {
                    version = versionAndPackageSize[0];
                    packageSize = versionAndPackageSize[1];
                }
                if (!TextUtils.isEmpty(version)) {
                    dataUpdateChangeLogResultInfo.version = version;
                }
                // A numeric string such as "1048576" becomes 1048576L. A non-numeric string is
                // logged and skipped, so packageSize keeps its default.
                if (!TextUtils.isEmpty(packageSize)) {
                    try {
                        dataUpdateChangeLogResultInfo.packageSize = Long.parseLong(packageSize);
                    } catch (NumberFormatException e) {
                        LogUtil.logError("HnUpdateService", "getDataUpdateChangeLogResultInfo NumberFormatException");
                    }
                }
            }
            dataUpdateChangeLogResultInfoList.add(dataUpdateChangeLogResultInfo);
        }
        return dataUpdateChangeLogResultInfoList;
    }


    /**
     * Returns {version number, byte size as text} for the first row matching the id, or two nulls
     * when none does. The version prefers the BL target version number and falls back to the
     * component's own version number if additional info, BL version info or the target number is
     * null. For example, a byte size of 2048 gives "2048".
     */
    private static String[] getVersionAndSize(String versionId) {
        String[] version = new String[2];
        List<NewVersionComponent> componentList = VersionDao.queryByVersionIds(
                Collections.singletonList(versionId));
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            return version;
        }
        NewVersionComponent component = componentList.get(0);
        String versionNumber = Optional.ofNullable(component.getBlAdditionalInfo())
                .map(BlAdditionalInfo::getBlVersionInfo)
                .map(BlVersionInfo::getTargetVersionNumber)
                .orElse(component.getVersionNumber());
        long packageSize = component.getByteSize();
        version[0] = versionNumber;
        version[1] = String.valueOf(packageSize);
        return version;
    }

    /**
     * Returns true, without recording anything, once this version has reached the limit within its
     * current window. Otherwise it counts this query, persists the list, and returns false. An
     * empty id returns false and stores nothing.
     */
    public static boolean isChangeLogSearchLimited(String versionId) {
        if (TextUtils.isEmpty(versionId)) {
            return false;
        }
        String jsonString = PreferenceUtils.getString("GET_CHANGELOG_POLICY", "");
        List<GetChangeLogPolicy> policyList = JsonUtils.fromJsonType(jsonString, new TypeToken<List<GetChangeLogPolicy>>() {
        }.getType());
        // A null or empty parsed list is replaced by a fresh list, so the first query for any
        // version creates its entry.
        if (!SystemInfoUtils.isListNotEmpty(policyList)) {
            policyList = new ArrayList<>();
        }
        Optional<GetChangeLogPolicy> optionalPolicy = policyList.stream()
                .filter(policy -> isPolicyForVersion(versionId, policy))
                .findFirst();
        if (optionalPolicy.isPresent()) {
            GetChangeLogPolicy policy = optionalPolicy.get();
            long currentTime = System.currentTimeMillis();
            // 距首次查询超过一天，则重新开始计数
            if (Math.abs(currentTime - policy.firstSearchTime) > 86400000L) {
                // The window starts at the first query, not at a calendar day. With a limit of
                // 100, a first query at T and 100 queries before T+1h, the next query returns
                // true. A query at T+25h resets the count to 1. Math.abs also resets the window if
                // the clock has moved back by more than a day.
                policy.firstSearchTime = currentTime;
                policy.searchCount = 1;
            } else {
                if (policy.searchCount >= SearchPolicyUtil.getSearchLimit2()) {
                    return true;
                }
                policy.searchCount++;
            }
        } else {
            GetChangeLogPolicy newPolicy = new GetChangeLogPolicy();
            newPolicy.setVersionId(versionId);
            newPolicy.searchCount = 1;
            newPolicy.firstSearchTime = System.currentTimeMillis();
            policyList.add(newPolicy);
        }
        // Every path that does not return true rewrites the whole list, including the new or
        // updated entry.
        String strTemp = JsonUtils.toJson(policyList);
        PreferenceUtils.putString2("GET_CHANGELOG_POLICY", strTemp);
        return false;
    }

    private static boolean isPolicyForVersion(String versionId, GetChangeLogPolicy policy) {
        return TextUtils.equals(versionId, policy.versionId);
    }

    private static boolean isPolicyVersionEqual(String versionId, GetChangeLogPolicy policy) {
        return policy.getVersionId().equals(versionId);
    }

    /**
     * Drops every entry whose stored id equals versionId and rewrites the list. When nothing is
     * stored, it returns without writing.
     */
    public static void removeChangeLogPolicy(String versionId) {
        String jsonString = PreferenceUtils.getString("GET_CHANGELOG_POLICY", "");
        List<GetChangeLogPolicy> policyList = JsonUtils.fromJsonType(jsonString, new TypeToken<List<GetChangeLogPolicy>>() {
        }.getType());
        if (!SystemInfoUtils.isListNotEmpty(policyList)) {
            return;
        }
        policyList.removeIf(policy -> isPolicyVersionEqual(versionId, policy));
        String strTemp = JsonUtils.toJson(policyList);
        PreferenceUtils.putString2("GET_CHANGELOG_POLICY", strTemp);
    }

    @Keep
    private static class GetChangeLogPolicy {
        private String versionId;
        /**
         * Number of queries counted since firstSearchTime.
         */
        private int searchCount;
        /**
         * Start of the current window, in epoch milliseconds from System.currentTimeMillis.
         */
        private long firstSearchTime;

        public String getVersionId() {
            return versionId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

    }
}
