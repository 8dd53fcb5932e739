/*
 * Two shared API objects group the calls; each method fills a request bean, mostly built from a
 * Context, and hands it to WebApiBase.post with its endpoint path and response type. Each returns
 * that Request to the caller.
 */
package com.hihonor.nps.webapi;

import android.content.Context;

import com.hihonor.nps.bean.response.MyDeviceResponse;
import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.bean.response.ServerTimeResponse;
import com.hihonor.nps.bean.response.SurveyIntervalResponse;
import com.hihonor.nps.bean.response.SurveyResponse;
import com.hihonor.nps.network.Request;
import com.hihonor.nps.question.NpsVersionHelper;

import app.survey.request.GetSurveyRequest;
import app.survey.request.MyDeviceRequest;
import app.survey.request.SubmitSurveyRequest;
import app.survey.request.SurveyInfoRequest;

import com.hihonor.basemodule.utils.JsonUtils;

/**
 * The survey server's calls, by kind: surveys (fetch, intervals, time, answers) and devices.
 */
public final class WebApiManager {
    /**
     * Created once at class load and shared; neither has fields, so sharing them keeps no state
     * between calls.
     */
    private static final SurveyApi SURVEY_API = new SurveyApi();

    private static final DeviceApi DEVICE_API = new DeviceApi();

    private WebApiManager() {
    }

    public static SurveyApi getSurveyApi() {
        return SURVEY_API;
    }

    public static DeviceApi getDeviceApi() {
        return DEVICE_API;
    }

    /**
     * Survey calls.
     */
    public static class SurveyApi extends WebApiBase {
        public Request<SurveyResponse> getSurvey(Context context, String batch) {
            GetSurveyRequest request = new GetSurveyRequest(context);
            // getSurvey and requestSurvey post to the same endpoint and differ only in the fields
            // they set: the batch as npsId here, and the tag as keyword and the type as qty below.
            request.setNpsId(batch);
            return post("/nps/survey", request, SurveyResponse.class);
        }

        /**
         * A survey of the given type for a beta tag.
         */
        public Request<SurveyResponse> requestSurvey(Context context, String tag, String surveyType) {
            GetSurveyRequest request = new GetSurveyRequest(context);
            request.setKeyword(tag);
            request.setQty(surveyType);
            return post("/nps/survey", request, SurveyResponse.class);
        }

        public Request<SurveyIntervalResponse> getSurveyInterval(Context context, String siteCode, String langCode) {
            SurveyInfoRequest request = new SurveyInfoRequest(context);
            request.setSiteCode(siteCode);
            request.setLangCode(langCode);
            return post("/nps/interval", request, SurveyIntervalResponse.class);
        }

        public Request<ServerTimeResponse> getServerTime() {
            // No body: the request carries only the URL.
            return post("/nps/time", null, ServerTimeResponse.class);
        }

        public Request<Object> submitSurvey(String json) {
            // The caller's string becomes the body unchanged, since post gets no body to encode;
            // buildCommitJson produces such a string for a survey's answers.
            return post("/nps/answer", null, Object.class).setBody(json);
        }

        public Request<Object> submitAudioMsg(String json) {
            return post("/nps/audio", null, Object.class).setBody(json);
        }

        /**
         * The answers of a survey wrapped in the submit body for that survey's batch.
         */
        public String buildCommitJson(Context context, NpsInfo npsInfo, String answersJson) {
            // Sets id to the batch and npsId to the survey's id, both taken from npsInfo, which
            // must not be null; siteCode comes from NpsVersionHelper, not from the caller.
            SubmitSurveyRequest request = new SubmitSurveyRequest(context);
            request.setId(npsInfo.getBatch());
            request.setNpsId(npsInfo.getNpsId());
            request.setAnswers(answersJson);
            request.setSiteCode(NpsVersionHelper.getClientIdCompat());
            return JsonUtils.toJson(request);
        }
    }

    /**
     * Device calls.
     */
    public static class DeviceApi extends WebApiBase {
        public Request<MyDeviceResponse> queryMyDevice(MyDeviceRequest request) {
            // Here the caller builds and fills the request bean, unlike in the survey calls.
            return post("/nps/device", request, MyDeviceResponse.class);
        }
    }
}
