/*
 * Keeps a daily count of changelog searches per package, stored as one JSON list under a single
 * CacheStore key. checkSearchLimit reads the list, counts the current search, writes the list
 * back, and answers true once a package has made 100 searches within 24 hours of its first counted
 * search. removePolicy deletes a package's entry.
 */
package com.hihonor.pluginupdateservice.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.utils.CacheStore;
import com.hihonor.basemodule.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 获取Changelog策略工具类
 *
 */
public final class ChangeLogPolicyUtil {
    private static final String policyKey = "PLUGIN_GET_CHANGELOG_POLICY";

    /**
     * 检查获取changelog查找是否超过限制
     *
     * @param packageName 包名
     * @return boolean
     */
    public static boolean checkSearchLimit(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // If the stored JSON gives no list, counting starts from an empty one.
        String cache = CacheStore.getString(policyKey, "");
        Type type = new TypeToken<List<GetChangeLogPolicy>>() {
        }.getType();
        List<GetChangeLogPolicy> policies = JsonUtils.fromJsonType(cache, type);
        if (policies == null) {
            policies = new ArrayList<>();
        }
        Optional<GetChangeLogPolicy> optional =
                policies.stream().filter(item -> isSamePackage(packageName, item)).findFirst();

        if (optional.isPresent()) {
            GetChangeLogPolicy policy = optional.get();
            // 超过24小时，清空
            if (Math.abs(System.currentTimeMillis() - policy.firstSearchTime) > 24 * 60 * 60 * 1000L) {
                policy.firstSearchTime = System.currentTimeMillis();
                policy.searchCount = 1;
            } else {
                // At the limit nothing is written back, so the 101st and every later call in the
                // window returns true and leaves the stored count at 100.
                if (policy.searchCount >= 100) {
                    return true;
                }
                policy.searchCount = policy.searchCount + 1;
            }
        } else {
            GetChangeLogPolicy policy = new GetChangeLogPolicy();
            policy.packageName = packageName;
            policy.searchCount = 1;
            policy.firstSearchTime = System.currentTimeMillis();
            policies.add(policy);
        }
        CacheStore.putString2(policyKey, JsonUtils.toJson(policies));
        return false;
    }

    private static boolean isSamePackage(String packageName, GetChangeLogPolicy item) {
        return TextUtils.equals(packageName, item.packageName);
    }

    private static boolean hasPackageName(String packageName, GetChangeLogPolicy item) {
        return item.packageName.equals(packageName);
    }

    /**
     * 移除策略
     *
     * @param packageName 包名
     */
    public static void removePolicy(String packageName) {
        // Does nothing when no policies are stored. Otherwise it removes every entry for the
        // package and writes the remaining list back.
        String cache = CacheStore.getString(policyKey, "");
        Type type = new TypeToken<List<GetChangeLogPolicy>>() {
        }.getType();
        List<GetChangeLogPolicy> policies = JsonUtils.fromJsonType(cache, type);
        if (policies == null || policies.isEmpty()) {
            return;
        }
        policies.removeIf(item -> hasPackageName(packageName, item));
        CacheStore.putString2(policyKey, JsonUtils.toJson(policies));
    }

    @Keep
    private static class GetChangeLogPolicy {
        private String packageName;
        /**
         * Searches counted in the current window, from 1 up to 100.
         */
        private int searchCount;
        /**
         * Epoch milliseconds at which the current 24-hour window began.
         */
        private long firstSearchTime;
    }

}
