/*
 * Holds a survey-query reply. Gson maps the id key to surveyId, nests the npsContent object as an
 * NpsInfo, and keeps firstTime, queryTimes and surveyUrl as strings. Unlike AudioSurveyResponse,
 * it has no reason or resCode fields and adds surveyUrl.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

public class SurveyResponse {

    /** 是否为第一次查询 */
    @SerializedName("firstTime")
    private String firstTime;

    /** 已查询的次数 */
    @SerializedName("queryTimes")
    private String queryTimes;

    /** 问卷ID */
    @SerializedName("id")
    private String surveyId;

    /** 问卷的内容 */
    @SerializedName("npsContent")
    private NpsInfo npsContent;

    /** 问卷的网址 */
    @SerializedName("surveyUrl")
    private String surveyUrl;

    public String getFirstTime() {
        return firstTime;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public NpsInfo getNpsContent() {
        return npsContent;
    }

    public String getQueryTimes() {
        return queryTimes;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public void setNpsContent(NpsInfo npsContent) {
        this.npsContent = npsContent;
    }

    public void setQueryTimes(String queryTimes) {
        this.queryTimes = queryTimes;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    @Override
    public String toString() {
        // Prints under the label GetSurveyResponse, with surveyId shown as id. queryTimes and
        // surveyUrl are not quoted, and npsContent shows only its title and questions.
        return "GetSurveyResponse{" +
                "firstTime='" + firstTime + '\'' +
                ", queryTimes=" + queryTimes +
                ", id='" + surveyId + '\'' +
                ", npsContent=" + npsContent +
                ", surveyUrl=" + surveyUrl +
                '}';
    }
}
