/*
 * Holds the single upgradeTime string of the "nightUpgrade" cloud parameter. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.hihonor.basemodule.cloudpara.bean;

import androidx.annotation.Keep;

@Keep
public class NightUpgrade {
    public static final String FEATURE_NAME = "nightUpgrade";

    private String upgradeTime;

    public String getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(String upgradeTime) {
        this.upgradeTime = upgradeTime;
    }
}
