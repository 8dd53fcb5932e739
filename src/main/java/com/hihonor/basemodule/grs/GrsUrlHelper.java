/*
 * Resolves service base addresses through the GRS client and maps the device country to a region
 * group. Each lookup sets the app name of a GrsBaseInfo according to whether the device is in the
 * Chinese mainland, then asks a new GrsClient for a service name and key; the per-country variant
 * also sets the serving country. Most public getters fall back to an address from
 * UpdateServiceHelper.getGrsManager() when GRS returns nothing, then append a path from
 * GrsConstants.UrlPaths. getRegionCode instead reads a JSON route config from assets and returns
 * the id of the first group that lists the locale country.
 */
package com.hihonor.basemodule.grs;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.DeviceUtils;
import com.hihonor.framework.network.grs.GrsBaseInfo;
import com.hihonor.framework.network.grs.GrsClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ouc.update.UpdateServiceHelper;

public class GrsUrlHelper {
    /**
     * 大区DR1
     */
    public static final String dr1Region = "DR1";
    /**
     * 大区DR2
     */
    public static final String dr2Region = "DR2";
    /**
     * 大区DR3
     */
    public static final String dr3Region = "DR3";
    /**
     * 大区DR4
     */
    public static final String dr4Region = "DR4";
    /**
     * Shared by every getUrlByGrs call, which resets only its app name each time. The shown code
     * never sets a serving country on it, unlike the local instance in getUrlByGrsForCountry.
     */
    private static GrsBaseInfo grsBaseInfo = new GrsBaseInfo();

    private GrsUrlHelper() {
    }

