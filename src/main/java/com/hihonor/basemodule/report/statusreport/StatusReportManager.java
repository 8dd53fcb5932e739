/*
 * Stores status-report events as JSON rows in a local database, uploads them, and separately
 * tracks per-version download time in shared preferences. doReport builds the JSON body and
 * saveReportRecord inserts the row, then calls sendReportRecordNow, which checks the network, the
 * process and the row count before startToSendReport scans the table. startToSendReport skips ids
 * already in flight, deletes repeats and hands the rest to a pool thread. Each ReportSender posts
 * its outcome to SendResultHandler on the main looper, which releases the id from pendingReports
 * and deletes the row only after an HTTP 200. The four download-time methods each reload and
 * rewrite the same preference JSON, which maps a version id to start-millis → end-millis
 * intervals.
 */
package com.hihonor.basemodule.report.statusreport;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.dbcache.statusreportdb.StatusReportDao;
import com.hihonor.basemodule.dbcache.statusreportdb.StatusReportSQLiteHelper;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ouc.update.UpdateServiceHelper;

public class StatusReportManager {
    private static final int BATCH_SIZE = 200;

    /**
     * Application context captured once at class load; sendReportRecordNow uses this one rather
     * than any context a caller holds.
     */
    private static final Context context = UpdateServiceHelper.getApplication();

    private static final int MAX_RECORDS = 1000;

    private static StatusReportManager instance;

    /**
     * Ids of records handed to a sender and not yet answered. startToSendReport's thread writes it
     * and SendResultHandler clears it on the main thread, hence the concurrent map. While an id is
     * present, later scans skip that row.
     */
    private final Map<Integer, StatusReportRecord> pendingReports = new ConcurrentHashMap<>();

    /**
     * 上报eventType
     */
    public static final class EventType {
        public static final String COMMON_EVENT = "commonEvent";

        public static final String RES_EVENT = "resEvent";

        public static final String PLUGIN_EVENT = "pluginEvent";

        public static final String ACCESSORY_EVENT = "accessoryEvent";

        public static final String PARAM_EVENT = "paramEvent";

        public static final String CHARACTER_EVENT = "characterEvent";
    }

    /**
     * 发送消息handler
     */
    private class SendResultHandler extends Handler {
        /**
         * Gets one message per sent record: what is 1 for an HTTP 200 and 0 for any other code,
         * and obj is the row id.
         */
        SendResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Object dbId = msg.obj;
            // A message without an Integer payload falls back to id 0.
            int id = 0;
            if (dbId instanceof Integer) {
                id = (int) (dbId);
            }
            // The id is released before the switch, so a failed record becomes eligible again on
            // the next startToSendReport scan.
            pendingReports.remove(id);
            switch (msg.what) {
                case 1:
                    LogUtil.logInfo("HnUpdateService", "send update log success");
                    // Only a successful upload removes the database row; on failure the row stays
                    // for a later retry.
                    StatusReportDao.getInstance().deleteById(id);
                    break;
                case 0:
                    LogUtil.logInfo("HnUpdateService", "send update log failure");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 单例
     *
     * @return 获取单例
     */
    public static synchronized StatusReportManager getInstance() {
        // Lazy creation; the method is synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new StatusReportManager();
        }
        return instance;
    }

    /**
     * 计算下载耗时
     *
     * @param newCostTimeMap map
     * @return 耗时
     */
    private String sumCostSeconds(Map<Long, Long> newCostTimeMap) {
        // Adds end minus start in milliseconds for every interval, measuring an interval whose end
        // is 0 (still running) up to now, then truncates to seconds. Example: 1000→4000 and
        // 10000→12500 give 3000 + 2500 = 5500 ms, returned as "5".
        long sum = 0;
        for (Map.Entry<Long, Long> entry : newCostTimeMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            Long endTime = entry.getValue();
            if (endTime == 0) {
                endTime = System.currentTimeMillis();
            }
            sum += endTime - entry.getKey();
        }
        // Integer division drops the remainder, so a total under one second returns "0".
        long costTime = sum / 1000L;
        return String.valueOf(costTime);
    }

    /**
     * Deletes the listed row ids one call at a time.
     */
    private void deleteRepeatedRecords(ArrayList<Integer> repeatedRecord) {
        LogUtil.logInfo("HnUpdateService", "deleteRepeatedRecordInDatabase");
        for (Integer id : repeatedRecord) {
            StatusReportDao.getInstance().deleteById(id);
        }
    }

