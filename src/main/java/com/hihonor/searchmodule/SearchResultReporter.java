/*
 * Wraps a SearchListener so that search code can send results and per-accessory errors without
 * handling remote failures itself.
 */
package com.hihonor.searchmodule;

import android.os.RemoteException;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.searchmodule.accessory.NewVersionInfo;

import java.util.List;

/**
 * Hands the results of an accessory search to the caller's SearchListener; a dead caller is only
 * logged.
 */
public class SearchResultReporter {
    private final SearchListener listener;

    public SearchResultReporter(SearchListener listener) {
        this.listener = listener;
    }

    public void report(int resultCode, int pollingCycle, List<NewVersionInfo> versions) {
        try {
            listener.onSearchResult(resultCode, pollingCycle, versions);
        } catch (RemoteException e) {
            // A RemoteException, for example when the caller's process has died, is logged and
            // dropped, so the search goes on and the result is lost.
            LogUtil.logError(SearchEngine.TAG, "report search result remote e");
        }
    }

    public void reportError(AccessoryInfo accessory, String msg) {
        try {
            listener.onSearchError(accessory, msg);
        } catch (RemoteException e) {
            LogUtil.logError(SearchEngine.TAG, "report search error remote e");
        }
    }
}
