/*
 * Asks the survey web API for a beta-period survey identified by the stored tag and survey type.
 * When the asynchronous reply arrives, it saves the returned survey URL under that tag and posts a
 * beta notification for it. fetchSurvey returns as soon as the request is queued, and all
 * follow-up work happens in the callback.
 */
package com.hihonor.nps.question.beta;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.bean.response.SurveyResponse;
import com.hihonor.nps.network.RequestFactory;
import com.hihonor.nps.webapi.WebApiManager;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;
import app.notification.NpsNotifier;

/**
 * 试用期nps信息加载
 */
public class BetaSurveyLoader {
    private static final String surveyType = "100";

    private Context context;

    private String tag;

    public BetaSurveyLoader(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    public void fetchSurvey() {
        LogUtil.logDebug("NPS_OUC", "getSurvey");
        WebApiManager.getSurveyApi().requestSurvey(context, tag, surveyType)
                .enqueue(new RequestFactory.ResultCallback<SurveyResponse>() {
                    @Override
                    public void onResult(Throwable throwable, SurveyResponse surveyResponse) {
                        // Either a failure or a missing body ends the attempt with a log line
                        // only: nothing is saved, nothing is shown and no retry is made.
                        if ((surveyResponse == null) || (throwable != null)) {
                            LogUtil.logInfo("NPS_OUC", "get survey else error");
                        } else {
                            LogUtil.logInfo("NPS_OUC", "getSurvey result:" + surveyResponse.toString());
                            String surveyUrl = surveyResponse.getSurveyUrl();
                            NotificationRecords.saveNpsBetaSurveyUrl(tag, surveyUrl);
                            NpsNotifier.getInstance().showNpsBetaMessage(context, surveyUrl, tag, false);
                        }
                    }
                });
    }
}
