/*
 * Holds one survey-query reply as Gson parses it, with each private field bound to the JSON key
 * named in its @SerializedName. The survey body is parsed in the same pass as a nested NpsInfo.
 * firstTime and queryTimes stay strings exactly as received.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

public class AudioSurveyResponse {

    /** 是否为第一次查询 */
    @SerializedName("firstTime")
    private String firstTime;

    /** 不返回问卷时，后台返回的原因 */
    @SerializedName("reason")
    private String reason;

    /** 问卷ID */
    @SerializedName("surveyID")
    private String surveyId;

    /** 问卷的内容 */
    @SerializedName("surveyContent")
    private NpsInfo surveyContent;

    /** 查询次数 */
    @SerializedName("queryTimes")
    private String queryTimes;

    /** 结果码 */
    @SerializedName("resCode")
    private int resCode;

    public String getFirstTime() {
        return firstTime;
    }

    public String getQueryTimes() {
        return queryTimes;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Stays 0 when the reply has no resCode key, because Gson leaves an unset int at its default.
     */
    public int getResCode() {
        return resCode;
    }

    public NpsInfo getSurveyContent() {
        return surveyContent;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public void setQueryTimes(String queryTimes) {
        this.queryTimes = queryTimes;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setSurveyContent(NpsInfo surveyContent) {
        this.surveyContent = surveyContent;
    }

    /**
     * The JSON key is surveyID, but the field and getter spell it surveyId; only this parameter
     * follows the key's spelling.
     */
    public void setSurveyId(String surveyID) {
        this.surveyId = surveyID;
    }


    @Override
    public String toString() {
        // The label printed here is AudioGetSurveyResponse, not the class name. surveyContent
        // appears through NpsInfo.toString, which shows only the title and questions.
        return "AudioGetSurveyResponse{" +
                "firstTime='" + firstTime + '\'' +
                ", reason='" + reason + '\'' +
                ", surveyID='" + surveyId + '\'' +
                ", surveyContent=" + surveyContent +
                ", queryTimes=" + queryTimes +
                ", resCode=" + resCode +
                '}';
    }
}
