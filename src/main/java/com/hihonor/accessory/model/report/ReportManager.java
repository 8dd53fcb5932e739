/*
 * Collects accessory firmware-update analytics, stores per-version update records and uploads
 * those records to a log server. The public report methods build a JSONObject by nesting the
 * private put helpers, each of which adds one key and returns the same object, and pass it to
 * reportEvent. reportEvent adds timing and optional session data and forwards the event to
 * HiAnalyticsReporter only when saveDeviceInfo has cached parameters under that key.
 * insertReportRecord writes a row through ApkReportOperator and then asks reportPendingRecords to
 * upload. That method lets one UpdateLogSender run at a time on the thread pool; the sender posts
 * each row, deletes the accepted ones, and after a failure stores the time so isReportDue holds
 * off for an hour.
 */
package com.hihonor.accessory.model.report;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.provider.model.ReportModel;
import com.hihonor.accessory.provider.operation.ApkReportOperator;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CotaUpdateUtils;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.tallavex.util.ReportParams;
import com.hihonor.android.tallavex.util.SensitiveInfoEncryptor;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.udid.UdidUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.EncryptUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.downloadmodule.task.NetDescInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import update.response.DownloadResponse;

/**
 * 上报数据
 *
 */
public class ReportManager {

    private static final String TAG = "ACC_OUC";

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String ENCODE_UTF8 = "UTF-8";

    /**
     * Only an HTTP 200 reply counts as a successful upload in sendUpdateLog; any other status
     * leaves the row in place so it is sent again.
     */
    private static final int STATUS_CODE_200 = 200;

    /**
     * One hour in milliseconds (60 * 60 * 1000 = 3600000), the back-off window isReportDue applies
     * after a failed upload.
     */
    private static final long ONE_HOURS_TIME = 3600000L;

    private static final String DOMAIN_DEFAULT = "******";

    private static final String PATH_DEFAULT = "******";

    private static final String IP_DEFAULT = "******";

    /**
     * Written into every record's app_id column and also used as the package whose version name
     * fills client_version.
     */
    private static final String APP_ID_FIRMWARE = "com.hihonor.ouc";

    /**
     * Column names for the ContentValues that insertReportRecord and fillRecordValues build and
     * hand to ApkReportOperator.insert.
     */
    private static final String TABLE_COLUMN_DEVICE_ID = "device_id";

    private static final String TABLE_COLUMN_UDID = "udid";

    private static final String TABLE_COLUMN_CLIENT_VERSION = "client_version";

    private static final String TABLE_COLUMN_VERSION_ID = "version_id";

    private static final String TABLE_COLUMN_APP_ID = "app_id";

    private static final String TABLE_COLUMN_DEVICE_NAME = "device_name";

    private static final String TABLE_COLUMN_FIRMWARE_VERSION = "firmware_version";

    private static final String TABLE_COLUMN_DL_SIZE = "dl_size";

    private static final String TABLE_COLUMN_DL_PATH = "dl_path";

    private static final String TABLE_COLUMN_PACKAGE_VERSION_CODE = "package_version_Code";

    private static final String TABLE_COLUMN_PACKAGE_NAME = "package_name";

    private static final String TABLE_COLUMN_OPERATE_TYPE = "operate_type";

    private static final String TABLE_COLUMN_START_TIME = "start_time";

    private static final String TABLE_COLUMN_END_TIME = "end_time";

    private static final String TABLE_COLUMN_IS_INTERRUPT = "is_interrupt";

    private static final String TABLE_COLUMN_PROTOCOL = "protocol";

    private static final String TABLE_COLUMN_STATUS_CODE = "status_code";

    private static final String TABLE_COLUMN_DL_FORM = "dl_form";

    private static final String TABLE_COLUMN_DL_DOMAIN = "dl_domain";

    private static final String TABLE_COLUMN_SERVER_IP = "server_ip";

    private static final String TABLE_COLUMN_DESC_INFO = "desc_info";

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one instance and the
     * maps below.
     */
    private static ReportManager INSTANCE = null;

    /**
     * Guards the reporting flag, so the check-and-set in reportPendingRecords and the reset in
     * UpdateLogSender do not interleave.
     */
    private final Object lock = new Object();

    /**
     * True from the moment reportPendingRecords dispatches an UpdateLogSender until that sender
     * finishes, so a second upload is not started meanwhile.
     */
    private boolean reporting = false;

    private Context context;

    /**
     * Read once in the constructor, so every upload uses the URL captured when the singleton was
     * built.
     */
    private String serverUrl;

