/*
 * A write-only holder for one parsed notify policy. The switch, brand and logo values stay as
 * strings and are not turned into booleans here. Each list is stored by reference, so later
 * changes by the caller show through, and any field never set stays null.
 */
package com.hihonor.android.tallavex.notify.bean;

import java.util.List;

/**
 * A version's custom notify policy: its conditions, rules and tips, and the extra switches it sets.
 */
public class NotifyCustomXml {
    private String autoDownloadSwitch;

    private String brand;

    private String downloadLogo;

    private String isSwitchHm;

    private List<NotifyCondition> notifyConditions;

    private List<NotifyRule> notifyRules;

    private NotifyTip notifyTip;

    public void setAutoDownloadSwitch(String autoDownloadSwitch) {
        this.autoDownloadSwitch = autoDownloadSwitch;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDownloadLogo(String downloadLogo) {
        this.downloadLogo = downloadLogo;
    }

    public void setIsSwitchHm(String isSwitchHm) {
        this.isSwitchHm = isSwitchHm;
    }

    public void setNotifyConditions(List<NotifyCondition> notifyConditions) {
        this.notifyConditions = notifyConditions;
    }

    public void setNotifyRules(List<NotifyRule> notifyRules) {
        this.notifyRules = notifyRules;
    }

    public void setNotifyTip(NotifyTip notifyTip) {
        this.notifyTip = notifyTip;
    }
}
