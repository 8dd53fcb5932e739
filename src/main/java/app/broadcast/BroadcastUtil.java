/*
 * Static helpers that build an Intent from the action and send it through LocalBroadcastManager,
 * so only receivers registered with it in this process get it.
 */
package app.broadcast;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Sends in-app (local) broadcasts that the open screens listen to.
 */
public final class BroadcastUtil {
    /**
     * Extra that carries the data of sendLocalBroadcastWithData.
     */
    public static final String EXTRA_DATA = "data";

    private BroadcastUtil() {
    }

    public static void sendLocalBroadcast(String action) {
        LocalBroadcastManager.getInstance(TallaVexApplication.getInstance()).sendBroadcast(new Intent(action));
    }

    /**
     * The data string goes under EXTRA_DATA, and receivers read it back with getStringExtra.
     */
    public static void sendLocalBroadcastWithData(String action, String data) {
        LocalBroadcastManager.getInstance(TallaVexApplication.getInstance())
                .sendBroadcast(new Intent(action).putExtra(EXTRA_DATA, data));
    }
}
