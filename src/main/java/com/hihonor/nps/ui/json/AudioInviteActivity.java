/*
 * Starts the voice survey from its invitation screen: on submit it opens the audio question page
 * with the survey info passed as extras, then closes itself even when no survey info was present.
 */
package com.hihonor.nps.ui.json;

import android.content.Intent;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.util.NpsHelper;

/**
 * 语音调研邀请页面。
 */
public class AudioInviteActivity extends SurveyInviteActivity {
    @Override
    protected void onSubmitAction() {
        if (npsInfo != null) {
            Intent intent = new Intent(this, AudioQuestionActivity.class);
            intent.putExtras(NpsHelper.buildNpsInfoBundle(npsInfo));
            startActivity(intent);
        }
        LogUtil.logInfo("NPS_OUC", "AudioInviteActivity gotoAnswer finish.");
        finish();
    }
}
