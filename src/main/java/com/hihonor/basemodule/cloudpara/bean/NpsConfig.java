/*
 * Holds the "npsConfig" cloud parameter: a delay in days, five string lists and a privacy-status
 * flag. It has a plain getter and setter for each field. @Keep prevents code shrinking from
 * removing or renaming it.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class NpsConfig {
    public static final String FEATURE_NAME = "npsConfig";
    /**
     * These bounds are not applied inside this class; setDelayDays stores any int as given,
     * including negatives or values above 30.
     */
    public static final int DEFAULT_DELAY_DAYS = 0;
    public static final int MAX_DELAY_DAYS = 30;

    private int delayDays;
    /**
     * Each list field stays null until its setter is called, so a reader must handle null as well
     * as empty lists.
     */
    private List<String> supportNpsCardList;
    private List<String> unsupportedNpsCardList;
    private List<String> noTopNotify;
    private List<String> supportEnhancedNotification;
    private List<String> unsupportedEnhancedNotification;
    /**
     * Starts as true, so it stays true unless setSupportPrivacyStatus(false) is called or a parser
     * overwrites the field.
     */
    private boolean isSupportPrivacyStatus = true;

    public int getDelayDays() {
        return delayDays;
    }

    public List<String> getNoTopNotify() {
        return noTopNotify;
    }

    public List<String> getSupportEnhancedNotification() {
        return supportEnhancedNotification;
    }

    public List<String> getSupportNpsCardList() {
        return supportNpsCardList;
    }

    public List<String> getUnsupportedEnhancedNotification() {
        return unsupportedEnhancedNotification;
    }

    public List<String> getUnsupportedNpsCardList() {
        return unsupportedNpsCardList;
    }

    public boolean isSupportPrivacyStatus() {
        return isSupportPrivacyStatus;
    }

    public void setDelayDays(int delayDays) {
        this.delayDays = delayDays;
    }

    public void setNoTopNotify(List<String> noTopNotify) {
        this.noTopNotify = noTopNotify;
    }

    public void setSupportEnhancedNotification(List<String> supportEnhancedNotification) {
        this.supportEnhancedNotification = supportEnhancedNotification;
    }

    public void setSupportNpsCardList(List<String> supportNpsCardList) {
        this.supportNpsCardList = supportNpsCardList;
    }

    public void setSupportPrivacyStatus(boolean isSupportPrivacyStatus) {
        this.isSupportPrivacyStatus = isSupportPrivacyStatus;
    }

    public void setUnsupportedEnhancedNotification(List<String> unsupportedEnhancedNotification) {
        this.unsupportedEnhancedNotification = unsupportedEnhancedNotification;
    }

    public void setUnsupportedNpsCardList(List<String> unsupportedNpsCardList) {
        this.unsupportedNpsCardList = unsupportedNpsCardList;
    }
}
