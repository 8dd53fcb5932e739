/*
 * Groups a policy's tips with an int default marker. getTips returns the stored list itself, so a
 * caller's changes show here.
 */
package com.hihonor.android.tallavex.notify.bean;

import java.util.List;

/**
 * The tips of a custom notify policy and which one is the default.
 */
public class NotifyTip {
    private int defaultTip;

    private List<Tip> tips;

    public void setDefaultTip(int defaultTip) {
        this.defaultTip = defaultTip;
    }

    public List<Tip> getTips() {
        return tips;
    }

    public void setTips(List<Tip> tips) {
        this.tips = tips;
    }
}
