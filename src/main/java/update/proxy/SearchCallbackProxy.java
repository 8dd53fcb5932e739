/*
 * Forwards single-version search results and an error code to a remote query callback; any
 * exception is logged and swallowed, so the caller is never interrupted.
 */
package update.proxy;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;

import java.util.List;

/**
 * 功能描述：代理搜索返回
 */

public class SearchCallbackProxy {
    private final QueryCallback remote;

    public SearchCallbackProxy(QueryCallback callback) {
        this.remote = callback;
    }

    /**
     * The version value is the remote's priority, and 0 is returned when that call fails.
     */
    public int getVersion() {
        try {
            return remote.getPriority();
        } catch (Exception e) {
            LogUtil.logError("SearchCallbackProxy", "getVersion remote e");
            return 0;
        }
    }

    /**
     * 代理调用query结果
     */
    public void onSearchResult(List<DataUpdateNewVersionInfo> queryResult, int errorCode) {
        try {
            remote.onSearchResult(queryResult, errorCode);
        } catch (Exception e) {
            // Logs under the method name as the tag, not the class name that getVersion uses.
            LogUtil.logError("onSearchResult", "onSearchResult remote e");
        }
    }
}
