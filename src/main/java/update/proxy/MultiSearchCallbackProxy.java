/*
 * Forwards multi-version search results and an error code to a remote search callback, logging
 * failures under a shared tag with the exception message appended, and never rethrowing.
 */
package update.proxy;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.callback.SearchCallback;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;

import java.util.List;

/**
 * 功能描述：代理搜索返回
 */

public class MultiSearchCallbackProxy {
    private final SearchCallback remote;

    public MultiSearchCallbackProxy(SearchCallback callback) {
        this.remote = callback;
    }

    /**
     * Uses the remote's count as the version value; a throwing remote gives 0.
     */
    public int getVersion() {
        try {
            return remote.getCount();
        } catch (Exception e) {
            LogUtil.logError("MULTI_RES_OUC", "MultiSearchCallbackProxy getVersion remote e" + e.getMessage());
            return 0;
        }
    }



    /**
     * 代理调用query结果
     */
    public void onSearchResult(List<DataUpdateNewMultiVersionInfo> queryResult, int errorCode) {
        // If the exception has no message, the log text ends in the word null, because string
        // concatenation converts the null message that way.
        try {
            remote.reportMultiVersionInfo(queryResult, errorCode);
        } catch (Exception e) {
            LogUtil.logError("MULTI_RES_OUC", "onSearchResult  remote e" + e.getMessage());
        }
    }
}
