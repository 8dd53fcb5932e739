package com.hihonor.android.tallavex.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the updater's screens: it keeps the open screens so that a restart of the flows can
 * close them all before the main entrance opens again.
 */
public class BaseOucActivity extends Activity {
    private static final List<BaseOucActivity> OPEN_ACTIVITIES = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN_ACTIVITIES.add(this);
    }

    @Override
    protected void onDestroy() {
        OPEN_ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * Finishes the open screens; with isAll false the newest one stays.
     */
    public static void clearActivities(boolean isAll) {
        int keep = isAll ? 0 : 1;
        while (OPEN_ACTIVITIES.size() > keep) {
            OPEN_ACTIVITIES.remove(0).finish();
        }
    }
}
