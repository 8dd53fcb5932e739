/*
 * Keeps one process-wide list of the live screens of the updater, so that a restart of a flow can
 * finish them all through clearActivities. Each screen joins the list in onCreate and leaves it in
 * onDestroy. The list keeps creation order, so its head is the oldest screen. The action bar's
 * home arrow goes to processActionBarBack, which a subclass may override, unless that screen has
 * turned the action bar off.
 */
package com.hihonor.android.tallavex.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the updater's screens: it keeps the open screens so that a restart of the flows can
 * close them all before the main entrance opens again.
 */
public class BaseOucActivity extends Activity {
    /**
     * A copy-on-write list, so that adds and removes from lifecycle callbacks and from
     * clearActivities need no extra locking.
     */
    private static final List<BaseOucActivity> OPEN_ACTIVITIES = new CopyOnWriteArrayList<>();

    /**
     * This screen, for the dialogs and helpers it opens.
     */
    protected Context mContext;

    private boolean isActionBarEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        OPEN_ACTIVITIES.add(this);
    }

    /**
     * A screen without an action bar (a dialog screen) calls this with false before onCreate;
     * its back arrow then does nothing.
     */
    protected void setActionBarEnabled(boolean isEnabled) {
        isActionBarEnabled = isEnabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here, and only while the action bar is enabled. Every
        // other item, and the arrow of a disabled bar, falls through to the platform.
        if (item.getItemId() == android.R.id.home && isActionBarEnabled) {
            processActionBarBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The action bar's back arrow: it closes the screen unless a screen says otherwise.
     */
    protected void processActionBarBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // If clearActivities has already taken this screen out, this remove finds nothing and
        // changes nothing.
        OPEN_ACTIVITIES.remove(this);
        super.onDestroy();
    }

    /**
     * Finishes the open screens; with isAll false the newest one stays.
     */
    public static void clearActivities(boolean isAll) {
        // The screen is taken out of the list before finish() is called, because finish only
        // schedules onDestroy. Waiting for onDestroy to shrink the list would keep this loop
        // spinning. Screens go oldest first: with three screens and isAll false, the two oldest
        // are finished and the newest stays.
        int keep = isAll ? 0 : 1;
        while (OPEN_ACTIVITIES.size() > keep) {
            OPEN_ACTIVITIES.remove(0).finish();
        }
    }
}
