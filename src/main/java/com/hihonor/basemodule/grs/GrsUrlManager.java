/*
 * Keeps one shared Url of service base addresses and saves it as JSON under the preference key
 * URL_INFO. The constructor fills it synchronously with no network lookup: each address comes from
 * the saved copy when that is non-empty, otherwise from the GrsUrlConfig values, and the result is
 * written back. refresh later runs updateUrls on the thread pool. updateUrls asks GRS first when
 * the GRS switch is on, falls back to saved and then configured values, and saves again. Because
 * getUrls returns the live object, callers see its fields change after a refresh.
 */
package com.hihonor.basemodule.grs;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.DeviceUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;

import java.util.Locale;

import ouc.update.UpdateServiceHelper;

public class GrsUrlManager {
    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * building two instances.
     */
    private static GrsUrlManager instance;
    /**
     * The enterprise address is set only by updateUrls, so it stays null until a refresh has run.
     */
    private Url urls;

    private GrsUrlManager() {
        initUrls();
    }

    /**
     * Order of preference is a non-empty GRS result, then the saved address, then the configured
     * one. With the switch off, GRS is skipped entirely.
     */
    private String getGrsUrl(String serviceName, String grsKey, Url cacheUrls) {
        String url = "";
        if (UpdateServiceHelper.getGrsManager().isGrsSwitch()) {
            LogUtil.logDebug("HnUpdateService", "getGrsUrl grs switch is true");
            url = GrsUrlHelper.getUrlByGrs(serviceName, grsKey);
        }
        if (TextUtils.isEmpty(url)) {
            return getServiceUrl(serviceName, grsKey, cacheUrls);
        }
        return url;
    }

    /**
     * 获取单例对象
     *
     * @return GrsUrlManager 单例对象
     */
    public static synchronized GrsUrlManager getInstance() {
        if (instance == null) {
            instance = new GrsUrlManager();
        }
        return instance;
    }

    private Url loadCachedUrls() {
        String urlConfig = PreferenceUtils.getString("URL_INFO", "");
        // Both callers treat a null result as nothing saved and use an empty Url instead.
        return JsonUtils.fromJson(urlConfig, Url.class);
    }

    /**
     * 获取Tips的访问地址，GRS无结果时使用缓存或配置的地址
     *
     * @param urls 地址集合
     */
    private String getTipsUrl(Url urls, String countryCode) {
        // Tips is the only address here looked up per country; the other services go through
        // getGrsUrl without a country.
        String url = "";
        if (UpdateServiceHelper.getGrsManager().isGrsSwitch()) {
            LogUtil.logDebug("HnUpdateService", "getTipsUrl grs switch is true");
            url = GrsUrlHelper.getUrlByGrsForCountry(GrsConstants.ServiceNames.tipsService,
                    GrsConstants.GrsKeys.rootKey, countryCode);
        }
        if (TextUtils.isEmpty(url)) {
            return getServiceUrl(
                    GrsConstants.ServiceNames.tipsService, GrsConstants.GrsKeys.rootKey, urls);
        }
        return url;
    }

    public Url getUrls() {
        return urls;
    }

    /**
     * Maps a service name and key to its saved and configured addresses, then lets chooseUrl pick
     * one. For eula, the key picks HONOR or CONSUMER case-insensitively, and any other key leaves
     * both empty. An unlisted service also leaves both empty, so the result is an empty string.
     * urls must be non-null for the listed services.
     */
    private String getServiceUrl(String serviceName, String grsKey, Url urls) {
        String cacheUrl = "";
        String fileUrl = "";
        GrsUrlConfig grsUrlConfig = UpdateServiceHelper.getGrsManager();
        switch (serviceName) {
            case GrsConstants.ServiceNames.eulaService:
                if (GrsConstants.GrsKeys.honorKey.equalsIgnoreCase(grsKey)) {
                    cacheUrl = urls.getHonorUrl();
                    fileUrl = grsUrlConfig.getHonorServer();
                } else if (GrsConstants.GrsKeys.consumerKey.equalsIgnoreCase(grsKey)) {
                    cacheUrl = urls.getConsumerUrl();
                    fileUrl = grsUrlConfig.getConsumerServer();
                } else {
                    LogUtil.logDebug("HnUpdateService", "getGrsUrl grsKey know");
                }
                break;
            case GrsConstants.ServiceNames.pluginService:
                cacheUrl = urls.getPluginUrl();
                fileUrl = grsUrlConfig.getPluginQueryUrl();
                break;
            case GrsConstants.ServiceNames.deviceImageService:
                cacheUrl = urls.getDeviceImageUrl();
                fileUrl = grsUrlConfig.getDeviceImageUrl();
                break;
            case GrsConstants.ServiceNames.paraService:
                cacheUrl = urls.getParaUrl();
                fileUrl = grsUrlConfig.getConfigPlatformUrl();
                break;
            case GrsConstants.ServiceNames.hiAnalyticsService:
                cacheUrl = urls.getHiAnalyticsUrl();
                fileUrl = grsUrlConfig.getHiAnalyticsUrl3();
                break;
            // The phone and TV HOTA names share one saved field and one configured address, so
            // this lookup gives the same result for both.
            case GrsConstants.ServiceNames.hotaUniqueService:
            case GrsConstants.ServiceNames.hotaUniqueTvService:
                cacheUrl = urls.getHotaUrl();
                fileUrl = grsUrlConfig.getHotaQueryUrl();
                break;
            case GrsConstants.ServiceNames.enterpriseService:
            case GrsConstants.ServiceNames.enterpriseTvService:
                cacheUrl = urls.getEnterpriseUrl();
                fileUrl = grsUrlConfig.getEnterpriseUrl3();
                break;
            case GrsConstants.ServiceNames.tipsService:
                cacheUrl = urls.getTipsUrl();
                fileUrl = grsUrlConfig.getTipsUrl2();
                break;
            default:
                break;
        }
        return chooseUrl(serviceName, cacheUrl, fileUrl);
    }

