/*
 * Holds the "romSurveyConfig" cloud parameter's reminder interval in days. It has only a getter,
 * so the field stays 0 unless a field-reflecting JSON parser sets it.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class RomSurveyConfig {
    public static final String FEATURE_NAME = "romSurveyConfig";
    public static final int DEFAULT_DAYS = 0;
    private int reminderIntervalDays;

    public int getReminderIntervalDays() {
        return reminderIntervalDays;
    }
}
