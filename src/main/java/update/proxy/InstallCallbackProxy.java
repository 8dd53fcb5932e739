/*
 * Wraps a remote install callback, forwarding install result, progress and low-space events and
 * turning any exception into a log entry plus a neutral return. Only installResult carries data
 * back, in the form of the remote's result info object.
 */
package update.proxy;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;

/**
 * 功能描述：代理安装结果返回
 */


public class InstallCallbackProxy {
    private final InstallCallback remote;

    /**
     * 代理安装结果
     *
     * @param callback 安装结果回调
     */
    public InstallCallbackProxy(InstallCallback callback) {
        this.remote = callback;
    }

    /**
     * The version comes from the remote's callback version; 0 is returned if the call throws.
     */
    public int getVersion() {
        try {
            return remote.getCallbackVersion();
        }catch (Exception e){
            LogUtil.logError("InstallCallbackProxy", "getVersion remote e");
            return 0;
        }
    }

    /**
     * Returns null both when the remote throws and when the remote itself returns null, which is
     * why the result is marked nullable; callers must check it before use.
     */
    @Nullable
    public DataUpdateResultInfo installResult(final boolean isSuccess, final String path,
                                              final int errType, final String errMsg) {
        try {
            return remote.onInstallResult(isSuccess, path, errType, errMsg);
        }catch (Exception e){
            LogUtil.logError("InstallCallbackProxy", "installResult remote e");
            return null;
        }
    }

    public void onInstallProgress(int percent) {
        try {
            remote.onInstallProgress(percent);
        }catch (Exception e){
            LogUtil.logError("InstallCallbackProxy", "onInstallProgress remote e");
        }
    }

    public void onSpaceNotEnough(long availableSpace, long needSpace) {
        try {
            remote.onSpaceNotEnough(availableSpace, needSpace);
        }catch (Exception e){
            LogUtil.logError("InstallCallbackProxy", "onSpaceNotEnough remote e");
        }
    }
}
