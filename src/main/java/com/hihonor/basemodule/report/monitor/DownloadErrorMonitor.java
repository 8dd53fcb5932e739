/*
 * Reports download failures and keeps two small per-version maps in preferences. An instance
 * captures a DownloadErrorInfo at construction: the caller's values plus the network type, the
 * resolved server IP and the app version. reportAsync later sends it on a pool thread as a HiEvent
 * with id EVENT_907117005, followed by an errorType|errorCode summary to
 * UpdateFailureReporter.report. The static helpers need no instance. Each reads a JSON map of
 * strings through readStringMap, changes one entry and writes the whole map back under the same
 * key: getAndRemoveFailedSha256 takes one versionId's entry out, and recordDownloadCostTime puts
 * one in.
 */
package com.hihonor.basemodule.report.monitor;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import ouc.update.UpdateServiceHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DownloadErrorMonitor {
    public static final String DELIMITER = "#@!";
    public static final String KEY_VALUE_SEPARATOR = ":";
    /**
     * Per-instance snapshot, set only by the constructor.
     */
    private DownloadErrorInfo info = new DownloadErrorInfo();

    /**
     * Delegates with an empty update action, so the updateAction key is sent empty.
     */
    public DownloadErrorMonitor(int errorType, String versionId, int errorCode, String sha256, String reqUrl) {
        this(errorType, versionId, errorCode, sha256, reqUrl, "");
    }

    public DownloadErrorMonitor(int errorType, String versionId, int errorCode, String sha256, String reqUrl, String updateAction) {
        info.setErrorType(errorType);
        info.setVersionId(versionId);
        info.setNetworkType(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication()));
        // Server IP and network type are taken now, so the event reflects conditions when the
        // monitor was built, not when the pool task runs.
        info.setServerIp(NetworkUtils.resolveHostIp(reqUrl));
        info.setErrorCode(errorCode);
        info.setSha256(sha256);
        info.setReqUrl(reqUrl);
        info.setApkVersion(SystemInfoUtils.getAppVersionName("com.hihonor.ouc").orElse(""));
        info.setUpdateAction(updateAction);
    }

    private void sendEvent() {
        LogUtil.logDebug("HnUpdateService", "DownloadErrorMonitorService.sendEvent start");
        HiEvent hiEvent = new HiEvent(UpdateFailureReporter.HiEventId.EVENT_907117005);
        hiEvent.putInt("errorType", info.getErrorType());
        hiEvent.putString("versionId", StringUtils.truncate(info.getVersionId(), 32));
        hiEvent.putInt("networkType", info.getNetworkType());
        hiEvent.putString("serverIp", StringUtils.truncate(info.getServerIp(), 32));
        hiEvent.putInt("errorCode", info.getErrorCode());
        // The sha256 value goes out under the event key md5, truncated with a limit of 256.
        hiEvent.putString("md5", StringUtils.truncate(info.getSha256(), 256));
        hiEvent.putString("url", StringUtils.truncate(info.getReqUrl(), 512));
        hiEvent.putString("apkVersion", StringUtils.truncate(info.getApkVersion(), 64));
        hiEvent.putString("updateAction", info.getUpdateAction());
        HiView.report(hiEvent);
        // The summary joins type and code: errorType 5002 with errorCode -3 gives the reason
        // "5002|-3".
        UpdateFailureReporter.report(1, info.getErrorType() + "|" + info.getErrorCode());
        LogUtil.logDebug("HnUpdateService", "DownloadErrorMonitorService.sendEvent end");
    }

    /**
     * Returns the SHA-256 stored for versionId and deletes that entry, so a second call for the
     * same id returns "". When the id is absent, nothing is written back and the result is "".
     * Other entries are kept.
     */
    public static String getAndRemoveFailedSha256(String versionId) {
        LogUtil.logInfo("HnUpdateService",
                "getAndDelFailedSha256 versionId = " + versionId);
        String sha256 = "";
        Map<String, String> failedSha256Map = readStringMap("new_VERIFY_FAILED_SHA256_INFO");
        if (failedSha256Map.containsKey(versionId)) {
            sha256 = failedSha256Map.get(versionId);
            failedSha256Map.remove(versionId);
            // The remaining map is serialised even when it is now empty, so later reads no longer
            // see the removed entry.
            String json = JsonUtils.toJson(failedSha256Map);
            PreferenceUtils.putString2("new_VERIFY_FAILED_SHA256_INFO", json);
        }
        return sha256;
    }

    // Reads a JSON string map stored under the given preference key; never returns null
    private static Map<String, String> readStringMap(String key) {
        // An unset key reads as "", which skips parsing entirely.
        String info = PreferenceUtils.getString(key, "");
        Map<String, String> storedMap = null;
        if (!TextUtils.isEmpty(info)) {
            // The anonymous TypeToken subclass keeps the Map<String, String> type arguments that
            // erasure would drop, so the JSON can be read back as a typed map.
            Type type = new TypeToken<Map<String, String>>() { }.getType();
            storedMap = JsonUtils.fromJsonType(info, type);
        }
        // Falls back to a new HashMap when the stored text is empty or fromJsonType gives null, so
        // callers can add and remove entries without null checks.
        return (storedMap == null) ? new HashMap<>() : storedMap;
    }

    /**
     * Keeps only the latest totalTime per versionId and leaves the entries of other versions
     * untouched.
     */
    public static void recordDownloadCostTime(String versionId, String totalTime) {
        Map<String, String> downloadCostTimeMap = readStringMap("new_download_cost_time_map");
        // Both branches end with versionId mapped to totalTime; recording the same id twice
        // overwrites the first value rather than adding a second entry.
        if (downloadCostTimeMap.containsKey(versionId)) {
            downloadCostTimeMap.replace(versionId, totalTime);
        } else {
            downloadCostTimeMap.put(versionId, totalTime);
        }
        // The full map is rewritten on every call, so the stored JSON holds one entry per distinct
        // versionId recorded.
        PreferenceUtils.putString2("new_download_cost_time_map", JsonUtils.toJson(downloadCostTimeMap));
    }

    public void reportAsync() {
        // Queues sendEvent and returns at once; each call sends another event.
        ThreadPoolManager.getInstance().execute(this::sendEvent);
    }

    /**
     * Value holder for one download failure; ints stay 0 and strings null until set.
     */
    public static class DownloadErrorInfo {
        private int errorType; // 错误类型
        private String versionId;
        private String reqUrl;
        private int networkType; // 当前网络记录
        private String serverIp; // 请求地址对应的服务器IP
        private String sha256;
        private int errorCode;
        private String apkVersion;
        private String updateAction;

        public String getApkVersion() {
            return apkVersion;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public int getErrorType() {
            return errorType;
        }

        public int getNetworkType() {
            return networkType;
        }

        public String getReqUrl() {
            return reqUrl;
        }

        public String getServerIp() {
            return serverIp;
        }

        public String getSha256() {
            return sha256;
        }

        public String getUpdateAction() {
            return updateAction;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setApkVersion(String apkVersion) {
            this.apkVersion = apkVersion;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setNetworkType(int networkType) {
            this.networkType = networkType;
        }

        public void setReqUrl(String reqUrl) {
            this.reqUrl = reqUrl;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public void setSha256(String sha256) {
            this.sha256 = sha256;
        }

        public void setUpdateAction(String updateAction) {
            this.updateAction = updateAction;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        @Override
        public String toString() {
            return "DownloadErrorInfo{" +
                    "errorType=" + errorType +
                    ", versionId='" + versionId + '\'' +
                    ", reqUrl='" + reqUrl + '\'' +
                    ", networkType=" + networkType +
                    ", serverIp='" + serverIp + '\'' +
                    ", sha256='" + sha256 + '\'' +
                    ", errorCode=" + errorCode +
                    ", apkVersion='" + apkVersion + '\'' +
                    ", updateAction='" + updateAction + '\'' +
                    '}';
        }
    }

    /**
     * errorType values for callers; the constructor does not check the argument against them.
     */
    public static final class DownloadErrorType {
        public static final int TYPE_5001 = 5001;
        public static final int TYPE_5002 = 5002;
        public static final int TYPE_5003 = 5003;
    }
}
