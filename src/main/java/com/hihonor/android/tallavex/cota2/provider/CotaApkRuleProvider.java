/*
 * Builds the list of installed COTA packages (app id plus local version code) for a request.
 * getInstalledCotaApks merges app id to lookup key maps read from JSON settings with a hard-coded
 * map. It refills the static installed-package table and resolves each lookup key against it
 * through findVersionCode. A stored ignore version can raise the reported code. findVersionCode
 * reads only that table, so it is meaningful only after getInstalledCotaApks has refilled it in
 * the same pass.
 */
package com.hihonor.android.tallavex.cota2.provider;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.bean.ApkRequestRule;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：COTA规则数据接口类
 */
public class CotaApkRuleProvider {
    /**
     * Static table of installed packages keyed by lookup key, shared by both methods; it is
     * cleared and refilled on every getInstalledCotaApks call and read only by findVersionCode.
     */
    private static Map<String, ApkRequestRule> req2ApkBeanMap = new HashMap<>();

    /**
     * 获取已安装的cota列表
     *
     * @return List<ApkRequestRule> 已安装的cota列表
     */
    public static List<ApkRequestRule> getInstalledCotaApks() {
        // When the list version equals "R0", no settings are read and an empty list is returned.
        boolean isDefaultVersion = TextUtils.equals(ApkDataAccess.getListVersion(), "R0");
        OucLog.info("COTA_OUC", "isDefaultVersion" + isDefaultVersion);
        if (isDefaultVersion) {
            return new ArrayList<>();
        }
        String cotaJson = CotaUtils.getSettingValue("request_cota_apk_info");
        String cabeJson = CotaUtils.getSettingValue("request_cabe_apk_info");
        OucLog.info("COTA_OUC",
            "getInstalledCotaApk cotaRequestJson:" + cotaJson + " cabeRequestJson:" + cabeJson);
        // Merge order sets precedence: the COTA setting map is the base and hard-coded entries
        // overwrite it; the cabe map is used only when the hard-coded map is empty. Example: cota
        // {A:k1}, hard-coded empty, cabe {B:k2, A:k3} gives {A:k3, B:k2}.
        Map<String, String> hardCodeMap = CotaUtils.getOldRequestApps();
        Map<String, String> oldCotaapkInfo = (Map<String, String>)JsonUtils.fromJsonType(cotaJson,
            new TypeToken<HashMap<String, String>>() {}.getType());
        Map<String, String> cabeApkInfo = (Map<String, String>)JsonUtils.fromJsonType(cabeJson,
            new TypeToken<HashMap<String, String>>() {}.getType());
        Map<String, String> apkInfo;
        if (oldCotaapkInfo != null) {
            apkInfo = new HashMap<>(oldCotaapkInfo);
        } else {
            apkInfo = new HashMap<>();
        }
        if (!hardCodeMap.isEmpty()) {
            apkInfo.putAll(hardCodeMap);
        } else {
            if (cabeApkInfo != null) {
                apkInfo.putAll(cabeApkInfo);
            }
        }

        List<ApkRequestRule> requestApks = new ArrayList<>();
        // 获取所有已安装的COTA包
        req2ApkBeanMap.clear();
        // The table must be filled before the loop below, because findVersionCode searches it for
        // each entry's lookup key.
        req2ApkBeanMap.putAll(CotaUtils.getAllInstalledApks());

        // Map of app id to a version code the user chose to ignore; null when the setting is
        // absent or not parsable.
        HashMap<String, String> ignorHashMap =
            (HashMap<String, String>)JsonUtils.fromJsonType(CotaSettings.getInstance().getCabeApkIgnoreUpdate(),
                new TypeToken<HashMap<String, String>>() {}.getType());

        // 添加请求
        for (Map.Entry<String, String> entry : apkInfo.entrySet()) {
            ApkRequestRule requestInfo = new ApkRequestRule();
            String appId = entry.getKey();
            String lookupKey = entry.getValue();
            requestInfo.setAppId(appId);
            // 本地版本
            String versionCode = findVersionCode(lookupKey);
            // Entries whose lookup key matches no installed package, or whose version code is
            // empty, are left out of the result.
            if (TextUtils.isEmpty(versionCode)) {
                continue;
            }
            if (ignorHashMap != null && !TextUtils.isEmpty(ignorHashMap.get(requestInfo.getAppId()))) {
                String ignorVersioncode = ignorHashMap.get(requestInfo.getAppId());
                OucLog.debug("COTA_OUC",
                    "ignore appId:" + requestInfo.getAppId() + " ignoreVersionCode:" + ignorVersioncode + " versionCode:"
                        + versionCode);
                // The larger of the two codes is reported. Example: ignore "120" and installed
                // "100" gives 120, while ignore "90" keeps 100. If either is non-numeric, the
                // installed code stays unchanged.
                try {
                    // 检测是否存在忽略升级
                    if (Integer.parseInt(ignorVersioncode) > Integer.parseInt(versionCode)) {
                        versionCode = ignorVersioncode;
                    }
                } catch (NumberFormatException e) {
                    OucLog.error("COTA_OUC", "format error");
                }
            }
            requestInfo.setVersionCode(versionCode);
            requestApks.add(requestInfo);
        }

        return requestApks;
    }

    // 查表获取本地cota版本号
    private static String findVersionCode(String key) {
        // Linear scan comparing each key with TextUtils.equals, so a null key matches a null table
        // key; no match, a null entry or a null value all yield "".
        for (Map.Entry<String, ApkRequestRule> info : req2ApkBeanMap.entrySet()) {
            if (info == null) {
                return "";
            }
            if (TextUtils.equals(info.getKey(), key)) {
                if (null == info.getValue()) {
                    return "";
                }
                return info.getValue().getVersionCode();
            }
        }
        return "";
    }
}
