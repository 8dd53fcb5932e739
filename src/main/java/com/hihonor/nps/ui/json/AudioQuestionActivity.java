/*
 * After the user submits a voice survey, builds the commit JSON from the collected answers, marks
 * the survey committed and shows the completion dialog. It then hands the JSON and the survey info
 * to a background service, so the upload can go on after this activity exits.
 */
package com.hihonor.nps.ui.json;

import android.content.Intent;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.nps.question.service.SurveyCommitService;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.nps.webapi.WebApiManager;

/**
 * 后台运行提交结果
 */
public class AudioQuestionActivity extends SurveyActivity {
    @Override
    protected void onAfterSubmit() {
        if (npsInfo != null && npsInfo.getQuestions() != null) {
            String mCommitJson = WebApiManager.getSurveyApi().buildCommitJson(this, npsInfo,
                    JsonUtils.toJson(collectSubmitAnswers()));
            LogUtil.logDebug("NPS_OUC", "submitSurvey mCommitJson: %s", mCommitJson);
            // The commit JSON is kept in npsTitle, and that same field feeds the service bundle
            // below.
            npsTitle = mCommitJson;
            committed = true;
            showCompletionDialog();
            // 让Service帮忙完成退出当前Activity退后上传异步任务
            Intent intent = new Intent(this, SurveyCommitService.class);
            intent.putExtras(SurveyCommitService.createAudioBundle(npsTitle));
            intent.putExtras(NpsHelper.buildNpsInfoBundle(npsInfo));
            startService(intent);
        } else {
            LogUtil.logWarn("NPS_OUC", "submitSurvey is null");
        }
    }
}