    /**
     * A non-empty saved value wins. For example, saved "" with configured F gives F, while saved S
     * gives S even when F differs.
     */
    private String chooseUrl(String serviceName, String cacheUrl, String fileUrl) {
        if (TextUtils.isEmpty(cacheUrl)) {
            LogUtil.logDebug(
                    "HnUpdateService", "getUrl service: " + serviceName + " return fileUrl: " + fileUrl);
            return fileUrl;
        }
        LogUtil.logDebug(
                "HnUpdateService", "getUrl service: " + serviceName + " return spUrl: " + cacheUrl);
        return cacheUrl;
    }

    private void initUrls() {
        LogUtil.logInfo("HnUpdateService", "init");
        Url cacheUrls = loadCachedUrls();
        // A null result becomes an empty Url, so every address then comes from the configured
        // values.
        if (cacheUrls == null) {
            cacheUrls = new Url();
        }
        // A fresh Url, so only the fields set below are filled; the enterprise address is left
        // unset.
        urls = new Url();
        if (DeviceUtils.isSmartHome()) {
            urls.setHotaUrl(
                    getServiceUrl(
                            GrsConstants.ServiceNames.hotaUniqueTvService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        } else {
            urls.setHotaUrl(
                    getServiceUrl(
                            GrsConstants.ServiceNames.hotaUniqueService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        }
        urls.setParaUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.paraService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setHiAnalyticsUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.hiAnalyticsService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setConsumerUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.eulaService, GrsConstants.GrsKeys.consumerKey, cacheUrls));
        urls.setHonorUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.eulaService, GrsConstants.GrsKeys.honorKey, cacheUrls));
        urls.setPluginUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.pluginService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setDeviceImageUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.deviceImageService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setTipsUrl(
                getServiceUrl(
                        GrsConstants.ServiceNames.tipsService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        // Saving makes these values the saved copy. Since chooseUrl prefers saved values, later
        // starts keep them even if the configured addresses change.
        PreferenceUtils.putString2("URL_INFO", JsonUtils.toJson(urls));
    }

    private void updateUrls() {
        // Fallbacks come from the saved copy, not from the current urls field.
        Url cacheUrls = loadCachedUrls();
        if (cacheUrls == null) {
            cacheUrls = new Url();
        }
        if (DeviceUtils.isSmartHome()) {
            urls.setHotaUrl(
                    getGrsUrl(
                            GrsConstants.ServiceNames.hotaUniqueTvService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        } else {
            urls.setHotaUrl(
                    getGrsUrl(
                            GrsConstants.ServiceNames.hotaUniqueService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        }
        urls.setParaUrl(getGrsUrl(
                GrsConstants.ServiceNames.paraService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setHiAnalyticsUrl(
                getGrsUrl(
                        GrsConstants.ServiceNames.hiAnalyticsService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setConsumerUrl(
                getGrsUrl(
                        GrsConstants.ServiceNames.eulaService, GrsConstants.GrsKeys.consumerKey, cacheUrls));
        urls.setHonorUrl(
                getGrsUrl(
                        GrsConstants.ServiceNames.eulaService, GrsConstants.GrsKeys.honorKey, cacheUrls));
        urls.setPluginUrl(
                getGrsUrl(
                        GrsConstants.ServiceNames.pluginService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        urls.setDeviceImageUrl(
                getGrsUrl(
                        GrsConstants.ServiceNames.deviceImageService, GrsConstants.GrsKeys.rootKey, cacheUrls));
        // Always resolved for the default country CN, whatever the locale. It goes through
        // GrsUrlHelper's own switch check and fallback rather than the saved copy.
        urls.setEnterpriseUrl(GrsUrlHelper.getEnterpriseUrl(GrsConstants.defaultCountry));
        // Tips地址按当前国家码获取
        urls.setTipsUrl(getTipsUrl(cacheUrls, Locale.getDefault().getCountry()));
        // Saving the GRS-derived values makes them the fallback for the next start and the next
        // refresh.
        PreferenceUtils.putString2("URL_INFO", JsonUtils.toJson(urls));
    }

    /**
     * 刷新URL缓存
     *
     * @param context 安卓上下文
     */
    public void refresh(Context context) {
        // Does nothing until the startup guide is finished and a network is available. Otherwise
        // it queues the update on the thread pool and returns at once, so urls changes later on
        // another thread.
        if (HnUpdateUtils.isStartupGuideFinished(context) && NetworkUtils.isNetworkAvailable(context)) {
            LogUtil.logInfo("HnUpdateService", "update");
            ThreadPoolManager.getInstance().execute(GrsUrlManager.this::updateUrls);
        }
    }
}
