/*
 * Holds a survey's trigger schedule as Gson parses it. The interval stays a string as received,
 * while qty is an int that is 0 when its key is missing.
 */
package com.hihonor.nps.bean.response;

import com.google.gson.annotations.SerializedName;

public class SurveyIntervalResponse {
    /** 问卷触发的时间间隔 */
    @SerializedName("intervals")
    private String intervals;
    /** 问卷名称 */
    @SerializedName("npsTitle")
    private String npsTitle;
    /** 问卷批次 */
    @SerializedName("batch")
    private String batch;
    /** 问卷ID */
    @SerializedName("npsId")
    private String npsId;
    /** 次数 */
    @SerializedName("qty")
    private int qty;

    public String getIntervals() {
        return intervals;
    }

    public String getNpsTitle() {
        return npsTitle;
    }

    public String getBatch() {
        return batch;
    }

    public String getNpsId() {
        return npsId;
    }

    /**
     * Returned as parsed; no range check is made on qty here.
     */
    public int getQty() {
        return qty;
    }

    public void setIntervals(String intervals) {
        this.intervals = intervals;
    }

    public void setNpsTitle(String npsTitle) {
        this.npsTitle = npsTitle;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    @Override
    public String toString() {
        // The log text uses other names than the fields: npsId prints as surveyId, npsTitle as
        // name, qty as times, intervals as interval and batch as npsBatch, all under the label
        // GetSurveyIntervalResponse.
        return "GetSurveyIntervalResponse{" +
                "surveyId='" + npsId + '\'' +
                ", name='" + npsTitle + '\'' +
                ", times=" + qty +
                ", interval='" + intervals + '\'' +
                ", npsBatch='" + batch + '\'' +
                '}';
    }
}
