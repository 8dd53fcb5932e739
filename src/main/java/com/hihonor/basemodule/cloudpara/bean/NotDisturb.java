/*
 * Holds two time-period strings, one for dialogs and one for notifications, kept as raw text.
 * @Keep keeps the class and its members from being removed or renamed by code shrinking.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class NotDisturb {
    private String dialogTimePeriod;
    private String notificationTimePeriod;

    public String getDialogTimePeriod() {
        return dialogTimePeriod;
    }

    public String getNotificationTimePeriod() {
        return notificationTimePeriod;
    }

    public void setDialogTimePeriod(String dialogTimePeriod) {
        this.dialogTimePeriod = dialogTimePeriod;
    }

    public void setNotificationTimePeriod(String notificationTimePeriod) {
        this.notificationTimePeriod = notificationTimePeriod;
    }
}
