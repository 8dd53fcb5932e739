/*
 * Holds the "remindPolicy" cloud parameter: a count, a switch status and three strings describing
 * the strategy, package type and reminder type. Each has a getter and setter. Values are stored as
 * given, with no parsing or validation.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class RemindPolicy {
    public static final String FEATURE_NAME = "remindPolicy";

    public int getLaterCounts() {
        return laterCounts;
    }

    public String getNextVersionRemindStrategy() {
        return nextVersionRemindStrategy;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getRemindType() {
        return remindType;
    }

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setLaterCounts(int laterCounts) {
        this.laterCounts = laterCounts;
    }

    public void setNextVersionRemindStrategy(String nextVersionRemindStrategy) {
        this.nextVersionRemindStrategy = nextVersionRemindStrategy;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setRemindType(String remindType) {
        this.remindType = remindType;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    /**
     * The int fields start at 0 and the String fields at null until their setters run.
     */
    private int laterCounts;
    private String nextVersionRemindStrategy;
    private String packageType;
    private String remindType;
    private int switchStatus;
}
