package dorreno.proxy;

import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dorreno.callback.SearchCallback;

/**
 * Search callback proxy.
 *
 */
public class SearchCallbackProxy {
    /**
     * Each method forwards to this callback and swallows RemoteException, so callers need no
     * remote error handling.
     */
    private final SearchCallback callback;

    /**
     * Search callback proxy.
     *
     * @param callback callback.
     */
    public SearchCallbackProxy(SearchCallback callback) {
        this.callback = callback;
    }

    public int getVersion() {
        try {
            // Returns 0 when the remote side cannot be reached.
            int version = callback.getVersion();
            return version;
        } catch (RemoteException e) {
            LogUtil.logError("SearchCallbackProxy", "getVersion remote e");
            return 0;
        }
    }

    /**
     * Get search result.
     *
     * @param status status.
     * @param value value.
     * @param data data.
     */
    public void onSearchResult(int status, int value, String data) {
        try {
            // Arguments pass through unchanged; a remote failure drops this result after logging
            // it.
            callback.onSearchResult(status, value, data);
        } catch (RemoteException e) {
            LogUtil.logError("SearchCallbackProxy", "onSearchResult remote e");
        }
    }
}
