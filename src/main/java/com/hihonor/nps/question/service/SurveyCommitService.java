/*
 * Runs survey submissions in a started service that stops itself once every task it began has
 * reported back. A start intent either syncs cached survey data or, for a send request, submits
 * one phone or audio answer built from the bundles made by createPhoneBundle or createAudioBundle.
 * Each started task raises activeTasks, and each onTaskFinished call lowers it.
 */
package com.hihonor.nps.question.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.business.NpsDataSyncer;
import com.hihonor.nps.business.SurveyCommitter;

/**
 * 补偿服务
 */
public class SurveyCommitService extends Service implements TaskCallback {
    public static final int OP_SEND = 1;

    public static final int OP_COMMIT_CACHE = 2;

    private static final String KEY_OP_TYPE = "op_type";

    private static final String KEY_JSON = "josn";

    private static final String KEY_IS_SATISFACTION = "is_satistisMessage";

    private static final String KEY_BATCH = "batch";

    private static final String KEY_BATCH_CONFIG = "batchConfig";

    private static final String TAG_AUDIO = "audio";

    private static final String TAG_PHONE = "phone";

    private static final String KEY_NPS_TAG = "npsTag";

    /**
     * Count of tasks started but not yet finished; the service stops when it returns to zero.
     */
    private int activeTasks;

    /**
     * Extras for an audio send. The survey info that handleAudioIntent also reads is not set here
     * and has to be put on the intent separately, otherwise SurveyCommitter receives null.
     */
    public static Bundle createAudioBundle(String josn) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NPS_TAG, TAG_AUDIO);
        bundle.putInt(KEY_OP_TYPE, OP_SEND);
        bundle.putString(KEY_JSON, josn);
        return bundle;
    }

    public static Bundle createPhoneBundle(boolean isSatistisMessage, String batch,
        String batchConfig, String josn) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NPS_TAG, TAG_PHONE);
        bundle.putInt(KEY_OP_TYPE, OP_SEND);
        bundle.putBoolean(KEY_IS_SATISFACTION, isSatistisMessage);
        bundle.putString(KEY_BATCH, batch);
        bundle.putString(KEY_BATCH_CONFIG, batchConfig);
        bundle.putString(KEY_JSON, josn);
        return bundle;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handleAudioIntent(Intent intent) {
        String json = intent.getStringExtra(KEY_JSON);
        NpsInfo npsInfo = intent.getParcelableExtra("nps_info_key", NpsInfo.class);
        SurveyCommitter committer = new SurveyCommitter(this, json, npsInfo);
        committer.setCallback(this);
        committer.submitAudio();
    }

    private void handlePhoneIntent(Intent intent) {
        String json = intent.getStringExtra(KEY_JSON);
        boolean isSatistisMessage = intent.getBooleanExtra(KEY_IS_SATISFACTION, false);
        String batch = intent.getStringExtra(KEY_BATCH);
        String batchConfig = intent.getStringExtra(KEY_BATCH_CONFIG);
        SurveyCommitter committer = new SurveyCommitter(
            this, isSatistisMessage, batch, batchConfig, json);
        committer.setCallback(this);
        committer.startCommit();
    }

    @Override
    public void onTaskFinished() {
        activeTasks--;
        // Each finish balances one increment in onStartCommand. For example, after two sends
        // start, the first finish leaves 1 and the second stops the service.
        if (activeTasks == 0) {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // A null intent carries no work, so the service stops straight away.
        if (intent == null) {
            stopSelf();
            return result;
        }

        // An intent without an operation type is treated as a cache commit.
        int opType = intent.getIntExtra(KEY_OP_TYPE, OP_COMMIT_CACHE);
        if (opType == OP_COMMIT_CACHE) {
            activeTasks++;
            NpsDataSyncer dataSyncer = new NpsDataSyncer(this);
            dataSyncer.setCallback(this);
            dataSyncer.start();
        } else if (opType == OP_SEND) {
            activeTasks++;
            String npsTag = intent.getStringExtra(KEY_NPS_TAG);
            LogUtil.logInfo("NPS_OUC", "onStartCommand npsTag:" + npsTag);
            // A missing tag becomes empty so the String switch below cannot throw on null.
            if (npsTag == null) {
                npsTag = "";
            }
            switch (npsTag) {
                case TAG_PHONE:
                    handlePhoneIntent(intent);
                    break;
                case TAG_AUDIO:
                    handleAudioIntent(intent);
                    break;
                default:
                    // An unknown tag finishes at once to undo the increment above, so the counter
                    // can still reach zero.
                    onTaskFinished();
                    break;
            }
        }
        return result;
    }
}
