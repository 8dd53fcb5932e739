/*
 * Builds and sends plugin update status events. A static block collects device and version fields
 * once, when the class loads. For each event, fillCommonParams fills a fresh map with the event
 * time, those cached fields, card, network and device-state values, and then the caller's own
 * fields. reportEvent passes the map to StatusReportManager under the name pluginEvent, with the
 * event's track id. The post and schedule entry points move this work onto the shared thread pool,
 * while reportEvent itself runs on the caller's thread.
 */
package com.hihonor.pluginupdate.report;

import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.BatteryUtils;
import com.hihonor.basemodule.utils.ConfigUtils;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorCota;

import ouc.update.UpdateServiceHelper;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Optional;

public class PluginReport {

    /**
     * Filled once by the static block and reused by every event, so a version change later in the
     * process's life is not seen here; the insertion order fixes the order of these keys in each
     * report.
     */
    private static LinkedHashMap<String, String> versionInfo = new LinkedHashMap<>();

    static {
        String baseVersion = ConfigUtils.getBaseVersion();
        String custVersion = ConfigUtils.getCustVersion();
        String preloadVersion = ConfigUtils.getPreloadVersion();
        versionInfo.put("baseVersion", baseVersion);
        versionInfo.put("custVersion", custVersion);
        versionInfo.put("preloadVersion", preloadVersion);
        versionInfo.put("romJointVersion", ConfigUtils.jointVersion(baseVersion, custVersion, preloadVersion));
        Optional<String> vendorCountry = ConfigUtils.getCustomKeyOptional();
        versionInfo.put("platformVersion", HnUpdateUtils.getVersionNumber());
        // An absent custom key is sent as an empty string rather than being left out.
        versionInfo.put("vendorCountry", vendorCountry.orElse(""));
        versionInfo.put("deviceModel", ConfigUtils.getDeviceName());
        versionInfo.put("boardID", ConfigUtils.getBoardId(true));
        versionInfo.put("deviceId", ConfigUtils.getDeviceIdentifier());
        versionInfo.put("udid", ConfigUtils.getUdid());
        versionInfo.put("vendorCota", VendorCota.getVendorCota());
    }


    private PluginReport() {

    }

    /**
     * Writes the device state into stateParams itself, which changes the caller's map, then copies
     * that map into params last. Caller keys therefore follow the common ones and win over any
     * common key with the same name. For example, a caller map {type=2} ends params with type,
     * isCharge, powerLevel, isScreenOn, temperature.
     */
    private static void fillCommonParams(LinkedHashMap<String, String> params,
            LinkedHashMap<String, String> stateParams) {
        params.put("happenTime", SystemInfoUtils.getCurrentTimeString());
        stateParams.put("isCharge",
                String.valueOf(BatteryUtils.isDeviceInCharge()));
        BatteryUtils.initBatteryForFirstTime();
        stateParams.put("powerLevel",
                String.valueOf(UpdateServiceHelper.getUpdateState().getBatteryLevel()));
        stateParams.put("isScreenOn",
                String.valueOf(!SystemInfoUtils.isScreenOff()));
        stateParams.put("temperature",
                String.valueOf(BatteryUtils.queryThermalInfo(UpdateServiceHelper.getApplication(), 22)));
        params.putAll(versionInfo);
        params.put("vnKey", VendorCota.getCardIds());
        params.put("plmn", ConfigUtils.getSafeImsi());
        params.put("networkType",
                String.valueOf(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication())));
        params.putAll(stateParams);
    }

    public static void postNotAllowedInstall(boolean isProcessAlive) {
        ThreadPoolManager.getInstance().execute(() -> {
                reportNotAllowedInstall(isProcessAlive);
        });
    }

    /**
     * Runs synchronously on the calling thread; trackId names the event kind, such as
     * pluginUpdateJobStart or pluginNotAllowedInstall.
     */
    public static void reportEvent(LinkedHashMap<String, String> userParams, String trackId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        PluginReport.fillCommonParams(params, userParams);
        StatusReportManager.getInstance().doReport("pluginEvent", trackId, params);
    }

    public static void reportJobSchedule(int type) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("type", String.valueOf(type));
            reportEvent(params, "pluginUpdateJobSchedule");
            }
        });

    }

    private static void reportNotAllowedInstall(boolean isProcessAlive) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // isAutoDownload is always reported as true for this event, whatever the process state.
        params.put("isAutoDownload", String.valueOf(true));
        params.put("isProcessAlive", String.valueOf(isProcessAlive));
        PluginReport.reportEvent(params, "pluginNotAllowedInstall");
    }

    public static void reportJobStart(int type, boolean isNight, long lastDownloadTime) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("type", String.valueOf(type));
            params.put("isNight", String.valueOf(isNight));
            params.put("isUserUnlocked",
                    String.valueOf(HnUpdateUtils.isUserUnlocked2(UpdateServiceHelper.getApplication())));
            params.put("isStartupGuideFinished",
                    String.valueOf(HnUpdateUtils.isStartupGuideFinished(UpdateServiceHelper.getApplication())));
            // A time of zero or less leaves lastNightDownloadTime out of the report; a positive
            // epoch-millisecond value is formatted by Date.toString in the default time zone.
            if (lastDownloadTime > 0) {
                params.put("lastNightDownloadTime", new Date(lastDownloadTime).toString());
            }
            reportEvent(params, "pluginUpdateJobStart");
            }
        });
    }
}
