/*
 * Runs one NPS survey check as a chain of asynchronous steps, where each web or binder callback
 * hands off to the next step through dispatchAction. check() may first bind a diagnosis service to
 * cache two device UUIDs. It then fetches the server time, fills in device activation data if
 * needed, validates the activity window, refreshes the batch interval config when it is missing or
 * a week old, matches a batch and fetches that batch's survey. The steps share serverTime and
 * npsBatch as fields and keep intermediate results in the nps_file2 preferences. Each decision
 * point ends the run through NpsCallback.onResult, with the survey, with a repeat reminder built
 * from cached data, or with a plain failure.
 */
package com.hihonor.nps.question;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.detectrepair.remotediagnosis.RemoteDiagnosisService;
import com.hihonor.nps.bean.response.Device;
import com.hihonor.nps.bean.response.DeviceRecord;
import com.hihonor.nps.bean.response.MyDeviceResponse;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.bean.response.ServerTimeResponse;
import com.hihonor.nps.bean.response.SurveyIntervalResponse;
import com.hihonor.nps.bean.response.SurveyResponse;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.util.CardBatch;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.LanguageUtils;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.nps.util.NpsIndexUtils;
import com.hihonor.nps.util.SpUtils;
import com.hihonor.nps.webapi.WebApiManager;
import com.hihonor.nps.webapi.WebServiceException;

