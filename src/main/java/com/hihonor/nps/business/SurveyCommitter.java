/*
 * Sends one survey JSON to the server and, when that cannot finish, stores it in WaitDataDb as a
 * type 1 record for a later upload. startCommit sends at once when a network is available and
 * otherwise saves the survey locally. Each failed send is retried after a delay taken from
 * AppConfig.RETRY_DELAYS_MS, and after the fourth failed attempt the survey is saved locally.
 * submitAudio sends the same JSON to the audio endpoint and reports the outcome with the audio
 * fields of npsInfo. Each finished path calls the callback once and then drops it.
 */
package com.hihonor.nps.business;

import android.app.Service;
import android.os.Handler;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.question.service.TaskCallback;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.util.WaitDataDb;
import com.hihonor.nps.webapi.WebApiManager;

import java.lang.ref.WeakReference;

import update.config.AppConfig;
import app.survey.request.WaitCommitData;

/**
 * Used to committer survey to server.
 *
 */
public class SurveyCommitter {
    private WeakReference<Service> serviceRef;
    private String json;
    private NpsInfo npsInfo;
    private TaskCallback callback;
    private Handler handler;
    private boolean enabled;
    private String batch;
    private String batchConfig;

    /**
     * Used for survey commits; creates the Handler that posts the delayed retries.
     */
    public SurveyCommitter(Service service, boolean enabled, String batch, String batchConfig,
            String json) {
        serviceRef = new WeakReference<>(service);
        handler = new Handler();
        this.enabled = enabled;
        this.batch = batch;
        this.batchConfig = batchConfig;
        this.json = json;
    }

    /**
     * Sets only json and npsInfo, the data that submitAudio and reportAudioEvent use.
     */
    public SurveyCommitter(Service service, String json, NpsInfo npsInfo) {
        serviceRef = new WeakReference<>(service);
        this.json = json;
        this.npsInfo = npsInfo;
    }

    private void saveLocalRecord() {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }

        // Type 1 and the batch fields are what NpsDataSyncer later loads and uses to judge whether
        // the record is outdated.
        WaitCommitData data = new WaitCommitData();
        data.setType(1);
        data.setBatch(batch);
        data.setBatchConfig(batchConfig);
        data.setJson(json);

        WaitDataDb db = WaitDataDb.getInstance(service);
        db.saveItem(data);
    }

    private void onAudioSubmitted(Throwable error, Object obj) {
        if (error == null) {
            LogUtil.logInfo("NPS_OUC", "startSubmitAudioMsg ,success ...");
            reportAudioEvent(992730804);
        } else {
            LogUtil.logInfo("NPS_OUC", "startSubmitAudioMsg ,fail ...");
            reportAudioEvent(992730805);
        }
        clearCallback();
    }

    /**
     * retryTimes counts earlier failures: a failure of attempt 0, 1 or 2 schedules another
     * attempt, and a failure of attempt 3 gives up, so at most four sends are made.
     */
    private void onSurveySubmitted(int retryTimes, Throwable error, Object obj) {
        if (error == null) {
            LogUtil.logInfo("NPS_OUC", "submitSurvey ,success ...");
            reportCommitSuccess();
            clearCallback();
        } else {
            LogUtil.logError("NPS_OUC", "submitSurvey,error:%s", error);
            if (retryTimes >= 3) {
                reportCommitFailure();
                saveLocalRecord();
                clearCallback();
            } else {
                // Each of 0, 1 and 2 picks its own entry; e.g. a failure at retryTimes 1 waits
                // RETRY_DELAYS_MS[1] and then runs attempt 2.
                long delay = 0;
                switch (retryTimes) {
                    case 0:
                        delay = AppConfig.RETRY_DELAYS_MS[0];
                        break;
                    case 1:
                        delay = AppConfig.RETRY_DELAYS_MS[1];
                        break;
                    case 2:
                        delay = AppConfig.RETRY_DELAYS_MS[2];
                        break;
                }
                LogUtil.logInfo("NPS_OUC", "to retry commit ,delay :%s", delay);
                handler.postDelayed(new RetryCommitTask(retryTimes + 1), delay);
            }
        }
    }

    private void clearCallback() {
        if (callback != null) {
            callback.onTaskFinished();
            callback = null;
        }
    }

    private void reportAudioEvent(int event) {
        // An instance without npsInfo reports no audio event.
        if (npsInfo == null) {
            return;
        }
        ReportHelper.reportAudioDeviceEvent(event, "EARPHONE",
                npsInfo.getAudioSn(), npsInfo.getAudioDeviceName(),
                String.valueOf(npsInfo.getBatch()), npsInfo.getAudioFirmware());
    }

    private void commitSurvey(int retryTimes) {
        LogUtil.logInfo("NPS_OUC", "submitSurvey,retryTime:%s", retryTimes);
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }

        // The network is checked only on the first attempt; retries send regardless and rely on
        // the failure path.
        if (retryTimes == 0 && !NetworkUtils.isNetworkAvailable(service)) {
            saveLocalRecord();
            clearCallback();
            return;
        }

        LogUtil.logInfo("NPS_OUC", "commit nps ...");
        WebApiManager.getSurveyApi().submitSurvey(json)
                .enqueue((e, o) -> onSurveySubmitted(retryTimes, e, o));
    }

    private void reportCommitFailure() {
        // String.valueOf turns a null batch into the text "null" rather than throwing.
        ReportHelper.reportBaseEvent(992730805, String.valueOf(batch));
    }

    private void reportCommitSuccess() {
        ReportHelper.reportBaseEvent(992730804,
                String.valueOf(batch));
    }

    public void startCommit() {
        Service service = serviceRef != null ? serviceRef.get() : null;
        if (service == null) {
            return;
        }
        commitSurvey(0);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void submitAudio() {
        WebApiManager.getSurveyApi().submitAudioMsg(json)
                .enqueue((e, o) -> onAudioSubmitted(e, o));
    }

    /**
     * Carries the attempt number to the delayed commitSurvey call.
     */
    private class RetryCommitTask implements Runnable {
        private int retryTimes;

        public RetryCommitTask(int times) {
            retryTimes = times;
        }

        @Override
        public void run() {
            commitSurvey(retryTimes);
        }
    }
}