    /**
     * 从assets读取grs_app_global_route_config文件内容
     *
     * @return 文件内容，读取失败时为空字符串
     */
    private static String readAssetGrsConfig(Context context) {
        AssetManager assetManager = context.getAssets();
        String asset = "hihonor/grs_app_global_route_config.json";
        String jsonStr = "";
        // Try-with-resources closes the reader and the asset stream on every path. An IOException,
        // such as a missing asset, leaves jsonStr empty; new JSONObject then rejects that with a
        // JSONException, which parseCountryGroups catches.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(asset), StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            jsonStr = builder.toString();
        } catch (IOException e) {
            LogUtil.logInfo("HnUpdateService", "getAssetsGrsContent error");
        }
        return jsonStr;
    }

    /**
     * 获取企业版GRS配置文件中的企业服务地址
     *
     * @param countryCode 国家码
     * @return 企业版地址
     */
    public static String getEnterpriseUrl(String countryCode) {
        String serverUri = "";
        // With the GRS switch off, no lookup happens and the configured enterprise address is used
        // directly.
        if (UpdateServiceHelper.getGrsManager().isGrsSwitch()) {
            // Smart home devices query the TV enterprise service name; GrsUrlManager maps both
            // names to the same stored and configured fields.
            if (DeviceUtils.isSmartHome()) {
                serverUri = GrsUrlHelper.getUrlByGrsForCountry(GrsConstants.ServiceNames.enterpriseTvService,
                    GrsConstants.GrsKeys.rootKey, countryCode);
            } else {
                serverUri = GrsUrlHelper.getUrlByGrsForCountry(GrsConstants.ServiceNames.enterpriseService,
                    GrsConstants.GrsKeys.rootKey, countryCode);
            }
        }
        // TextUtils.isEmpty treats a null GRS result the same as an empty one. Unlike getNpsUrl,
        // no path is appended, so callers get the bare base address.
        if (TextUtils.isEmpty(serverUri)) {
            LogUtil.logDebug("HnUpdateService", "getEnterpriseUrl use default server uri ! ");
            serverUri = UpdateServiceHelper.getGrsManager().getEnterpriseUrl3();
        }
        LogUtil.logInfo("HnUpdateService", "getEnterpriseUrl server uri is: " + serverUri);
        return serverUri;
    }

    /**
     * 解析大区List
     *
     * @return 大区列表
     */
    private static List<CountryGroup> parseCountryGroups(Context context) {
        // Groups are added in file order, so getRegionCode's first-match rule follows that order.
        // A group without a countriesOrAreas array ends parsing, and only the groups before it are
        // returned. A JSON error also returns what was built so far, and an unreadable asset
        // yields an empty list.
        List<CountryGroup> list = new ArrayList<CountryGroup>();
        String jsonStrConfig = readAssetGrsConfig(context);
        try {
            JSONObject config = new JSONObject(jsonStrConfig);
            JSONArray groups = config.optJSONArray("countryOrAreaGroups");
            if (groups == null) {
                return list;
            }
            for (int i = 0; i < groups.length(); i++) {
                CountryGroup group = new CountryGroup();
                JSONObject ob = groups.optJSONObject(i);
                group.setGroupId(ob.optString("id"));
                group.setGroupName(ob.optString("name"));
                group.setGroupDescription(ob.optString("description"));
                JSONArray array = ob.optJSONArray("countriesOrAreas");
                if (array == null) {
                    return list;
                }
                List<String> countryList = new ArrayList<String>();
                for (int j = 0; j < array.length(); j++) {
                    countryList.add(array.optString(j));
                }
                group.setCountriesOrAreas(countryList);
                list.add(group);
            }
        } catch (JSONException e) {
            LogUtil.logInfo("HnUpdateService", "getGrsConfigModel error");
        }
        return list;
    }

    /**
     * 获取新的GRS配置文件中的NPS服务地址
     *
     * @param countryCode 国家码
     * @return NPS地址
     */
    public static String getNpsUrl(String countryCode) {
        // NPS has no configured fallback and is not gated by the GRS switch. An empty GRS result
        // returns an empty string rather than the bare path.
        String serverUri = GrsUrlHelper.getUrlByGrsForCountry(GrsConstants.ServiceNames.npsService,
            GrsConstants.GrsKeys.rootKey, countryCode);
        if (TextUtils.isEmpty(serverUri)) {
            LogUtil.logDebug("HnUpdateService", "getNpsUrl default server uri is null ! ");
            return "";
        }
        // For a resolved base B, the result is B followed by /ccpcmd/services/dispatch, with no
        // trailing slash.
        serverUri += GrsConstants.UrlPaths.ccpcmdDispatchPath;
        LogUtil.logInfo("HnUpdateService", "getNpsUrl server uri is: " + serverUri);
        return serverUri;
    }

    /**
     * 根据国家码查看在哪个国家码大区
     *
     * @param context 安卓上下文
     * @return 返回对应的国家码为DR1，DR2, DR3, DR4, 默认DR1
     */
    public static String getRegionCode(Context context) {
        // The option-B build always reports DR1 without reading the asset file.
        if (isOptionBConfig()) {
            return dr1Region;
        }
        List<CountryGroup> countryGroups = GrsUrlHelper.parseCountryGroups(context);
        // The region comes from the default Locale's country, not from the countryCode that the
        // URL getters take. An empty country matches no list and falls through to DR1.
        String countryCode = Locale.getDefault().getCountry();
        for (int i = 0; i < countryGroups.size(); i++) {
            CountryGroup group = countryGroups.get(i);
            // contains is exact and case-sensitive, so list entries must match the locale's form:
            // "CN" matches but "cn" does not. When a country appears in several groups, the
            // earliest group wins.
            if (group.getCountriesOrAreas().contains(countryCode)) {
                // The id is returned exactly as stored in the asset, so it is DR1 to DR4 only if
                // the file uses those ids.
                return group.getGroupId();
            }
        }
        return dr1Region;
    }

    /**
     * 获取新的GRS配置文件中的romSurvey服务地址
     *
     * @param countryCode 国家码
     * @return romsurvey服务地址
     */
    public static String getRomSurveyUrl(String countryCode) {
        // Unlike getEnterpriseUrl and getThirdAppCheckUrl, this method queries GRS whatever the
        // GRS switch says.
        String serverUri = GrsUrlHelper.getUrlByGrsForCountry(GrsConstants.ServiceNames.romSurveyService,
            GrsConstants.GrsKeys.rootKey, countryCode);
        if (TextUtils.isEmpty(serverUri)) {
            LogUtil.logDebug("HnUpdateService", "getRomSurveyUrl use default server uri ! ");
            serverUri = UpdateServiceHelper.getGrsManager().getRomSurveyUrl();
        }
        if (TextUtils.isEmpty(serverUri)) {
            LogUtil.logDebug("HnUpdateService", "getRomSurveyUrl default server uri is null ! ");
            return "";
        }
        // Adds the dispatch path plus a trailing slash, so base B becomes
        // B/ccpcmd/services/dispatch/; getNpsUrl adds no trailing slash.
        serverUri += GrsConstants.UrlPaths.ccpcmdDispatchPath + "/";
        LogUtil.logInfo("HnUpdateService", "getRomSurveyUrl server uri is: " + serverUri);
        return serverUri;
    }

    /**
     * 获取新的GRS配置文件中的thirdAppCheck服务地址
     *
     * @param countryCode 国家码
     * @return 第三方应用检测服务地址
     */
    public static String getThirdAppCheckUrl(String countryCode) {
        String serverUri = "";
        if (UpdateServiceHelper.getGrsManager().isGrsSwitch()) {
            serverUri = GrsUrlHelper.getUrlByGrsForCountry(GrsConstants.ServiceNames.thirdAppCheckService,
                GrsConstants.GrsKeys.rootKey, countryCode);
        }
        if (TextUtils.isEmpty(serverUri)) {
            LogUtil.logInfo("HnUpdateService", "getThirdAppCheckUrl use default server uri ! ");
            serverUri = UpdateServiceHelper.getGrsManager().getThirdAppCheckUrl();
        }
        // The path is appended to whichever base was chosen, from GRS or from configuration.
        serverUri += GrsConstants.UrlPaths.compatibilityDetectionPath;
        LogUtil.logInfo("HnUpdateService", "getThirdAppCheckUrl: " + serverUri);
        return serverUri;
    }

    /**
     * 根据服务名称，使用GRS方式获取URL
     *
     * @param serviceName 服务名称
     * @return 服务地址
     */
    public static String getUrlByGrs(@NonNull String serviceName, @NonNull String grsKey) {
        // Uses the shared grsBaseInfo, so no serving country is set. The result is returned as the
        // client gives it and may be empty; GrsUrlManager.getGrsUrl treats an empty result as a
        // miss.
        if (DeviceInfoUtils.isChineseMainland()) {
            grsBaseInfo.setAppName(GrsConstants.appName);
        } else {
            grsBaseInfo.setAppName(GrsConstants.overseaAppName);
        }
        GrsClient grsClient = new GrsClient(UpdateServiceHelper.getApplication(), grsBaseInfo);
        String url = grsClient.synGetGrsUrl(serviceName, grsKey);
        LogUtil.logDebug("HnUpdateService",
                "getUrlByGrs service: " + serviceName + " ,key is :" + grsKey + " ,url is :" + url);
        return url;
    }

    /**
     * 根据服务名称、国家码，使用GRS方式获取URL
     *
     * @param serviceName 服务名称
     * @param countryCode 国家码
     * @return 服务地址
     */
    public static String getUrlByGrsForCountry(
            @NonNull String serviceName, @NonNull String grsKey, @NonNull String countryCode) {
        // A local GrsBaseInfo, shadowing the static field, keeps this call's country from reaching
        // later getUrlByGrs calls.
        GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
        if (DeviceInfoUtils.isChineseMainland()) {
            grsBaseInfo.setAppName(GrsConstants.appName);
        } else {
            grsBaseInfo.setAppName(GrsConstants.overseaAppName);
        }
        // Locale.ENGLISH makes the upper-casing independent of the device language, so "cn" always
        // becomes "CN". A null countryCode throws NullPointerException here.
        grsBaseInfo.setSerCountry(countryCode.toUpperCase(Locale.ENGLISH));
        GrsClient grsClient = new GrsClient(UpdateServiceHelper.getApplication(), grsBaseInfo);
        String url = grsClient.synGetGrsUrl(serviceName, grsKey);
        LogUtil.logDebug("HnUpdateService",
                "getUrlByGrs service: " + serviceName + " ,key is :" + grsKey + " ,url is :" + url);
        return url;
    }

    /**
     * 判断是否是可选B版本
     *
     * @return true：可选B版本，false：非可选B版本
     */
    public static boolean isOptionBConfig() {
        // The property defaults to "0", so the result is true only when the property is exactly
        // "156"; an unset property or any other value gives false.
        return "156".equals(SystemPropertiesEx.get("msc.config.optb", "0"));
    }
}
