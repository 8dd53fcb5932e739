/*
 * Keeps resource-update polling and auto-download settings in CacheStore under fixed keys. These
 * are the last full-search time, the last search time, the polling cycle in milliseconds (seven
 * days by default) and an auto-download flag with a "first set" marker. isSearchDue compares the
 * time since the last full search with the cycle, so it stays true until setLastAllSearchTime
 * records a new time.
 */
package com.hihonor.dataupdate.resupdate.utils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.CacheStore;

/**
 * Resource update policy business logic,save policy
 */
public class ResUpdateSettings {
    /**
     * Returned by the time getters when nothing has been stored; isSearchDue treats it as due.
     */
    public static final long NO_TIME = -1L;

    private static final String TAG = "RES_OUC";

    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, which is one week.
     */
    private static final long DEFAULT_POLLING_CYCLE = 7 * 24 * 3600 * 1000L;

    private static final String POLLING_CYCLE_KEY = "RES_POLLING_CYCLE";

    private static final String LAST_ALL_SEARCH_TIME_KEY = "RES_LAST_ALL_SEARCH_TIME";

    private static final String LAST_SEARCH_TIME_KEY = "RES_LAST_SEARCH_TIME";

    /**
     * 获取记录上一次轮询的时间
     *
     * @return 上一次查询完成的时间点
     */
    public static long getLastAllSearchTime() {
        return CacheStore.getLong(LAST_ALL_SEARCH_TIME_KEY, NO_TIME);
    }

    public static long getLastSearchTime() {
        return CacheStore.getLong(LAST_SEARCH_TIME_KEY, NO_TIME);
    }

    /**
     * 获得轮询策略
     *
     * @return 策略
     */
    public static long getPollingCycle() {
        return CacheStore.getLong(POLLING_CYCLE_KEY, DEFAULT_POLLING_CYCLE);
    }

    /**
     * 已设置过开关时使用保存的值，否则使用自动下载开关的状态
     *
     * @return autoDownload
     */
    public static boolean isAutoDownloadEnabled() {
        boolean firstSet = CacheStore.getBoolean(
                "res_auto_download_first_set",
                false);
        // Until setAutoDownloadEnabled has run once, the stored switch is ignored and the
        // system-wide auto-download switch decides.
        if (firstSet) {
            return CacheStore.getBoolean(
                    "res_auto_download_update", true);
        }
        return HnUpdateUtils.isAutoDownloadSwitchOn();
    }

    /**
     * 判断是否已达到轮询时间
     *
     * @return Boolean, true: 已到时间轮询；false：未到时间轮询
     */
    public static boolean isSearchDue() {
        long lastAllSearchTime = CacheStore.getLong(LAST_ALL_SEARCH_TIME_KEY, NO_TIME);
        long pollingCycle = getPollingCycle();
        // Math.abs makes a clock set back by at least one cycle count as due. For example, with
        // the seven-day default, a last search eight days ago (or eight days "ahead") returns
        // true, and one three days ago returns false.
        return lastAllSearchTime == NO_TIME || Math.abs(
                (System.currentTimeMillis() - lastAllSearchTime)) >= pollingCycle;
    }

    /**
     * 记录上一次轮询的时间
     *
     * @param date 时间
     */
    public static void setLastAllSearchTime(long date) {
        CacheStore.putLong2(LAST_ALL_SEARCH_TIME_KEY, date);
    }

    public static void recordSearchTime() {
        CacheStore.putLong2(LAST_SEARCH_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * 存储轮询时间
     *
     * @param pollingCycle 轮询时间（小时）
     */
    public static void setPollingCycle(int pollingCycle) {
        // Hours are converted to milliseconds: 24 becomes 86,400,000. The long literal promotes
        // the product, so large hour counts don't overflow int. Zero or negative values are
        // ignored, and an unchanged value is not rewritten.
        long newStrategy = pollingCycle * 3600000L;
        long oldStrategy = CacheStore.getLong(POLLING_CYCLE_KEY,
                DEFAULT_POLLING_CYCLE);
        if (newStrategy > 0 && oldStrategy != newStrategy) {
            LogUtil.logDebug(TAG,
                    "saveStrategy=" + newStrategy);
            CacheStore.putLong2(POLLING_CYCLE_KEY, newStrategy);
        }
    }

    /**
     * 保存资源自动下载开关，并记录已设置过
     *
     * @param autoDownload 资源自动下载开关
     */
    public static void setAutoDownloadEnabled(boolean autoDownload) {
        // The value is stored before the marker, so once the marker reads true, a stored value
        // exists.
        CacheStore.putBoolean2("res_auto_download_update",
                autoDownload);
        boolean firstSet = CacheStore.getBoolean(
                "res_auto_download_first_set",
                false);
        if (!firstSet) {
            CacheStore.putBoolean2("res_auto_download_first_set", true);
        }
    }
}
