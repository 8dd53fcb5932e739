/*
 * Submits a phone survey in the background. onAfterSubmit builds the commit JSON from the
 * collected answers, marks the survey as committed, shows the completion dialog and starts
 * SurveyCommitService with that JSON.
 */
package com.hihonor.nps.ui.json;

import android.content.Intent;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.nps.question.service.SurveyCommitService;
import com.hihonor.nps.webapi.WebApiManager;

/**
 * The questions of a phone survey; the answers are sent by the commit service after the screen
 * closes.
 */
public class NpsQuestionActivity extends SurveyActivity {
    @Override
    protected void onAfterSubmit() {
        // Without loaded questions nothing is sent and only a warning is logged.
        if (npsInfo != null && npsInfo.getQuestions() != null) {
            String commitJson = WebApiManager.getSurveyApi().buildCommitJson(this, npsInfo,
                    JsonUtils.toJson(collectSubmitAnswers()));
            committed = true;
            showCompletionDialog();
            Intent intent = new Intent(this, SurveyCommitService.class);
            // The first argument is whether the survey has a satisfaction message; the batch and
            // its config are passed with it.
            intent.putExtras(SurveyCommitService.createPhoneBundle(npsInfo.getSatisfactionMessage() != null,
                    npsInfo.getBatch(), npsInfo.getBatchConfig(), commitJson));
            startService(intent);
        } else {
            LogUtil.logWarn("NPS_OUC", "submitSurvey is null");
        }
    }
}
