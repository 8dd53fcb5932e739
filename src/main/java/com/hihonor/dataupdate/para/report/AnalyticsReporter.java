/*
 * Sends analytics events through HiAnalytics and holds a network resource for a minute after each
 * one. startAnalytics configures the library on a new thread, using the collect URL from the GRS
 * config. reportEvent logs a copy of the map with sensitive values masked, acquires the network
 * resource, records and flushes the event, then schedules the release. Only the logged copy is
 * masked; the event is sent with the original map.
 */
package com.hihonor.dataupdate.para.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.grs.GrsUrlConfig;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.hianalytics.v2.HiAnalytics;
import com.hihonor.hianalytics.v2.HiAnalyticsConf;

import java.util.LinkedHashMap;
import java.util.Map;

import ouc.update.UpdateServiceHelper;

/**
 * AnalyticsReporter
 *
 */
public class AnalyticsReporter {
    /**
     * Slot indexes for setCollectURL; configureAnalytics puts the same base URL in both.
     */
    public static final class CollectUrlType {
        public static final int URL_TYPE_PRIMARY = 0;
        public static final int URL_TYPE_SECONDARY = 1;
    }

    private AnalyticsReporter() {
    }

    private static boolean isSafeKey(String key) {
        return !"deviceId".equalsIgnoreCase(key)
                && !"udid".equalsIgnoreCase(key)
                && !"serverUrl".equalsIgnoreCase(key)
                && !"downloadUrl".equalsIgnoreCase(key)
                && !"sha256sn".equalsIgnoreCase(key)
                && !"fileUrl".equalsIgnoreCase(key)
                && !"domain".equalsIgnoreCase(key)
                && !"serverIp".equalsIgnoreCase(key);
    }

    /**
     * 上报hianalytics数据
     *
     * @param dataType 数据类型
     * @param eventId  事件Id
     * @param keyValue 上报字段
     */
    public static void reportEvent(int dataType, String eventId, LinkedHashMap<String, String> keyValue) {
        // An empty event id or a null map drops the event without logging.
        if (TextUtils.isEmpty(eventId) || keyValue == null) {
            return;
        }
        LogUtil.logInfo("PARA_OUC", "doReport eventID is :" + eventId
                + " mapValue is :" + maskSensitive(keyValue));
        // Acquired before sending; scheduleKeepAlive releases it 60 seconds later.
        PowerKitResourceManager.getInstance().applyNetworkResource("keepAlive report");
        HiAnalytics.onEvent(dataType, eventId, keyValue);
        HiAnalytics.onReport();
        scheduleKeepAlive();
    }

    /**
     * 开启上报模块
     */
    public static void startAnalytics() {
        GrsUrlConfig grsManager = UpdateServiceHelper.getGrsManager();
        // The GRS config is read on the caller's thread; only the library configuration runs on
        // the new thread.
        new Thread(() -> configureAnalytics(grsManager)).start();
    }

    private static void configureAnalytics(GrsUrlConfig grsUrlConfig) {
        HiAnalyticsConf.Builder builder = new HiAnalyticsConf.Builder(UpdateServiceHelper.getApplication());
        // 设置0，用于标识主干URL。
        builder.setCollectURL(CollectUrlType.URL_TYPE_PRIMARY, grsUrlConfig.getHiAnalyticsBaseUrl());
        builder.setCollectURL(CollectUrlType.URL_TYPE_SECONDARY, grsUrlConfig.getHiAnalyticsBaseUrl());
        builder.setAppID("com.hihonor.ouc");
        builder.create();
    }

    /**
     * 增加脱敏处理
     *
     * @param event 上报数据
     * @return 脱敏数据
     */
    public static LinkedHashMap<String, String> maskSensitive(@NonNull LinkedHashMap<String, String> event) {
        LinkedHashMap<String, String> safeMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : event.entrySet()) {
            String key = entry.getKey();
            if (isSafeKey(key)) {
                safeMap.put(key, entry.getValue());
            } else {
                safeMap.put(key, "******");
            }
        }
        return safeMap;
    }

    /**
     * The delayed task only hands the release to the pool; each reportEvent call schedules its own
     * release.
     */
    private static void scheduleKeepAlive() {
        // 保活一分钟
        ThreadPoolManager.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PowerKitResourceManager.getInstance().unapplyNetworkResource();
                    }
                });
            }
        }, 60000L);
    }
}
