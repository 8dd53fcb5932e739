/*
 * Both entry points go through checkUpdates. It hands the accessory list to a new SearchEngine and
 * relays the listener's result to the CheckCallback unchanged. Search errors for an accessory are
 * only logged and never reach the callback.
 */
package com.hihonor.accessory.model.check;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.searchmodule.SearchEngine;
import com.hihonor.searchmodule.SearchListener;
import com.hihonor.searchmodule.accessory.NewVersionInfo;

import java.util.Collections;
import java.util.List;

/**
 * Searches new firmware for accessories through the search module.
 */
public class UpdateCheckManager {
    private static final String TAG = "ACC_OUC";

    /**
     * Searches new firmware for one accessory.
     */
    public void checkUpdate(@NonNull AccessoryInfo accessoryInfo, @NonNull CheckCallback callback) {
        // A one-element list takes the same path, so the callback still receives a list of
        // versions.
        checkUpdates(Collections.singletonList(accessoryInfo), callback);
    }

    /**
     * Searches new firmware for the accessories; the callback runs on a worker thread.
     */
    public void checkUpdates(@NonNull List<AccessoryInfo> accessoryInfoList, @NonNull CheckCallback callback) {
        // A fresh SearchEngine is made for each call, so no state is shared between searches here.
        new SearchEngine().queryAccessories(accessoryInfoList, new SearchListener.Stub() {
            @Override
            public void onSearchResult(int resultCode, int pollingCycle, List<NewVersionInfo> versions) {
                // resultCode, pollingCycle and versions pass through without checks, so a null
                // list reaches the callback as it is.
                callback.onCheckResult(resultCode, pollingCycle, versions);
            }

            @Override
            public void onSearchError(AccessoryInfo accessory, String msg) {
                // The callback is not told of this error; a caller waiting on it hears something
                // only if onSearchResult also arrives.
                OucLog.warn(TAG, "accessory search error: " + msg);
            }
        });
    }
}
