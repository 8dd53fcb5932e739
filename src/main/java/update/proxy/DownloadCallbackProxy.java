/*
 * Wraps a remote check callback so that download result, progress and low-space notifications
 * reach it without letting its exceptions escape. Each failure is logged under a fixed message and
 * dropped.
 */
package update.proxy;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.callback.CheckCallback;

/**
 * 功能描述：代理下载回调方法
 *
 */

public class DownloadCallbackProxy {
    private final CheckCallback remote;

    public DownloadCallbackProxy(CheckCallback remote) {
        this.remote = remote;
    }

    public void notifyDownloadResult(boolean isSuccess, int downloadType, String filePath) {
        try {
            remote.onDownloadResult(isSuccess, downloadType, filePath);
        }catch (Exception e){
            LogUtil.logError("DownloadCallbackProxy", "downloadResult remote e");
        }
    }

    /**
     * Reports the remote's priority as the version; any exception yields 0, so callers cannot tell
     * a failed call from a real 0.
     */
    public int getVersion() {
        try {
            return remote.getPriority();
        }catch (Exception e){
            LogUtil.logError("DownloadCallbackProxy", "getVersion remote e");
            return 0;
        }
    }

    public void onDownloadProgress(int percent) {
        try {
            remote.onDownloadProgress(percent);
        }catch (Exception e){
            LogUtil.logError("DownloadCallbackProxy", "onDownloadProgress remote e");
        }
    }

    /**
     * Both sizes are passed through unchanged, in whatever units the caller uses.
     */
    public void onSpaceNotEnough(long availableSpace, long nedSpace) {
        try {
            remote.onSpaceNotEnough(availableSpace, nedSpace);
        }catch (Exception e){
            LogUtil.logError("DownloadCallbackProxy", "onSpaceNotEnough remote e");
        }
    }
}