    /**
     * Runs on a pool thread and sends records one after another in list order; null entries are
     * skipped and produce no result message.
     */
    private static void sendReportList(
            ArrayList<StatusReportRecord> reportModelList, SendResultHandler handler) {
        LogUtil.logInfo("HnUpdateService", "[NotifyUpdateLogsend] send report start.");

        // 遍历reportModelList，逐条发送，并处理结果
        for (StatusReportRecord record : reportModelList) {
            if (record == null) {
                continue;
            }
            new ReportSender(record, handler).send();
        }
        LogUtil.logInfo("HnUpdateService", "[NotifyUpdateLogsend] send report end.");
    }

    private void sendReports(ArrayList<StatusReportRecord> reportModelList) {
        if (!SystemInfoUtils.isListNotEmpty(reportModelList)) {
            LogUtil.logDebug("HnUpdateService", "[NotifyUpdateLogsend] report is null.");
            return;
        }
        // Results come back on the main looper, so the pendingReports release and the row deletion
        // happen there rather than on the sending thread.
        SendResultHandler handler = new SendResultHandler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().execute(() -> sendReportList(reportModelList, handler));
    }

    /**
     * Parses the version id → (start millis → end millis) JSON. An empty preference or a null
     * parse result yields a new empty map, so callers never receive null.
     */
    private Map<String, Map<Long, Long>> loadDownloadCostMap() {
        String mapStr = PreferenceUtils.getString("new_download_cost_time_map", "");
        Map<String, Map<Long, Long>> map = null;
        if (!TextUtils.isEmpty(mapStr)) {
            Type type = new TypeToken<Map<String, Map<Long, Long>>>() {}.getType();
            map = JsonUtils.fromJsonType(mapStr, type);
        }
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Persists URL and JSON body, then tries an immediate upload, which also picks up any earlier
     * unsent rows.
     */
    private void saveReportRecord(StatusReportRecord reportModel) {
        if (reportModel == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(StatusReportSQLiteHelper.CourseColumn.RP_URL.getValue(), reportModel.getUrl());
        cv.put(StatusReportSQLiteHelper.CourseColumn.RP_VALUE.getValue(), reportModel.getValue());
        StatusReportDao.getInstance().insertRecord(cv);
        sendReportRecordNow();
    }

    /**
     * Case-insensitive match against the fixed list of keys whose values are masked in logs.
     */
    private boolean isNotSensitiveKey(String key) {
        return !("deviceId".equalsIgnoreCase(key) ||
                "udid".equalsIgnoreCase(key) ||
                "serverUrl".equalsIgnoreCase(key) ||
                "downloadUrl".equalsIgnoreCase(key) ||
                "sha256sn".equalsIgnoreCase(key) ||
                "fileUrl".equalsIgnoreCase(key) ||
                "domain".equalsIgnoreCase(key) ||
                "serverIp".equalsIgnoreCase(key));
    }

    /**
     * 清除下载耗时相关信息
     *
     * @param versionId 版本id
     */
    public void clearDownloadCostTime(String versionId) {
        // The preference is rewritten only when the version actually had an entry.
        LogUtil.logInfo("HnUpdateService", "clearDownloadCostTime versionId = " + versionId);
        Map<String, Map<Long, Long>> newStartTimeMap = loadDownloadCostMap();
        if (newStartTimeMap.containsKey(versionId)) {
            newStartTimeMap.remove(versionId);
            String json = JsonUtils.toJson(newStartTimeMap);
            PreferenceUtils.putString("new_download_cost_time_map", json);
        }
    }

    /**
     * 打点
     *
     * @param reportType 类型
     * @param eventId    eventId
     * @param keyValues  参数
     */
    public void doReport(String reportType, String eventId, LinkedHashMap<String, String> keyValues) {
        // An empty type, an empty event id or a null map stores and sends nothing.
        if (TextUtils.isEmpty(reportType) || TextUtils.isEmpty(eventId) || keyValues == null) {
            return;
        }
        // Modifies the caller's map: eventId is added as the last key, or overwrites an existing
        // eventId value.
        keyValues.put("eventId", eventId);
        // Wraps the values under the type, e.g. type "resEvent", event "e1" and {"a":"1"} become
        // {"resEvent":{"a":"1","eventId":"e1"}}; the target URL is read from getUpdateReportUrl at
        // call time.
        Map<String, LinkedHashMap<String, String>> mapValue = new LinkedHashMap<>();
        mapValue.put(reportType, keyValues);
        String jsonValue = JsonUtils.toJson(mapValue);
        if (!mapValue.isEmpty() && !TextUtils.isEmpty(jsonValue)) {
            StatusReportRecord statusReportRecord = new StatusReportRecord();
            statusReportRecord.setUrl(UpdateServiceHelper.getGrsManager().getUpdateReportUrl());
            statusReportRecord.setValue(jsonValue);
            // Only the logged copy is masked; the stored JSON keeps the original values.
            LogUtil.logInfo("HnUpdateService", "doReport:reportType is :" + reportType
                    + " , eventId = " + eventId + " mapValue is :" + maskSensitiveParams(keyValues));
            saveReportRecord(statusReportRecord);
        }
    }

    /**
     * 获取下载耗时
     * <p>注意：单位 秒</p>
     *
     * @param versionId 版本id
     * @return 下载耗时
     */
    public String getDownloadCostTime(String versionId) {
        // Returns "0" when the version has no intervals; otherwise returns summed whole seconds,
        // with an unfinished interval counted up to now.
        Map<String, Map<Long, Long>> newStartTimeMap = loadDownloadCostMap();
        Map<Long, Long> costTimeMap = newStartTimeMap.get(versionId);
        String costTime = String.valueOf(0);
        if (costTimeMap == null || costTimeMap.isEmpty()) {
            return costTime;
        }
        costTime = sumCostSeconds(costTimeMap);
        return costTime;
    }

    /**
     * 判断是否满足发送变更上报的条件
     *
     * @param context 上下文
     * @return 是否ready
     */
    public boolean isReadyToReport(Context context) {
        // Requires a non-null context, the one fixed process name checked below, at least one
        // stored row and an acceptable roaming state.
        if (context == null) {
            return false;
        }

        String currentProcessName = Process.myProcessName();
        if (!"com.hihonor.ouc".equals(currentProcessName)) {
            LogUtil.logInfo("HnUpdateService", "isReadyToReportRecord should be executed in main process");
            return false;
        }

        // Null selection and arguments count every row.
        int num = StatusReportDao.getInstance().countRows(null, null);
        LogUtil.logInfo("HnUpdateService", "isReadyToReportRecord num:" + num);

        // Example: 3 rows while roaming with roaming polling disabled gives false; the same 3 rows
        // without roaming gives true.
        return num > 0 && (!NetworkUtils.isNetworkRoaming2(context)
                || !UpdateServiceHelper.getGrsManager().isRoamingDisablePolling());
    }

    /**
     * 日志脱敏
     *
     * @param params Map
     * @return Map
     **/
    public LinkedHashMap<String, String> maskSensitiveParams(@NonNull LinkedHashMap<String, String> params) {
        // Builds a new map in the same key order: values of keys on isNotSensitiveKey's list
        // become a fixed mask and all other values are copied. The input map is not changed.
        LinkedHashMap<String, String> filteredParams = new LinkedHashMap<>();
        String maskValue = "******";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            if (isNotSensitiveKey(key)) {
                filteredParams.put(key, entry.getValue());
                continue;
            }
            filteredParams.put(key, maskValue);
        }
        return filteredParams;
    }

    /**
     * 标记下载结束
     *
     * @param versionId 版本id
     */
    public void markDownloadEnd(String versionId) {
        // Closes only the first open interval (end 0) in iteration order. With no entry for the
        // version nothing is written; with no open interval the map is written back unchanged.
        Map<String, Map<Long, Long>> downloadCostMap = loadDownloadCostMap();
        Map<Long, Long> costTimeMap = downloadCostMap.get(versionId);
        if (costTimeMap == null) {
            return;
        }
        for (Map.Entry<Long, Long> entry : costTimeMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            Long endTime = entry.getValue();
            if (endTime == 0) {
                Long startTime = entry.getKey();
                endTime = System.currentTimeMillis();
                // The conditional replace applies only while the entry still maps to 0; the break
                // ensures at most one interval is closed per call.
                costTimeMap.replace(startTime, entry.getValue(), endTime);
                break;
            }
        }
        downloadCostMap.put(versionId, costTimeMap);
        String json = JsonUtils.toJson(downloadCostMap);
        PreferenceUtils.putString("new_download_cost_time_map", json);
    }

    /**
     * 标记下载开始
     *
     * @param versionId 版本id
     */
    public void markDownloadStart(String versionId) {
        // Opens a new interval keyed by the current millis with end 0.
        Map<String, Map<Long, Long>> downloadCostMap = loadDownloadCostMap();
        Map<Long, Long> costTimeMap = downloadCostMap.get(versionId);
        if (costTimeMap == null) {
            costTimeMap = new HashMap<>();
        }
        // An interval is already open, so a repeated start without an end is ignored and the first
        // start time is kept.
        if (!costTimeMap.isEmpty() && costTimeMap.containsValue(0L)) {
            return;
        }
        costTimeMap.put(System.currentTimeMillis(), 0L);
        downloadCostMap.put(versionId, costTimeMap);
        String json = JsonUtils.toJson(downloadCostMap);
        PreferenceUtils.putString("new_download_cost_time_map", json);
    }

    /**
     * 尝试发送上报记录 - 外部调用
     */
    public void sendReportRecordNow() {
        // Checks connectivity first and then isReadyToReport, so the table is scanned only when
        // both pass.
        Context context = StatusReportManager.context;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        LogUtil.logInfo("HnUpdateService", "sendReportRecordNow");
        if (isReadyToReport(context)) {
            startToSendReport();
        }
    }

    /**
     * 查询、筛选、发送上报记录
     */
    public void startToSendReport() {
        // Each call reads every row once. Ids in pendingReports are skipped, and a record equal
        // (by its equals) to one already queued in this scan is deleted as a repeat. The rest are
        // marked pending and sent. Example: rows 1, 2, 3, where 2 is in flight and 3 equals 1,
        // queue only 1 and delete 3.
        ArrayList<StatusReportRecord> reportModelList = new ArrayList<>();
        ArrayList<Integer> repeatedRecord = new ArrayList<>();
        List<StatusReportRecord> modelList = StatusReportDao.getInstance().queryAll();
        LogUtil.logInfo("HnUpdateService", "startToSendReport, modelList=" + modelList.size());
        if (!modelList.isEmpty()) {
            for (StatusReportRecord r : modelList) {
                int id = r.getId();
                if (!pendingReports.isEmpty() && pendingReports.containsKey(id)) {
                    // 正在发送的记录,跳过
                } else if (reportModelList.isEmpty() || !reportModelList.contains(r)) {
                    LogUtil.logDebug("HnUpdateService", "insert one record to report list, id=" + id);
                    reportModelList.add(r);
                    pendingReports.put(id, r);
                } else {
                    LogUtil.logDebug("HnUpdateService", "insert one record to repeatedRecord, id=" + r.getId());
                    repeatedRecord.add(id);
                }
            }
        }
        // Repeats are deleted on the calling thread before any sending starts.
        deleteRepeatedRecords(repeatedRecord);
        sendReports(reportModelList);
    }

    /**
     * 上报发送类
     */
    private static class ReportSender {
        /**
         * Sends one record and reports the outcome to the handler as a (result, row id) message.
         */
        private StatusReportRecord report;

        private Handler handler;

        ReportSender(StatusReportRecord report, Handler handler) {
            this.report = report;
            this.handler = handler;
        }

        /**
         * Without a handler nothing is reported; otherwise the message is queued on the handler's
         * looper.
         */
        private void sendResultMessage(int what, Object obj) {
            if (handler == null) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessage(msg);
        }

        public void send() {
            try {
                // Parses the stored value as a JSON object and posts it to the record's URL; a 200
                // response yields result 1 and any other code yields 0. If parsing fails, no
                // message is posted and the id remains in pendingReports.
                JSONObject paramsjson = new JSONObject(report.getValue());
                int res = 0;
                if (NetworkHelper.fetchFromServer(report.getUrl(), true, null,
                        paramsjson, true, "keepAlive report").getResponseCode() == 200) {
                    res = 1;
                }
                sendResultMessage(res, report.getId());
            } catch (JSONException e) {
                LogUtil.logWarn("HnUpdateService", "NotifyUpdateLog->error");
            }
        }
    }
}
