/*
 * Routes survey broadcasts to an activity: one action opens the help-center survey page and the
 * other opens the audio invite page. The survey path takes its data from the intent and falls back
 * to stored survey info. It records that the survey was read, then removes the notification record
 * so the entry does not stay after being opened.
 */
package com.hihonor.nps.question.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.ui.HelpCenterActivity;
import com.hihonor.nps.ui.json.AudioInviteActivity;
import com.hihonor.nps.util.EventPoster;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.nps.util.SpUtils;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;
import ouc.update.UpdateServiceHelper;

/**
 * NPS Receiver
 */
public class NpsReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent == null) || (intent.getAction() == null)) {
            LogUtil.logWarn("NPS_OUC", "intent or action is null");
            return;
        }
        final String action = intent.getAction();
        LogUtil.logInfo("NPS_OUC", "onReceive action:" + action);
        switch (action) {
            case "action_nps":
                handleNpsExit(context, intent);
                break;
            case "action_audio":
                handleAudioJump(context, intent);
                break;
            default:
                LogUtil.logInfo("NPS_OUC", "action else");
        }
    }

    private void handleAudioJump(Context context, Intent intent) {
        LogUtil.logInfo("NPS_OUC", "handleAudioJumpActivity");
        NpsInfo audio = intent.getParcelableExtra("nps_info_key", NpsInfo.class);
        if (audio == null) {
            LogUtil.logWarn("NPS_OUC", "handleAudioJumpActivity audio is null");
            return;
        }
        // The device event is reported before the activity starts, so it is sent even if launching
        // fails.
        ReportHelper.reportAudioDeviceEvent(992730803, "EARPHONE", audio.getAudioSn(),
            audio.getAudioDeviceName(), String.valueOf(audio.getBatch()), audio.getAudioFirmware());
        Intent jumpIntent = new Intent(context, AudioInviteActivity.class);
        jumpIntent.putExtras(NpsHelper.buildNpsInfoBundle(audio));
        launchActivity(context, jumpIntent);
    }

    private void handleNpsExit(Context context, Intent intent) {
        NpsInfo npsInfo = intent.getParcelableExtra("nps_info_key", NpsInfo.class);
        String surveyUrl = intent.getStringExtra("nps_survey_url_key");
        // The event is posted before any check, so it fires even when the method later returns
        // without opening anything.
        EventPoster.postEvent();
        LogUtil.logInfo("NPS_OUC", "NpsReceiver onReceive notifyExitNps");
        if (npsInfo == null) {
            LogUtil.logDebug("NPS_OUC", "get data from sp");
            npsInfo = NpsHelper.getNpsInfo(context);
        }
        // Either source is enough: a URL alone or survey info alone lets the page open, and the
        // method stops only when both are missing.
        if ((npsInfo == null) && TextUtils.isEmpty(surveyUrl)) {
            LogUtil.logError("NPS_OUC", "onReceive NpsInfo is null");
            return;
        }

        SpUtils.saveBooleanInFile(UpdateServiceHelper.getApplication(), "nps_file2",
            "nps_has_read",
            true);
        Intent npsIntent = new Intent(context, HelpCenterActivity.class);
        String batch = intent.getStringExtra("batch");
        npsIntent.putExtra("batch", batch);
        // A survey URL takes precedence and the info bundle is used only when no URL was supplied,
        // so npsInfo may still be null when a URL is present.
        if (!TextUtils.isEmpty(surveyUrl)) {
            npsIntent.putExtras(NpsHelper.buildSurveyUrlBundle(surveyUrl));
        } else {
            npsIntent.putExtras(NpsHelper.buildNpsInfoBundle(npsInfo));
        }
        launchActivity(context, npsIntent);

        // The flag picks which stored record is cleared: a regular survey removes the record keyed
        // by the regular survey action, and a beta survey removes the saved URL for this batch.
        boolean isBetaNps = intent.getBooleanExtra("is_beta_nps", false);
        if (!isBetaNps) {
            NotificationRecords.removeRecord("nps_survey");
        } else {
            NotificationRecords.removeNpsBetaSurveyUrl(batch);
        }
    }

    private void launchActivity(Context context, Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity;
        // CLEAR_TOP reuses a running instance of the target by closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
