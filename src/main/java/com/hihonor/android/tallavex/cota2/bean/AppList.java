/*
 * Holds the app entries of a check answer, starting from an empty list.
 */
package com.hihonor.android.tallavex.cota2.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list of a COTA check answer.
 */
public class AppList {
    private List<ApkRequestResultComponents> appInfos = new ArrayList<>();

    public List<ApkRequestResultComponents> getAppInfos() {
        // Never returns null: after setAppInfos(null) each call returns a fresh empty list, and
        // adding to that list changes nothing stored.
        return appInfos == null ? new ArrayList<>() : appInfos;
    }

    public void setAppInfos(List<ApkRequestResultComponents> appInfos) {
        this.appInfos = appInfos;
    }

    /**
     * @return true when the answer offers at least one app
     */
    public boolean hasApk() {
        return appInfos != null && !appInfos.isEmpty();
    }
}