    /**
     * device id map
     */
    private HashMap<String, String> deviceIdMap = new HashMap<>();

    /**
     * Per-key ReportInfo filled by saveDeviceInfo; reportEvent drops an event when its key has no
     * entry here or the entry's category is empty.
     */
    private HashMap<String, ReportInfo> deviceParamsMap = new HashMap<>();

    private AccessoryDao firmwareDao;

    /**
     * Private so that instances come only from getInstance.
     */
    private ReportManager() {
        // 上报的数据操作类
        firmwareDao = AccessoryDao.getInstance();
        context = TallaVexApplication.getInstance();
        // 获取上报的 平台 地址
        serverUrl = TallaVexApplication.getSettings().getUpdateLogUrl();
    }

    /**
     * 获取上报的对象
     *
     * @return ReportManager
     */
    public static synchronized ReportManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ReportManager();
        }
        return INSTANCE;
    }

    private JSONObject putAutoUpdate(JSONObject json, boolean autoUpdate) {
        // ty is "auto" when autoUpdate is true and "manual" otherwise.
        return putParam(json, "ty", autoUpdate ? "auto" : "manual");
    }

    private JSONObject putSessionState(String macHash, JSONObject json) {
        AccessoryDao dao = AccessoryDao.getInstance();
        // 获取对应上报的实例
        boolean usrUpdate = dao.isDeviceTrackedByMac(context, macHash);
        return putParam(json, "p_ss", String.valueOf(usrUpdate));
    }

    private JSONObject putSwitchState(JSONObject json, boolean newState) {
        return putParam(json, "p_s", String.valueOf(newState));
    }

    private JSONObject putErrorInfo(JSONObject json, String errorReason) {
        return putParam(json, "cr", errorReason);
    }

    /**
     * nc and ic are always written together; with autoUpdateBlued false they become "n" and "",
     * and with true they become "y" and then "y" or "n" from forceUpdate.
     */
    private JSONObject putConfirmDialog(JSONObject json, boolean autoUpdateBlued, boolean forceUpdate) {
        String bluedParam;
        String forceParam;

        if (!autoUpdateBlued) {
            bluedParam = "n";
            forceParam = "";
        } else {
            bluedParam = "y";
            forceParam = forceUpdate ? "y" : "n";
        }

        return putParam(putParam(json, "nc", bluedParam), "ic", forceParam);
    }

    private JSONObject putCheckNewVersion(JSONObject json, String checkVersionId) {
        return putParam(json, "vi_n", checkVersionId);
    }

    /**
     * vi_n is taken from the stored firmware's release note; when no firmware matches the key, the
     * JSON is returned unchanged.
     */
    private JSONObject putCheckNewVersionByMac(JSONObject json, String macHash) {
        FirmwareFile firmwareFile = AccessoryDao.getInstance().queryFirmwareByMac(context, macHash);
        if (firmwareFile == null) {
            OucLog.warn(TAG, "putCheckNewVersionByMac: firmwareModel is null");
            return json;
        }
        return putCheckNewVersion(json, firmwareFile.getReleaseNote());
    }

    /**
     * The key is looked up exactly as passed; with no entry, or a null value, no dn, di or vi keys
     * are added and the event is later dropped by reportEvent.
     */
    private JSONObject putDeviceParams(String macHash, JSONObject json) {
        if (!deviceParamsMap.containsKey(macHash)) {
            OucLog.warn(TAG, "macHash not exist");
            return json;
        }
        ReportInfo deviceParams = deviceParamsMap.get(macHash);
        if (deviceParams == null) {
            OucLog.warn(TAG, "device params not exist");
            return json;
        }
        // The innermost call runs first, so dn, di and vi are added in that order to the same
        // object.
        return putParam(
                putParam(
                        putParam(json, "dn", deviceParams.getEventId())
                        , "di", deviceParams.getCategory())
                , "vi", deviceParams.getResult());
    }

    private JSONObject putButtonText(JSONObject json, String buttonText) {
        return putParam(json, "ac", buttonText);
    }

    /**
     * Shared by every put helper: a null json starts a new object, and a JSONException is logged
     * with the key and that key is skipped. The same object is returned, which is why the callers
     * can nest these calls.
     */
    private JSONObject putParam(JSONObject json, @NonNull String key, @NonNull String value) {
        JSONObject ret = json == null ? (new JSONObject()) : json;
        try {
            ret.put(key, value);
        } catch (JSONException e) {
            OucLog.error(TAG, "putDiffParams error: " + key);
        }
        return ret;
    }

    private JSONObject putFwPath(JSONObject json, FirmwareFile firmwareFile) {
        if (firmwareFile == null) {
            OucLog.warn(TAG, "putFwPath: firmwareModel is null");
            return json;
        }
        // 判断存储 路径 用于上报
        return putParam(json, "p_dsp", firmwareFile.getSignature().contains("sdcard") ? "externalSdcard" : "internalSdcard");
    }

    private JSONObject putFwPathByMac(JSONObject json, String macHash) {
        return putFwPath(json, AccessoryDao.getInstance().queryFirmwareByMac(context, macHash));
    }

    private JSONObject putFwPathByDevice(JSONObject json, String versionId) {
        return putFwPath(json, AccessoryDao.getInstance().queryFirmwareByVersionId(context, versionId));
    }

    private JSONObject putCfFlag(JSONObject json) {
        return putParam(json, "cf", "n");
    }

    private JSONObject putNetworkType(JSONObject json) {
        return putParam(json, "nt", String.valueOf(ReportParams.getNetworkType(
                TallaVexApplication.getInstance())));
    }

    private JSONObject putRetryTimes(JSONObject json, String macHash) {
        AccessoryDao dao = AccessoryDao.getInstance();
        // The integer the DAO stores for this device is reported as the retry count rt.
        int times = dao.queryDeviceIntByMac(context, macHash);
        return putParam(json, "rt", String.valueOf(times));
    }

    private JSONObject putDeviceName(JSONObject json, String deviceName) {
        return putParam(json, "p_ddn", deviceName);
    }

    private JSONObject putServerIp(JSONObject json, FirmwareFile firmwareFile) {
        if (firmwareFile == null) {
            OucLog.warn(TAG, "putServerIp: firmwareModel is null");
            return json;
        }
        // si is filled from the firmware's region value; with no firmware found it is left out.
        return putParam(json, "si", firmwareFile.getRegion());
    }

    private JSONObject putServerIpByMac(JSONObject json, String macHash) {
        return putServerIp(json, AccessoryDao.getInstance().queryFirmwareByMac(context, macHash));
    }

    private JSONObject putServerIpByDevice(JSONObject json, String versionId) {
        return putServerIp(
                json, AccessoryDao.getInstance().queryFirmwareByVersionId(context, versionId));
    }

    private JSONObject putPlatformInfo(JSONObject json) {
        ConfigStore config = TallaVexApplication.getConfig();

        // p_t joins five stored milestone times with commas in order T1 to T5, for example
        // "a,b,c,d,e", each formatted by CommonUtils.formatTime.
        String time = CommonUtils.formatTime(config.getT1FirstBootOrUpdateSuccessOrFailTime()) + ","
                + CommonUtils.formatTime(config.getT2CheckNewVersionTime()) + ","
                + CommonUtils.formatTime(config.getT3StartDownloadTime()) + ","
                + CommonUtils.formatTime(config.getT4AllDownloadFinishTime()) + ","
                + CommonUtils.formatTime(config.getT5InstallStartTime());

        // p_op is the next local id and the stored key path joined by "|".
        String source = CotaUpdateUtils.nextLocalId() + "|" + config.getKeyPathForReport();

        return putParam(putParam(json, "p_t", time), "p_op", source);
    }

    private JSONObject putErrorReason(JSONObject json, String errorReason) {
        return putParam(json, "p_e", errorReason);
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss with the US locale; if the formatter throws
     * IllegalArgumentException, an empty string is returned and insertReportRecord still builds
     * its desc_info with it.
     */
    private String getCurrentTime() {
        long date = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat;
        String currentTime;
        try {
            simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
            currentTime = simpleDateFormat.format(new Date(date));
        } catch (IllegalArgumentException e) {
            OucLog.error(TAG, "IllegalArgumentException " + e.getMessage());
            currentTime = "";
        }
        return currentTime;
    }

    private void reportEvent(int eventId, JSONObject json, String macHash, boolean hasSession) {
        OucLog.info(TAG, "hiAnalyticsReport: eventId: " + eventId);
        // Platform timing keys are added to every event; session state is added only when
        // hasSession is true, which reportShowImageName passes as false.
        JSONObject ret = putPlatformInfo(json == null ? new JSONObject() : json);
        if (hasSession) {
            ret = putSessionState(macHash, ret);
        }
        ReportInfo deviceParams = deviceParamsMap.get(macHash);
        // 仅在设备参数存在时上报
        if (deviceParams != null && !TextUtils.isEmpty(deviceParams.getCategory())) {
            HiAnalyticsReporter.reportAccessory(eventId, ret);
        }

    }

    private boolean sendUpdateLog(final String updateLog) {
        // The debug log gets the masked form from formatUpdateLog, while the unmasked updateLog is
        // what is sent.
        OucLog.debug(TAG, "updateLog: " + System.lineSeparator() + formatUpdateLog(updateLog));
        OutputStream updateLogOutputStream = convertToStream(updateLog);
        final DownloadResponse response;

        // The network resource is requested before the blocking request and released right after
        // it, whatever the status.
        PowerKitResourceManager.getInstance().applyNetworkResource("check version");
        // The cast relies on convertToStream always returning a ByteArrayOutputStream.
        byte[] sendData = ((ByteArrayOutputStream) updateLogOutputStream).toByteArray();
        response = ServerRequest.sendXml(serverUrl,
                null, sendData, true);

        PowerKitResourceManager.getInstance().unapplyNetworkResource();

        int resStatus = response.getStatusCode();
        AccessoryUtils.closeQuietly(updateLogOutputStream,
                "sendUpdateLogToServer updateLogOutputStream close ");
        OucLog.info(TAG, "send log status: " + resStatus);
        return resStatus == STATUS_CODE_200;
    }

    /**
     * If writing throws IOException, the error is logged and the stream is returned with whatever
     * bytes it holds, possibly none.
     */
    private OutputStream convertToStream(String updateLog) {
        OucLog.debug(TAG, "convertToStream JSON begin");
        OutputStream outputStream = new ByteArrayOutputStream();
        try {
            outputStream.write(updateLog.getBytes(ENCODE_UTF8));
            outputStream.flush();
        } catch (IOException e) {
            OucLog.error(TAG, "convertToStream IOException");
        }
        return outputStream;
    }


    /**
     * Stored time -1 means no back-off. Otherwise uploads wait until an hour has passed since the
     * stored failure time: a failure stored 30 minutes ago gives false, one stored 65 minutes ago
     * gives true.
     */
    private boolean isReportDue() {
        // check time
        long tmpTime = LongTypeConfigEnum.ACCESSORY_UPDATE_RESULT_REPORT_TIME.readValue();
        OucLog.debug(TAG, "isReadyToReportUpdateLog reportTime is " + tmpTime);
        boolean inReportTime =
                tmpTime != -1L
                        && Math.abs(System.currentTimeMillis() - tmpTime) < ONE_HOURS_TIME;
        if (inReportTime) {
            OucLog.info(TAG, "isReadyToReportUpdateLog return false");
            return false;
        }
        return true;
    }

    /**
     * Called after each inserted record; when CommonUtils.canReportNow allows it, the count,
     * back-off and busy checks in reportPendingRecords still apply.
     */
    private void reportRecordsIfReady() {
        // 触发上报(检查通过才上报)
        if (CommonUtils.canReportNow(context)) {
            OucLog.info(TAG, "sendReportRecordNow");
            reportPendingRecords(context);
        }
    }

    /**
     * The record id comes back as a string; if it is not a number the error is logged, the row is
     * not deleted and it is sent again on the next upload.
     */
    private void deleteReportRecord(String deletedId) {
        try {
            AccessoryDao.getInstance().deleteFirmwareById(
                    context, Integer.parseInt(deletedId));
        } catch (NumberFormatException exception) {
            OucLog.error(TAG, "IllegalArgumentException " + exception.getMessage());
        }
    }

    /**
     * Builds a copy for logging only: the device id is hashed and then encrypted, the udid is
     * encrypted, and domain, path and server IP are replaced by the fixed constants. Text that
     * does not parse into a ReportModel with an update log is returned as is.
     */
    private String formatUpdateLog(String text) {
        JsonHelper jsonHelper = new JsonHelper();
        ReportModel model = jsonHelper.fromJson2(text, ReportModel.class);
        if (model == null || model.getUpdateLog() == null) {
            return text;
        }
        model.getUpdateLog().setDeviceId(SensitiveInfoEncryptor
                .encryptValue(AccessoryUtils.encryptSha256(
                        model.getUpdateLog().getDeviceId())));
        model.getUpdateLog().setUdid(SensitiveInfoEncryptor
                .encryptValue(model.getUpdateLog().getUdid()));
        model.getUpdateLog().setDlDomain(DOMAIN_DEFAULT);
        model.getUpdateLog().setDlPath(PATH_DEFAULT);
        model.getUpdateLog().setServerIp(IP_DEFAULT);

        text = new JsonHelper().toJson2(model);
        return text;
    }

    private void fillRecordValues(ContentValues values, FirmwareFile file) {

        // The device record is looked up with the firmware file's file name as the key, and its
        // id, name and version feed the columns below.
        DeviceFirmwareRecord record = firmwareDao.queryDeviceByMac(context, file.getFileName());

        // Device id and udid are stored encrypted; dl_size, dl_path and firmware_version come from
        // the firmware file's size, model and checksum.
        values.put(TABLE_COLUMN_DEVICE_ID, AccessoryUtils.encryptValue(record.getDeviceId()));
        values.put(TABLE_COLUMN_UDID, AccessoryUtils.encryptValue(UdidUtils.getUdid()));
        values.put(TABLE_COLUMN_CLIENT_VERSION, CommonUtils.getVersionName(APP_ID_FIRMWARE));
        values.put(TABLE_COLUMN_VERSION_ID, file.getReleaseNote());
        values.put(TABLE_COLUMN_APP_ID, APP_ID_FIRMWARE);
        values.put(TABLE_COLUMN_DEVICE_NAME, record.getDeviceName());
        values.put(TABLE_COLUMN_FIRMWARE_VERSION, file.getChecksum());
        values.put(TABLE_COLUMN_DL_SIZE, file.getFileSize());
        values.put(TABLE_COLUMN_DL_PATH, file.getModel());
        values.put(TABLE_COLUMN_PACKAGE_VERSION_CODE, record.getDeviceVersion());
        values.put(TABLE_COLUMN_PACKAGE_NAME, record.getDeviceName());
    }

    /**
     * 缓存设备上报参数
     *
     * @param macHash    mac
     * @param eventName  加密后作为 di 上报
     * @param updateTime 作为 dn 上报
     * @param result     作为 vi 上报
     */
    public void saveDeviceInfo(String macHash, String eventName, String updateTime, String result) {
        if (TextUtils.isEmpty(macHash)) {
            OucLog.warn(TAG, "deviceBtMac is null");
            return;
        }
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(updateTime) || TextUtils.isEmpty(result)) {
            OucLog.warn(TAG, "invalid parameters");
            return;
        }
        // The cache key is the SHA-256 of the given key, and the event name is stored as its
        // SHA-256 digest.
        macHash = AccessoryUtils.encryptSha256(macHash);
        String encryptedEventName = EncryptUtils.encryptMessage(eventName, EncryptUtils.EncryptMode.SHA256);

        ReportInfo model = null;
        if (deviceParamsMap.containsKey(macHash)) {
            model = deviceParamsMap.get(macHash);
        }
        if (model == null) {
            model = new ReportInfo();
        }

        model.setCategory(encryptedEventName);
        model.setEventId(updateTime);
        model.setResult(result);
        deviceParamsMap.put(macHash, model);

    }

    /**
     * Maps the encrypted SHA-256 of the raw MAC back to the raw MAC; UpdateLogSender uses it to
     * put the raw value back into a row whose stored device id matches a key here.
     */
    public void cacheDeviceId(String deviceBtMac) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            return;
        }
        String deviceId = AccessoryUtils.encryptSha256(deviceBtMac);
        deviceId = AccessoryUtils.encryptValue(deviceId);
        deviceIdMap.put(deviceId, deviceBtMac);
    }

    /**
     * The decision is made under lock so only one caller sees reporting false and sets it. The
     * sender runs outside the lock and clears the flag when it finishes.
     */
    public void reportPendingRecords(@NonNull Context context) {
        synchronized (lock) {
            // Nothing is uploaded when the table is empty or the back-off from a failed upload is
            // still running.
            boolean ready =
                    new ApkReportOperator(context).queryCount(null, null) > 0
                            && isReportDue();
            if (!ready || reporting) {
                // 检查不通过 直接返回
                OucLog.info(TAG, "checkToReportRecord not ready");
                return;
            }
            reporting = true;
        }
        // 可以上报 即可上报
        ThreadPoolManager.getInstance().execute(new UpdateLogSender());
    }

    /**
     * 为mac对应的每个固件上报升级错误并记录
     *
     * @param macHash         mac hash
     * @param packageVersion  决定上报的事件和记录类型
     * @param validationError 错误码
     * @param checkError      错误原因
     */
    public void reportVersionRecords(@NonNull String macHash, boolean packageVersion, int validationError, String checkError) {
        // 固件集合
        List<FirmwareFile> models = firmwareDao.queryFirmwareListByMac(context, macHash);

        for (FirmwareFile firmwareFile : models) {
            String versionId = firmwareFile.getReleaseNote();
            // packageVersion selects event 717 over 718 and record type 3 over 4; the firmware's
            // selected flag is passed as the auto-update argument.
            getInstance().reportFwUpdateError(packageVersion ? 717 : 718,
                    firmwareFile.getSelected(), macHash, versionId, checkError);
            // The description joins the reason and the code, for example "timeout|5" for
            // checkError "timeout" and validationError 5. Each insert may also trigger an upload.
            insertReportRecord(packageVersion ? 3 : 4, versionId, false, checkError + "|" + validationError, null);
        }
    }

    /**
     * 上报开始检查
     *
     * @param deviceBtMac 设备mac
     * @param needUpdate  决定上报的事件
     */
    public void reportStartCheck(String deviceBtMac, boolean needUpdate) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportStartCheck: macHash is null");
            return;
        }

        // needUpdate selects event 702 over 703; only device parameters and network type are added
        // before reportEvent.
        reportEvent(needUpdate ? 702 : 703,
                putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), deviceBtMac, true);
    }

    /**
     * 上报不下载或不提醒
     *
     * @param deviceBtMac    设备mac
     * @param cotaUpdate     选择 提醒还是不提醒
     * @param checkVersionId 版本号
     * @param deviceName     原因
     */
    public void reportUnDownloadOrUnRemind(String deviceBtMac, boolean cotaUpdate, String checkVersionId,
                                           String deviceName) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportUnDownloadOrUnRemind: macHash is null");
            return;
        }

        // Both the version id and the reason must be non-empty, otherwise nothing is reported.
        if (TextUtils.isEmpty(checkVersionId) || TextUtils.isEmpty(deviceName)) {
            OucLog.warn(TAG, "hiReportUnDownloadOrUnRemind: invalid parameters");
            return;
        }
        // 选择不提醒,选择不升级 这里处理
        JSONObject jsonObject = putDeviceName(
                putCheckNewVersion(putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), checkVersionId),
                deviceName);
        // cotaUpdate selects 709 over 710; the reason travels as p_ddn next to vi_n.
        int eventId = cotaUpdate ? 709 : 710;
        OucLog.info(TAG, "hiReportUnDownloadOrUnRemind: eventId: " + eventId +
                ", reason: " + deviceName);
        reportEvent(eventId, jsonObject, deviceBtMac, true);
    }

    /**
     * 自动更新开关状态
     *
     * @param deviceBtMac     mac
     * @param isAutoUpdateOpen 自动更新开关状态
     */
    public void reportAutoUpdateState(String deviceBtMac, boolean isAutoUpdateOpen) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportAutoUpdateState: macHash is null");
            return;
        }
        // Event 719 carries the new switch state as p_s.
        reportEvent(719,
                putSwitchState(putNetworkType(
                        putDeviceParams(deviceBtMac, new JSONObject())), isAutoUpdateOpen), deviceBtMac, true);
    }

    /**
     * 上报检查到新版本
     *
     * @param deviceBtMac    设备mac
     * @param isAutoUpdate   是否自动升级
     * @param checkVersionId 版本号
     */
    public void reportCheckNewVersion(String deviceBtMac, boolean isAutoUpdate, String checkVersionId) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportCheckNewVersion: macHash is null");
            return;
        }
        if (TextUtils.isEmpty(checkVersionId)) {
            OucLog.warn(TAG, "hiReportCheckNewVersion: checkVersionId is null");
            return;
        }
        // isAutoUpdate selects 705 over 704, with the checked version as vi_n.
        reportEvent(isAutoUpdate ? 705 : 704,
                putCheckNewVersion(putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), checkVersionId), deviceBtMac, true);
    }

    /**
     * 上报弹框事件
     *
     * @param deviceBtMac         设备mac
     * @param isAutoUpdate        是否自动升级
     * @param isClickNextTime     是不是 选择下次提醒
     * @param isBackgroundUpgrade 是不是 后台升级
     * @param messageContent      按钮内容
     */
    public void reportDialogEvent(String deviceBtMac, boolean isAutoUpdate, boolean isClickNextTime,
                                  boolean isBackgroundUpgrade, String messageContent) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportDialogEvent: macHash is null");
            return;
        }

        if (TextUtils.isEmpty(messageContent)) {
            OucLog.warn(TAG, "hiReportDialogEvent: invalid parameters");
            return;
        }

        // The version comes from the firmware stored for the key rather than from a parameter.
        JSONObject jsonObjectone = putCheckNewVersionByMac(putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), deviceBtMac);
        // 事件
        int eventId = isAutoUpdate ? 712 : 711;

        // Only the manual path, event 711, adds retry times and the nc/ic pair; the auto path
        // reports the base object unchanged before the button text ac is added.
        JSONObject jsonObjectTwo = isAutoUpdate ? jsonObjectone :
                putConfirmDialog(putRetryTimes(jsonObjectone, deviceBtMac),
                        isClickNextTime, isBackgroundUpgrade);

        JSONObject jsonObjectThree = putButtonText(jsonObjectTwo, messageContent);

        reportEvent(eventId, jsonObjectThree, deviceBtMac, true);
    }

    /**
     * 下载返回结果和安装结果
     *
     * @param eventId     事件id
     * @param isAutoUpdate 手动升级 还是自动升级
     * @param deviceBtMac  设备mac
     * @param deviceName   版本号
     * @param errorReason   升级失败 原因
     */
    public void reportFwUpdateError(int eventId, boolean isAutoUpdate, String deviceBtMac,
                                          String deviceName, String errorReason) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportFwUpdateError: macHash is null");
            return;
        }

        if (TextUtils.isEmpty(deviceName)) {
            OucLog.warn(TAG, "hiReportFwUpdateError: invalid parameters");
            return;
        }

        // The deviceName argument is used as the version id: it fills vi_n and is the key for
        // looking up the firmware whose region and path give si and p_dsp.
        JSONObject jsonObject = putCheckNewVersion(putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), deviceName);
        jsonObject = putAutoUpdate(putFwPathByDevice(putServerIpByDevice(jsonObject, deviceName), deviceName), isAutoUpdate);

        // p_e is added only for a non-empty reason, so a successful result is reported without it.
        if (!TextUtils.isEmpty(errorReason)) {
            jsonObject = putErrorReason(jsonObject, errorReason);
            OucLog.info(TAG, "hiReportDownloadAndInstall: update error, eventId: " + eventId +
                    ", reason: " + errorReason);
        }
        reportEvent(eventId, jsonObject, deviceBtMac, true);
    }

    /**
     * 上报新版本操作
     *
     * @param eventId      事件
     * @param deviceBtMac  设备mac
     * @param isClickLater 是不是选择下次提醒
     * @param needUpdate   是不是升级
     * @param deviceName   原因
     */
    public void reportNewVersionAction(int eventId, String deviceBtMac, boolean isClickLater,
                                             boolean needUpdate, String deviceName) {
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportNewVersionAction: macHash is null");
            return;
        }

        if (TextUtils.isEmpty(deviceName)) {
            OucLog.warn(TAG, "hiReportNewVersionAction: invalid parameters");
            return;
        }

        JSONObject jsonObject = putCheckNewVersionByMac(
                putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), deviceBtMac);

        // Event 708 gets server and storage path details; every other event gets the nc/ic pair
        // and the reason as cr.
        if (eventId == 708) {
            jsonObject = putFwPathByMac(putServerIpByMac(jsonObject, deviceBtMac), deviceBtMac);
        } else {
            jsonObject = putConfirmDialog(jsonObject, isClickLater, needUpdate);
            jsonObject = putErrorInfo(jsonObject, deviceName);
        }
        // Event 706 also gets cf, which passes the else branch above first, so it carries nc, ic,
        // cr and cf together.
        if (eventId == 706) {
            jsonObject = putCfFlag(jsonObject);
        }
        reportEvent(eventId, jsonObject, deviceBtMac, true);
    }

    /**
     * 上报展示的图片
     *
     * @param deviceBtMac 设备mac
     * @param imageName   图片名称
     * @param actName     操作名称
     */
    public void reportShowImageName(String deviceBtMac, String imageName, String actName) {
        OucLog.info(TAG, "hiReportShowImageName:  iamgeName:" + imageName + " actName:" + actName);
        if (TextUtils.isEmpty(deviceBtMac)) {
            OucLog.warn(TAG, "hiReportShowImageName: macHash is null");
            return;
        }
        // Event 720 is reported without session state; image and action names are added as given,
        // and putParam is not given null-checked values here.
        reportEvent(720,
                putParam(putParam(putNetworkType(putDeviceParams(deviceBtMac, new JSONObject())), "pic_name", imageName),
                        "act_name", actName), deviceBtMac, false);
    }

    /**
     * 记录
     *
     * @param type        操作类型
     * @param versionId   版本号
     * @param isInterrupt 是不是中断
     * @param descInfo    描述
     * @param ctaInfo     网络信息
     */
    public void insertReportRecord(int type, @NonNull String versionId, boolean isInterrupt, String descInfo, NetDescInfo ctaInfo) {
        // start_time and end_time are always stored empty; the time of the record goes into
        // desc_info instead.
        ContentValues values = new ContentValues();
        values.put(TABLE_COLUMN_OPERATE_TYPE, type);
        values.put(TABLE_COLUMN_START_TIME, "");
        values.put(TABLE_COLUMN_END_TIME, "");
        values.put(TABLE_COLUMN_IS_INTERRUPT, isInterrupt);

        String info = "";
        if (ctaInfo != null) {
            values.put(TABLE_COLUMN_PROTOCOL, ctaInfo.getProtocol());
            values.put(TABLE_COLUMN_STATUS_CODE, ctaInfo.getStatusCode());
            values.put(TABLE_COLUMN_DL_FORM, ctaInfo.getCdnService());
            values.put(TABLE_COLUMN_DL_DOMAIN, ctaInfo.getDlDomain());
            values.put(TABLE_COLUMN_SERVER_IP, ctaInfo.getServerIp());
            // Error code and message are concatenated with no separator, for example code 404 and
            // message "x" give "404x".
            info = ctaInfo.getErrorCode() + ctaInfo.getErrorMsg();
        }

        FirmwareFile file = firmwareDao.queryFirmwareByVersionId(context, versionId);
        // desc_info becomes time|selected|descInfo|info, for example "<time>|true|timeout|5|" when
        // no network info was given.
        descInfo = getCurrentTime() + "|" + file.getSelected() + "|" + descInfo + "|" + info;
        values.put(TABLE_COLUMN_DESC_INFO, descInfo);
        OucLog.debug(TAG, "insertReportRecord operateType is " + type +
                "; versionId is " + versionId +
                "; isInterrupt is " + isInterrupt +
                "; descInfo is " + OucLog.stripIps(descInfo));
        fillRecordValues(values, file);
        new ApkReportOperator(context).insert(values);
        // The row is written before the upload is triggered, so the new record is part of the
        // batch the sender reads.
        reportRecordsIfReady();
    }

    /**
     * apk的上报信息
     */
    private class UpdateLogSender implements Runnable {
        /**
         * Runs on the thread pool; the finally block clears reporting even when the list is empty
         * or an exception escapes.
         */
        @Override
        public void run() {
            try {
                List<ReportModel> modelList = new ApkReportOperator(context).queryAll();

                if (modelList.isEmpty()) {
                    OucLog.error(TAG, "NotifyUpdateLog modelList is empty");
                    return;
                }

                // 上报的 总数量
                int total = modelList.size();
                // 上报失败的
                int fail = 0;
                // 上报成功的
                int success = 0;

                // 循环 上报数据
                for (ReportModel model : modelList) {
                    // The row id is kept for deletion and then cleared, so it is not part of the
                    // JSON sent to the server.
                    String recordId = model.getUpdateLog().getId();
                    // 把数据置为null
                    model.getUpdateLog().setId(null);
                    // 从map中取原始mac
                    String macHash = model.getUpdateLog().getDeviceId();
                    String deviceBtMac = deviceIdMap.get(macHash);
                    // 判断存在
                    if (!TextUtils.isEmpty(deviceBtMac)) {
                        model.getUpdateLog().setDeviceId(deviceBtMac);
                    }

                    String updateLog = new JsonHelper().toJson2(model);
                    // Records are sent one at a time in list order; a failure does not stop the
                    // loop, so later rows are still tried.
                    boolean state = sendUpdateLog(updateLog);
                    // 根据状态值 判断存储
                    if (state) {
                        success ++;
                        deleteReportRecord(recordId);
                    } else {
                        fail ++;
                    }
                }
                synchronized (lock) {
                    // Each record increments exactly one counter, so this holds once the loop
                    // finishes. Any failure writes the current time and starts the one-hour
                    // back-off; a clean batch writes -1 so the next batch is not held back.
                    if (success + fail == total) {
                        if (fail > 0) {
                            // 上报失败 定义
                            LongTypeConfigEnum.ACCESSORY_UPDATE_RESULT_REPORT_TIME.writeValue(System.currentTimeMillis());
                        } else {
                            // 标识 上报状态
                            LongTypeConfigEnum.ACCESSORY_UPDATE_RESULT_REPORT_TIME.writeValue(-1L);
                        }
                        reporting = false;
                    }
                }
            } finally {
                synchronized (lock) {
                    reporting = false;
                }
            }
        }
    }

}
