/*
 * Holds the incompatible package names that a check found.
 */
package com.hihonor.android.tallavex.util.thirdappcheck.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a third-party app check: the package names of the incompatible apps.
 */
public class AppListInfo {
    private final List<String> apps;

    public AppListInfo(List<String> apps) {
        // Copies the list, so later changes to the caller's list do not reach this result; a null
        // list throws NullPointerException.
        this.apps = new ArrayList<>(apps);
    }

    public List<String> getApps() {
        return apps;
    }
}