import app.survey.request.MyDeviceRequest;
import ouc.update.UpdateServiceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NpsChecker {

    /**
     * A UUID equal to this value is not cached, the same as an empty one.
     */
    private static final String UNKNOWN_VALUE = "unknown";

    /**
     * Attempt numbers for the server-time query: the first failure retries once after
     * QUERY_DELAY_MS, and the second ends the check.
     */
    private static final int STATE_FIRST = 1;

    private static final int STATE_SECOND = 2;

    private static final String SERVICE_ACTION = "com.hihonor.detectrepair.InquireSnService";

    private static final String DETECT_REPAIR_PACKAGE = "com.hihonor.detectrepair";

    /**
     * Step codes read by dispatchAction, each mapped to one step method.
     */
    private static final int ACTION_QUERY_TIME = 0;

    private static final int ACTION_CHECK_ACTIVITY = 1;

    private static final int ACTION_QUERY_DEVICE = 2;

    private static final int ACTION_CHECK_TIMEOUT = 3;

    private static final int ACTION_FETCH_CONFIG = 4;

    private static final int ACTION_MATCH_BATCH = 5;

    private static final int ACTION_FETCH_SURVEY = 6;

    /**
     * Delay before the single server-time retry, 10 seconds.
     */
    private static final long QUERY_DELAY_MS = 10000L;

    private final Context context;

    /**
     * Created with the no-argument constructor, so the retry is posted to the Looper of the thread
     * that builds the checker.
     */
    private final Handler handler = new Handler();

    private final NpsCallback callback;

    /**
     * Server clock in milliseconds, set by onServerTime. The activity, config-age, batch-matching
     * and card-window checks all read it.
     */
    private long serverTime;

    /**
     * Batch chosen by matchNpsBatch; fetchSurvey and the survey response handlers read its id, so
     * it must be set before they run.
     */
    private CardBatch npsBatch;

    /**
     * Kept so onServiceConnected can unbind the same connection object it was bound with.
     */
    private InquireSnConnection serviceConnection;

    public NpsChecker(@NonNull Context context, @NonNull NpsCallback callback) {
        // Stores the application's context from UpdateServiceHelper; the preference, binding and
        // web calls below all use it.
        this.context = UpdateServiceHelper.getApplication().getApplicationContext();
        this.callback = callback;
    }

    /**
     * Reports the device query whatever its outcome and saves device data only when a response
     * came back without error. It then continues to the activity check either way.
     */
    private void onDeviceQueried(Throwable error, MyDeviceResponse result) {
        Map<String, String> map = new HashMap<>();
        ReportHelper.reportWithDevice("npsGetDevice", map);
        if (error == null && result != null) {
            saveDeviceInfo(result.getDevice());
        }
        dispatchAction(ACTION_CHECK_ACTIVITY);
    }

    /**
     * Maps success to the callback's hasBatch flag and reminderPending to needPop.
     */
    private void notifyCallback(boolean success, boolean reminderPending, String url, NpsInfo npsInfo, String retryTime) {
        callback.onResult(success, reminderPending, url, npsInfo, retryTime);
    }

    /**
     * Attempt 1 posts a second query to the handler after 10 seconds. Any other attempt number
     * ends the check with a failure callback, so a run makes at most two server-time requests.
     */
    private void scheduleRetry(int queryCount) {
        if (queryCount == STATE_FIRST) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NpsChecker.this.queryServerTime(STATE_SECOND);
                }
            }, QUERY_DELAY_MS);
        } else {
            LogUtil.logInfo("NPS_OUC", "get time error");
            notifyCallback(false, false, null, null, "");
        }
    }

    /**
     * Requests the device record keyed by country, language and device id; the answer goes to
     * onDeviceQueried.
     */
    private void queryDevice() {
        LogUtil.logInfo("NPS_OUC", "to query device");
        MyDeviceRequest requestModel = new MyDeviceRequest(NpsVersionHelper.getClientId(), NpsVersionHelper.getClientKey(), DeviceUtils2.getDeviceId());
        WebApiManager.getDeviceApi().queryMyDevice(requestModel).enqueue(this::onDeviceQueried);
    }

    /**
     * Stores the product type, and stores under active_time the date of any record whose business
     * code is "05". If several records match, the last one wins; if none match, the key is left
     * unchanged.
     */
    private void saveDeviceInfo(Device device) {
        if (device == null) {
            LogUtil.logInfo("NPS_OUC", "saveDeviceInfo device is null");
            return;
        }
        LogUtil.logInfo("NPS_OUC", "saveDeviceInfo getProductType:" + device.getProductType());
        SpUtils.saveString(context, "nps_file2", "DEVICE_PRODUCTTYPE", device.getProductType());
        if (device.getRecordList() != null) {
            for (DeviceRecord record : device.getRecordList()) {
                if ("05".equals(record.getDeviceBussCode())) {
                    SpUtils.saveString(context, "nps_file2", "active_time", record.getDateTime());
                }
            }
        }
    }

    /**
     * Sends an npsGetSurvey event; handleSurveyResult passes result 0 and handleSurveyResponse
     * passes 1 on failure.
     */
    private void reportSurveyResult(String batch, int result, String errorInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("interfaceType", String.valueOf(0));
        map.put("result", String.valueOf(result));
        map.put("batch", batch);
        map.put("errorInfo", errorInfo);
        ReportHelper.reportWithDevice("npsGetSurvey", map);
    }

    private void reportSurveySuccess(String batch) {
        LogUtil.logInfo("NPS_OUC", "getSurveySuccessTrace");
        ReportHelper.reportBaseEvent(992730801, batch);
    }

    /**
     * Reuses the stored interval config only when one exists and was saved less than a week before
     * serverTime; otherwise it is fetched again. Both branches end in matchNpsBatch.
     */
    private void checkConfigExpired() {
        boolean hasExistConfig = NpsHelper.hasNpsConfig(context);
        long configTime = NpsHelper.getIntervalConfigTime(context);
        boolean timeOutOfOneWeek = NpsHelper.isOneWeekPassed(configTime, serverTime);
        LogUtil.logInfo("NPS_OUC", "nps config over 7 days:" + timeOutOfOneWeek);
        if (hasExistConfig && !timeOutOfOneWeek) {
            dispatchAction(ACTION_MATCH_BATCH);
        } else {
            dispatchAction(ACTION_FETCH_CONFIG);
        }
    }

    /**
     * With a matched batch, the check either stops inside the post-upgrade delay window (reported
     * as result 2) or fetches the survey (reported as result 0). Without a batch, the card window
     * is checked and a repeat reminder is tried. The failure callback is sent only when no
     * reminder went out, so the caller gets one result.
     */
    private void matchNpsBatch() {
        npsBatch = NpsHelper.matchBatch(context, serverTime);
        if (npsBatch != null) {
            LogUtil.logInfo("NPS_OUC", "match npsBatch:" + npsBatch);
            Map<String, String> map = new HashMap<>();
            String batch = npsBatch.getBatchId();
            if (isDelayCheck(batch)) {
                LogUtil.logInfo("NPS_OUC", "delay check");
                map.put("result", "2");
                map.put("batch", npsBatch.getBatchId());
                ReportHelper.reportWithDevice("npsCheck", map);
                notifyCallback(false, false, null, null, "");
            } else {
                map.put("result", "0");
                map.put("batch", npsBatch.getBatchId());
                ReportHelper.reportWithDevice("npsCheck", map);
                dispatchAction(ACTION_FETCH_SURVEY);
            }
        } else {
            LogUtil.logInfo("NPS_OUC", "match npsBatch: null");
            checkCardBatch();
            if (!isNeedRepeatNotify()) {
                notifyCallback(false, false, null, null, "");
            }
        }
    }

    /**
     * Ends the check when no activity date is cached or the activity is outdated at serverTime.
     * npsCheckTimeout is reported only for the missing-date case.
     */
    private void checkActivityDate() {
        if (NpsHelper.getActivityDate(context) == null || NpsHelper.isActivityOutdated(context, serverTime)) {
            LogUtil.logInfo("NPS_OUC", "nps activity date is null ,or nps time out");
            if (NpsHelper.getActivityDate(context) == null) {
                LogUtil.logError("NPS_OUC", "Activity Date is null");
                Map<String, String> map = new HashMap<>();
                map.put("result", "1");
                map.put("errorInfo", "activity data is null");
                ReportHelper.reportWithDevice("npsCheckTimeout", map);
            }
            notifyCallback(false, false, null, null, "");
        } else {
            LogUtil.logInfo("NPS_OUC", "nps not time out");
            dispatchAction(ACTION_CHECK_TIMEOUT);
        }
    }

    /**
     * Runs the step for an action code synchronously, so a chain of steps stays on one call stack
     * until it reaches an asynchronous request. Unknown codes do nothing.
     */
    private void dispatchAction(int action) {
        LogUtil.logInfo("NPS_OUC", "action: " + action);
        switch (action) {
            case ACTION_QUERY_TIME:
                queryServerTime(STATE_FIRST);
                break;
            case ACTION_CHECK_ACTIVITY:
                checkActivityDate();
                break;
            case ACTION_QUERY_DEVICE:
                queryDevice();
                break;
            case ACTION_CHECK_TIMEOUT:
                checkConfigExpired();
                break;
            case ACTION_FETCH_CONFIG:
                fetchSurveyInterval();
                break;
            case ACTION_MATCH_BATCH:
                matchNpsBatch();
                break;
            case ACTION_FETCH_SURVEY:
                fetchSurvey();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the diagnosis service by action and package, and BIND_AUTO_CREATE starts it if needed.
     * The run continues only from onServiceConnected.
     */
    private void bindInquireService() {
        LogUtil.logInfo("NPS_OUC", "connectService");
        serviceConnection = new InquireSnConnection();
        Intent intent = new Intent();
        intent.setAction(SERVICE_ACTION);
        intent.setPackage(DETECT_REPAIR_PACKAGE);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads two UUIDs from the bound service and caches each one that is neither empty nor
     * "unknown". It then unbinds and starts the server-time query.
     */
    private class InquireSnConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                RemoteDiagnosisService remoteDiagnosisService = RemoteDiagnosisService.RemoteDiagnosisStub.asInterface(service);
                String uuid = remoteDiagnosisService.getUuid(1);
                String uuid2 = remoteDiagnosisService.getUuid(2);
                LogUtil.logInfo("NPS_OUC", "get uuid: " + uuid + " uuid2: " + uuid2);
                if (!TextUtils.isEmpty(uuid) && !UNKNOWN_VALUE.equals(uuid)) {
                    SpUtils.saveString(context, "nps_file2", "nps_uuid", uuid);
                }
                if (!TextUtils.isEmpty(uuid2) && !UNKNOWN_VALUE.equals(uuid2)) {
                    SpUtils.saveString(context, "nps_file2", "nps_uuid2", uuid2);
                }
                context.unbindService(serviceConnection);
                dispatchAction(ACTION_QUERY_TIME);
            } catch (Throwable e) {
                LogUtil.logError("NPS_OUC", "onServiceConnected error");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logInfo("NPS_OUC", "onServiceDisconnected");
        }
    }

    /**
     * Requests the batch interval config with an empty second argument and the language as key;
     * the answer goes to onSurveyInterval.
     */
    private void fetchSurveyInterval() {
        String clientKey = NpsVersionHelper.getClientKey();
        WebApiManager.getSurveyApi().getSurveyInterval(context, "", clientKey).enqueue(this::onSurveyInterval);
    }

    /**
     * Fails the check at once when no batch was matched, because the survey request needs its
     * batch id.
     */
    private void fetchSurvey() {
        if (npsBatch != null) {
            WebApiManager.getSurveyApi().getSurvey(context, npsBatch.getBatchId()).enqueue(this::onSurveyFetched);
        } else {
            LogUtil.logInfo("NPS_OUC", "getSurvey npsBatch is null");
            notifyCallback(false, false, null, null, "");
        }
    }

    /**
     * queryCount is captured in the lambda so onServerTime knows whether a retry is still allowed.
     */
    private void queryServerTime(int queryCount) {
        LogUtil.logInfo("NPS_OUC", "queryCount:" + queryCount);
        WebApiManager.getSurveyApi().getServerTime().enqueue((error, timeResponse) -> onServerTime(queryCount, error, timeResponse));
    }

    /**
     * Routes successful responses to handleSurveyResult and handles the errors. npsBatch is
     * assumed non-null because fetchSurvey only starts with a batch.
     */
    private void handleSurveyResponse(Throwable error, SurveyResponse response) {
        String batch = npsBatch.getBatchId();
        if (response != null && error == null) {
            handleSurveyResult(response);
        } else {
            if (error instanceof WebServiceException) {
                LogUtil.logInfo("NPS_OUC", "get survey error");
                WebServiceException webServiceException = (WebServiceException) error;
                reportSurveyResult(batch, 1, webServiceException.message);
                // For error code 305003 the batch is also recorded as joined before the shared
                // failure handling.
                if (webServiceException.errorCode == 305003) {
                    NpsHelper.saveJoinedBatch(context, npsBatch.getBatchId());
                }
                // Both error branches run the card-window check and then try a repeat reminder.
                // They send a failure callback only if no reminder went out.
                checkCardBatch();
                if (!isNeedRepeatNotify()) {
                    notifyCallback(false, false, null, null, "");
                }
            } else {
                checkCardBatch();
                reportSurveyResult(batch, 1, "other fail");
                if (!isNeedRepeatNotify()) {
                    notifyCallback(false, false, null, null, "");
                }
            }
        }
    }

    /**
     * Caches the survey URL and content only when at least one is present, and resets the read and
     * submit flags for the new survey. It then enriches the content, records the batch as joined
     * and as the last questionnaire, and reports with hasBatch true.
     */
    private void handleSurveyResult(SurveyResponse response) {
        NpsInfo info = response.getNpsContent();
        String surveyUrl = response.getSurveyUrl();
        String npsBatchId = npsBatch.getBatchId();
        String batch = response.getQueryTimes();
        LogUtil.logInfo("NPS_OUC", "getSurvey,times:" + npsBatchId + " batch:" + batch);
        if (!TextUtils.isEmpty(surveyUrl) || info != null) {
            SpUtils.saveBooleanInFile(context, "nps_file2", "nps_has_read", false);
            SpUtils.saveBooleanInFile(context, "nps_file2", "nps_has_submit", false);
            String surveyUrlValue = !TextUtils.isEmpty(surveyUrl) ? surveyUrl : "";
            SpUtils.saveString(context, "nps_file2", "nps_survey_url", surveyUrlValue);
            // The JSON is built before the setters below run, so the cached content lacks the
            // batch, id, config and tag added to the callback's copy.
            String npsInfoJson = info != null ? JsonUtils.toJson(info) : "";
            SpUtils.saveString(context, "nps_file2", "nps_info", npsInfoJson);
            NpsHelper.setSurveyUrl(context, !TextUtils.isEmpty(surveyUrl) ? surveyUrl : "");
            NpsHelper.setGlobalNpsInfo(context, info != null ? JsonUtils.toJson(info) : "");
        }
        reportSurveyResult(npsBatchId, 0, "");
        if (info != null) {
            info.setBatch(response.getQueryTimes());
            info.setNpsId(response.getSurveyId());
            info.setBatchConfig(NpsHelper.getIntervalConfig(context));
            info.setTag(NpsIndexUtils.allocateNextIdx(context));
        }
        reportSurveySuccess(npsBatchId);
        // The batch recorded here comes from the response's getQueryTimes, not from npsBatch, and
        // the callback also receives it as its last argument.
        NpsHelper.saveJoinedBatch(context, response.getQueryTimes());
        NpsHelper.setLastQuestionnaireBatch(context, response.getQueryTimes());
        // Uses the device clock, not serverTime; isNeedRepeatNotify measures its seven-day gap
        // against this value.
        NpsHelper.setLastQuestionnaireTime(context, System.currentTimeMillis());
        NpsHelper.setLastQuestionnaireBatchPref(context, response.getQueryTimes());
        notifyCallback(true, false, surveyUrl, info, batch);
    }

    /**
     * Runs only when the NPS card is supported and shown. It finds the config batch whose id
     * equals the last questionnaire batch; if activity days fall outside that batch's start and
     * end, it schedules an update suggestion and marks the card hidden. Example: with start 30 and
     * end 60, 61 activity days hides the card and 45 keeps it.
     */
    private void checkCardBatch() {
        if (!NpsHelper.isSupportNpsCard() || !NpsHelper.isNpsCardShown(context)) {
            return;
        }
        String lastBatch = NpsHelper.getLastQuestionnaireBatchPref(context);
        String intervalConfig = NpsHelper.getIntervalConfig(context);
        CardBatch[] batchArray = NpsHelper.parseBatches(intervalConfig);
        if (batchArray.length == 0) {
            return;
        }
        int activityDays = NpsHelper.getActivityDays(context, serverTime);
        for (CardBatch batch : batchArray) {
            if (TextUtils.equals(batch.getBatchId(), lastBatch)) {
                if (activityDays < batch.getStartDate() || activityDays > batch.getEndDate()) {
                    LogUtil.logDebug("NPS_OUC", "card out of batch date");
                    NpsHelper.scheduleUpdateSuggestion(true);
                    NpsHelper.saveNpsCardShown(context, false);
                    return;
                }
            }
        }
    }

    // The survey is held back for the configured number of days after an upgrade.
    private boolean isDelayCheck(String npsBatch) {
        if (TextUtils.equals(npsBatch, "0")) {
            LogUtil.logInfo("NPS_OUC", "batch == 0, no delay");
            return false;
        }
        if (NpsHelper.getHotaUpgradeTime(context) == -1) {
            LogUtil.logInfo("NPS_OUC", "hota upgrade time == -1");
            return false;
        }
        int delayDays = NpsHelper.getDelayDays();
        LogUtil.logInfo("NPS_OUC", "isDelayCheck delayDays:" + delayDays);
        if (delayDays == 0) {
            LogUtil.logInfo("NPS_OUC", "delayDays == 0, no delay");
            return false;
        }
        // Uses the device clock. Example: delayDays 3 gives a limit of 259,200,000 ms, and an
        // upgrade 2 days ago gives 172,800,000 ms, which is within the limit, so the check is
        // delayed. A negative gap, with the clock behind the upgrade time, never delays. The L
        // literal makes the product long.
        long delayTime = System.currentTimeMillis() - NpsHelper.getHotaUpgradeTime(context);
        if (delayTime > delayDays * 86400000L || delayTime < 0) {
            LogUtil.logInfo("NPS_OUC", "overtime, no delay");
            return false;
        }
        return true;
    }

    /**
     * Sends the last questionnaire batch again, once per batch, only if all of these hold:
     * enhanced NPS is supported; the batch is not "0"; activity days are inside its window (or the
     * batch is absent from the config); at least 604,800,000 ms (seven days) passed since the last
     * questionnaire time; the user has neither operated on nor read it; and a URL or content is
     * cached. Returns true only after it has invoked the callback itself with needPop true, so
     * callers must not send their own result.
     */
    private boolean isNeedRepeatNotify() {
        LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify");
        if (!NpsHelper.isSupportNpsEnhanced()) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify not support");
            return false;
        }
        String batch = NpsHelper.getLastQuestionnaireBatchPref(context);
        if (TextUtils.equals(batch, "0")) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, batch is 0");
            return false;
        }
        String intervalConfig = NpsHelper.getIntervalConfig(context);
        CardBatch[] batchArray = NpsHelper.parseBatches(intervalConfig);
        if (batchArray.length == 0) {
            return false;
        }
        int activityDays = NpsHelper.getActivityDays(context, serverTime);
        for (CardBatch cardBatch : batchArray) {
            if (TextUtils.equals(cardBatch.getBatchId(), batch)) {
                if (activityDays < cardBatch.getStartDate() || activityDays > cardBatch.getEndDate()) {
                    LogUtil.logDebug("NPS_OUC", "isNeedRepeatNotify, out of date");
                    return false;
                }
            }
        }
        long lastTime = NpsHelper.getLastQuestionnaireTime(context);
        if (System.currentTimeMillis() - lastTime < 604800000L) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, interval is less than 7 days");
            return false;
        }
        Set<String> operatedSet = SpUtils.getStringSet(context, "nps_file2", NpsConstants.PrefKeys.USER_OPERATED_BATCH_SET_KEY);
        if (operatedSet.contains(batch)) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, is operated");
            return false;
        }
        boolean isRead = SpUtils.getBoolean(UpdateServiceHelper.getApplication(), "nps_file2", "nps_has_read", false);
        if (isRead) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, has read");
            return false;
        }
        Set<String> notifyOperatedSet = SpUtils.getStringSet(context, "nps_file2", NpsConstants.PrefKeys.NOTIFY_AGAIN_BATCH_SET_KEY);
        if (notifyOperatedSet.contains(batch)) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, is Already notified");
            return false;
        }
        String surveyUrl = SpUtils.getString(context, "nps_file2", "nps_survey_url", "");
        String npsInfoString = SpUtils.getString(context, "nps_file2", "nps_info", "");
        if (TextUtils.isEmpty(surveyUrl) && TextUtils.isEmpty(npsInfoString)) {
            LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, Both the information and the URL are empty");
            return false;
        }
        // The time and the notify-again set are updated before notifying, which blocks another
        // reminder for this batch and restarts the seven-day gap.
        NpsHelper.setLastQuestionnaireTime(context, System.currentTimeMillis());
        notifyOperatedSet.add(batch);
        SpUtils.saveStringSet(context, notifyOperatedSet, "nps_file2", NpsConstants.PrefKeys.NOTIFY_AGAIN_BATCH_SET_KEY);
        // Content is rebuilt from the JSON cached by handleSurveyResult.
        NpsInfo info = JsonUtils.fromJson(npsInfoString, NpsInfo.class);
        LogUtil.logInfo("NPS_OUC", "isNeedRepeatNotify, notify again");
        notifyCallback(false, true, surveyUrl, info, batch);
        return true;
    }

    /**
     * Both UUIDs must be cached for check() to skip the service binding.
     */
    private boolean hasDeviceUuid() {
        String uuid = SpUtils.getString(context, "nps_file2", "nps_uuid", "");
        String uuid2 = SpUtils.getString(context, "nps_file2", "nps_uuid2", "");
        return !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(uuid2);
    }

    /**
     * On failure any previous config stays in place and matching still runs with it. The config
     * time saved is serverTime, so checkConfigExpired compares two server-clock values.
     */
    private void onSurveyInterval(Throwable error, SurveyIntervalResponse result) {
        LogUtil.logInfo("NPS_OUC", "GetSurveyInterval Response:" + result);
        if (result != null && error == null) {
            LogUtil.logInfo("NPS_OUC", "getNpsConfig success");
            NpsHelper.saveNpsConfigTime(context, serverTime);
            NpsHelper.saveNpsIntervalConfig(context, result.getBatch());
        } else {
            LogUtil.logError("NPS_OUC", "GetSurveyInterval error:" + error);
        }
        dispatchAction(ACTION_MATCH_BATCH);
    }

    private void onSurveyFetched(Throwable error, SurveyResponse result) {
        LogUtil.logInfo("NPS_OUC", "getSurvey, result:" + result + ", error:" + error);
        handleSurveyResponse(error, result);
    }

    /**
     * The server time arrives in seconds and is stored in milliseconds; for example "1234" becomes
     * 1,234,000. A non-numeric value is treated like a failed request and follows the same retry
     * rule. Without a cached activity date, the device record is fetched before the activity
     * check.
     */
    private void onServerTime(int queryCount, Throwable error, ServerTimeResponse result) {
        if (result != null && error == null) {
            try {
                serverTime = Long.parseLong(result.getServerTime()) * 1000L;
                LogUtil.logInfo("NPS_OUC", "serverTime:" + serverTime);
                if (NpsHelper.getActivityDate(context) == null) {
                    LogUtil.logInfo("NPS_OUC", "has no activity date cache ...");
                    dispatchAction(ACTION_QUERY_DEVICE);
                } else {
                    LogUtil.logInfo("NPS_OUC", "has activity date cache ...");
                    dispatchAction(ACTION_CHECK_ACTIVITY);
                }
            } catch (NumberFormatException e) {
                LogUtil.logError("NPS_OUC", "format serverTime error");
                scheduleRetry(queryCount);
            }
        } else {
            LogUtil.logError("NPS_OUC", "getTime error:" + error + " ,queryCount:" + queryCount);
            scheduleRetry(queryCount);
        }
    }

    /**
     * Entry point. In the China region the UUID step is skipped and the server time is queried at
     * once. Elsewhere the diagnosis service is bound first, unless both UUIDs are already cached.
     */
    public void check() {
        LogUtil.logInfo("NPS_OUC", "doCheckNps");
        if (LanguageUtils.isChinaRegion()) {
            dispatchAction(ACTION_QUERY_TIME);
        } else if (!hasDeviceUuid()) {
            bindInquireService();
        } else {
            dispatchAction(ACTION_QUERY_TIME);
        }
    }
}
