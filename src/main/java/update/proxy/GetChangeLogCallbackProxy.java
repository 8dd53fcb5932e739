/*
 * Forwards change-log query results to a remote callback, catching and logging any exception so
 * the caller continues; the logged message omits the exception details.
 */
package update.proxy;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.callback.ChangeLogCallback;
import com.hihonor.dataupdate.param.DataUpdateChangeLogResultInfo;

import java.util.List;

/**
 * 功能描述：代理query返回
 */

public class GetChangeLogCallbackProxy {
    private final ChangeLogCallback remote;

    public GetChangeLogCallbackProxy(ChangeLogCallback callback) {
        this.remote = callback;
    }

    /**
     * The list is handed over unchanged, including when it is empty or null.
     */
    public void notifyChangeLogResult(List<DataUpdateChangeLogResultInfo> queryResult) {
        try {
            remote.onChangeLogResult(queryResult);
        } catch (Exception e) {
            LogUtil.logError("GetChangeLogCallbackProxy", "callback remote e");
        }
    }

    /**
     * Returns the remote's own version, or 0 when the call throws.
     */
    public int getVersion() {
        try {
            return remote.getVersion();
        } catch (Exception e) {
            LogUtil.logError("GetChangeLogCallbackProxy", "getVersion remote e");
            return 0;
        }
    }
}
