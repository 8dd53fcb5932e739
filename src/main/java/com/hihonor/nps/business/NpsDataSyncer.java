/*
 * Uploads locally stored survey records of type 1 to the server and removes them from WaitDataDb
 * once they are sent or outdated. start loads the records and asks for the server time, and that
 * time, converted to milliseconds, decides which records are outdated. If no activity date is
 * stored yet, device info is fetched first so the date can be filled. pendingCount starts at the
 * number of loaded records and drops once for each record deleted or submitted, whatever the
 * outcome. release runs when it reaches zero or when the time query gives up, and it notifies the
 * callback at most once.
 */
package com.hihonor.nps.business;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.response.Device;
import com.hihonor.nps.bean.response.DeviceRecord;
import com.hihonor.nps.bean.response.MyDeviceResponse;
import com.hihonor.nps.bean.response.ServerTimeResponse;
import com.hihonor.nps.network.RequestFactory;
import com.hihonor.nps.question.NpsVersionHelper;
import com.hihonor.nps.question.service.TaskCallback;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.util.DeviceUtils2;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.nps.util.SpUtils;
import com.hihonor.nps.util.WaitDataDb;
import com.hihonor.nps.webapi.WebApiManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.survey.request.MyDeviceRequest;
import app.survey.request.WaitCommitData;

/**
 * Submit wait data to server.
 *
 */
public class NpsDataSyncer {
    /**
     * Wait before the single retry of the server time query.
     */
    private static final long RETRY_DELAY_MS = 10 * 1000;
    private WeakReference<Service> serviceRef;
    private long serverTime;
    private TaskCallback callback;
    private Handler handler;
    /**
     * Counts records still awaiting an outcome; e.g. with 3 loaded, 1 outdated and 2 submitted it
     * goes 3 → 2 → 1 → 0, and release runs at zero.
     */
    private int pendingCount;
    /**
     * Kept so release can remove it from the handler if it has not run yet.
     */
    private QueryTimeRetryTask retryTask;
    /**
     * Shared by deletion and submission; deleteOutdatedRecords removes entries in place, so
     * submitRecords sends only what is left.
     */
    private List<WaitCommitData> records = new ArrayList<>();

    public NpsDataSyncer(Service service) {
        serviceRef = new WeakReference<>(service);
        handler = new Handler();
    }

    private void deleteOutdatedRecords() {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }

