/*
 * Caps update searches per caller package and data type within a rolling one-day window. Counts
 * are kept as a JSON list of SearchPolicy entries in preferences under "SEARCH_COUNT_POLICY".
 * recordSearch loads that list, updates or adds the matching entry and writes it back. The cap
 * comes from cloud config through getSearchLimit2, which ChangeLogPolicyUtil also uses.
 */
package com.hihonor.dataupdate.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.cloudpara.bean.ResConfig;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import cloudconfig.CloudConfigStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 检查更新次数限制工具类
 */
public class SearchPolicyUtil {
    /**
     * 获取云端配置resConfig中的searchLimit，无有效值时默认100
     */
    public static int getSearchLimit2() {
        Optional<ResConfig> optionalResConfig = CloudConfigStore.getInstance().getConfig("resConfig", ResConfig.class);
        if (optionalResConfig.isPresent()) {
            int searchLimit = optionalResConfig.get().getSearchLimit();
            // A zero or negative configured value counts as missing and falls through to the
            // default.
            if (searchLimit > 0) {
                return searchLimit;
            }
        }
        return 100;
    }


    /**
     * Returns true when this caller and data type has reached the limit within its window, and
     * writes nothing on that path. Otherwise it counts the search, persists the list and returns
     * false. Entries are keyed by package and data type together, so one package searching two
     * data types holds two independent counters.
     */
    public static boolean recordSearch(String callPackageName, int dataType) {
        String jsonString = PreferenceUtils.getString("SEARCH_COUNT_POLICY", "");
        List<SearchPolicy> policyList = JsonUtils.fromJsonType(jsonString, new TypeToken<List<SearchPolicy>>() {
        }.getType());
        if (!SystemInfoUtils.isListNotEmpty(policyList)) {
            policyList = new ArrayList<>();
        }
        Optional<SearchPolicy> optionalPolicy = policyList.stream()
                .filter((SearchPolicy policy) -> matchesPolicy(callPackageName, dataType, policy))
                .findFirst();
        if (optionalPolicy.isPresent()) {
            SearchPolicy policy = optionalPolicy.get();
            long currentTime = System.currentTimeMillis();
            // More than 86400000 ms (24 hours) since the first search starts a new window with
            // this search counted as 1. Because of Math.abs, a clock moved back by more than a day
            // also resets the window.
            if (Math.abs(currentTime - policy.getFirstSearchTime()) > 86400000L) {
                policy.setFirstSearchTime(currentTime);
                policy.setSearchCount(1);
            } else {
                if (policy.getSearchCount() >= getSearchLimit2()) {
                    return true;
                }
                policy.setSearchCount(policy.getSearchCount() + 1);
            }
        } else {
            SearchPolicy newPolicy = new SearchPolicy();
            newPolicy.setItemId(callPackageName);
            newPolicy.setSearchCount(1);
            newPolicy.setPackageType(dataType);
            newPolicy.setFirstSearchTime(System.currentTimeMillis());
            policyList.add(newPolicy);
        }
        String strTemp = JsonUtils.toJson(policyList);
        PreferenceUtils.putString2("SEARCH_COUNT_POLICY", strTemp);

        return false;
    }

    private static boolean matchesPolicy(String callPackageName, int dataType, SearchPolicy policy) {
        return TextUtils.equals(callPackageName, policy.getItemId()) && dataType == policy.getPackageType();
    }

    @Keep
    private static class SearchPolicy {
        private String itemId;
        private int searchCount;
        private int packageType;
        private long firstSearchTime;

        public long getFirstSearchTime() {
            return firstSearchTime;
        }

        public String getItemId() {
            return itemId;
        }

        public int getPackageType() {
            return packageType;
        }

        public int getSearchCount() {
            return searchCount;
        }

        public void setFirstSearchTime(long firstSearchTime) {
            this.firstSearchTime = firstSearchTime;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setPackageType(int packageType) {
            this.packageType = packageType;
        }

        public void setSearchCount(int searchCount) {
            this.searchCount = searchCount;
        }
    }
}