        WaitDataDb db = WaitDataDb.getInstance(service);
        List<WaitCommitData> list = records;
        if (list != null) {
            // Walks from the end so removing index i does not shift the entries still to be
            // checked.
            for (int i = list.size() - 1; i >= 0; i--) {
                WaitCommitData data = records.get(i);
                // Compares against serverTime, so this must run only after a time query has
                // succeeded and set it.
                if (NpsHelper.isBatchOutdated(service, data.getBatch(), data.getBatchConfig(),
                        serverTime)) {
                    LogUtil.logDebug("NPS_OUC", "delOutDateNpsData:%s", data);
                    db.deleteItem(data);

                    records.remove(i);
                    // A deleted record counts as finished, the same as a submitted one.
                    pendingCount = pendingCount - 1;
                    if (pendingCount == 0) {
                        release();
                    }
                }
            }
        }
    }

    private void queryServerTime(final int queryTimes) {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }

        LogUtil.logDebug("NPS_OUC", "getTime, queryTimes:%s", queryTimes);
        final Service appService = service;
        WebApiManager.getSurveyApi().getServerTime()
                .enqueue((e, response) -> onServerTimeResult(queryTimes, appService, e, response));
    }

    private void onServerTimeResult(int queryTimes, Service service, Throwable error,
            ServerTimeResponse response) {
        LogUtil.logDebug("NPS_OUC", "getTime result:%s ,error:%s ,times：%s", response, error,
                queryTimes);
        if (error == null && response != null) {
            try {
                // The server reports seconds; e.g. "120" becomes 120000 ms. A non-numeric value
                // throws NumberFormatException and takes the retry path below.
                serverTime = Long.parseLong(response.getServerTime()) * 1000L;
                LogUtil.logDebug("NPS_OUC", "server time:%s", serverTime);
                // Without a stored activity date the device is queried first, and deletion and
                // submission happen from its callback instead.
                if (NpsHelper.getActivityDate(service) == null) {
                    LogUtil.logInfo("NPS_OUC", "activity days is null, request device ...");
                    queryDevice();
                } else {
                    deleteOutdatedRecords();
                    submitRecords();
                }
            } catch (NumberFormatException e) {
                LogUtil.logError("NPS_OUC", e.getMessage());
                scheduleRetry(queryTimes);
            } catch (Throwable e) { // SUPPRESS CHECKSTYLE
                LogUtil.logError("NPS_OUC", e.getMessage());
                scheduleRetry(queryTimes);
            }
        } else {
            scheduleRetry(queryTimes);
        }
    }

    /**
     * Runs once per submitted record; a failed upload leaves the record in the database for a
     * later run but still counts it as finished.
     */
    private void onRecordSubmitted(String batch, WaitDataDb db, WaitCommitData data, Throwable e,
            Object o) {
        if (e == null) {
            reportUploadSuccess(batch);
            db.deleteItem(data);
        } else {
            reportUploadFailure(batch);
        }
        pendingCount = pendingCount - 1;
        if (pendingCount == 0) {
            release();
        }
    }

    /**
     * Only the first attempt (times 1) is retried, after RETRY_DELAY_MS, through
     * queryServerTime(2). When the second attempt fails, the run ends only if no record has
     * finished yet, meaning pendingCount still equals records.size(). Deletions lower both values,
     * so they stay equal until a submission completes.
     */
    private void scheduleRetry(int times) {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }
        if (times == 1) {
            retryTask = new QueryTimeRetryTask();
            handler.postDelayed(retryTask, RETRY_DELAY_MS);
        } else if (pendingCount == records.size()) {
            release();
        }
    }

    private void submitRecords() {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }

        List<WaitCommitData> list = records;
        if (list == null || list.isEmpty()) {
            return;
        }

        WaitDataDb db = WaitDataDb.getInstance(service);
        // Each submission is sent without waiting for the previous one; batch and data are
        // captured per record for its own callback.
        for (WaitCommitData data : records) {
            String batch = data.getBatch();
            WebApiManager.getSurveyApi().submitSurvey(data.getJson())
                    .enqueue((e, o) -> onRecordSubmitted(batch, db, data, e, o));
        }
    }

    private void queryDevice() {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }

        LogUtil.logInfo("NPS_OUC", "to query device ...");
        final Service appService = service;
        WebApiManager.getDeviceApi()
                .queryMyDevice(new MyDeviceRequest(NpsVersionHelper.getClientId(),
                        NpsVersionHelper.getClientKey(), DeviceUtils2.getDeviceParam()))
                .enqueue(new RequestFactory.ResultCallback<MyDeviceResponse>() {
                    @Override
                    public void onResult(Throwable e, MyDeviceResponse response) {
                        // Device info is saved only on a good response, but the activity date is
                        // checked again either way.
                        if (e == null && response != null) {
                            saveDeviceInfo(appService, response.getDevice());
                        }
                        if (NpsHelper.getActivityDate(appService) == null) {
                            // While the date is still missing, no record can be judged outdated,
                            // so the run ends if no record has been finished.
                            if (pendingCount == records.size()) {
                                release();
                            }
                        } else {
                            deleteOutdatedRecords();
                            submitRecords();
                        }
                    }
                });
    }

    /**
     * Writes the product type and, for each record whose business code is "05", its date as
     * active_time in the "nps_file2" preferences; with several matches the last one wins.
     */
    private static void saveDeviceInfo(Context context, Device device) {
        if (device != null) {
            SpUtils.saveString(context, "nps_file2", "DEVICE_PRODUCTTYPE",
                    device.getProductType());
            if (device.getRecordList() != null) {
                for (DeviceRecord deviceRecord : device.getRecordList()) {
                    if ("05".equals(deviceRecord.getDeviceBussCode())) {
                        SpUtils.saveString(context, "nps_file2",
                                "active_time", deviceRecord.getDateTime());
                    }
                }
            }
        }
    }

    private void reportUploadFailure(String batch) {
        ReportHelper.reportBaseEvent(992730807, batch);
    }

    private void reportUploadSuccess(String batch) {
        ReportHelper.reportBaseEvent(992730806, batch);
    }

    /**
     * Removes a pending retry and notifies the callback; because the callback is then cleared, a
     * repeated call notifies nobody.
     */
    public void release() {
        if (retryTask != null && handler != null) {
            handler.removeCallbacks(retryTask);
        }
        if (callback != null) {
            callback.onTaskFinished();
            callback = null;
        }
    }

    public void start() {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }
        WaitDataDb db = WaitDataDb.getInstance(service);
        // Loads only records stored with type 1, the type SurveyCommitter gives the records it
        // saves locally.
        records = db.getItemsByType(1);
        pendingCount = records != null ? records.size() : 0;
        if (pendingCount <= 0) {
            release();
        } else if (records != null && !records.isEmpty()) {
            // Passes 1 so that a failure here gets one delayed retry.
            queryServerTime(1);
        }
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Retry server time query.
     *
     */
    private class QueryTimeRetryTask implements Runnable {
        @Override
        public void run() {
            // Passing 2 marks this as the last attempt, so scheduleRetry ends the run instead of
            // retrying again.
            queryServerTime(2);
        }
    }
}
