/*
 * Captures a check failure when constructed and reports it later on a pool thread. The constructor
 * fills a CheckErrorInfo from its arguments plus the current network type, the host IP resolved
 * from the request URL and the app version; unlike AuthenticationErrorMonitor, the caller supplies
 * statusCode here. reportAsync queues sendCheckEvent on ThreadPoolManager, which sends a HiEvent
 * with id EVENT_907117004 through HiView and then passes an errorType|result summary to
 * UpdateFailureReporter.report.
 */
package com.hihonor.basemodule.report.monitor;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import ouc.update.UpdateServiceHelper;

public class CheckErrorMonitor {
    public static final int INVALID_VALUE = -1;

    /**
     * Owned by this instance; only the constructor writes it.
     */
    private CheckErrorInfo info = new CheckErrorInfo();

    /**
     * Delegates with an empty update action, so the updateAction key is sent but empty.
     */
    public CheckErrorMonitor(int errorType, String reqUrl, int statusCode, String result) {
        this(errorType, reqUrl, statusCode, result, "");
    }

    public CheckErrorMonitor(int errorType, String reqUrl, int statusCode, String result, String updateAction) {
        info.setErrorType(errorType);
        info.setReqUrl(reqUrl);
        // Network type and server IP are taken on the constructing thread at construction time,
        // not when the queued task runs.
        info.setNetworkType(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication()));
        // Stored as given; nothing maps or validates it.
        info.setStatusCode(statusCode);
        info.setServerIp(NetworkUtils.resolveHostIp(reqUrl));
        info.setResult(result);
        info.setApkVersion(SystemInfoUtils.getAppVersionName("com.hihonor.ouc").orElse(""));
        info.setUpdateAction(updateAction);
    }

    private void sendCheckEvent() {
        LogUtil.logInfo("HnUpdateService", "CheckErrorMonitorService.sendCheckEvent start");
        HiEvent hiEvent = new HiEvent(UpdateFailureReporter.HiEventId.EVENT_907117004);
        hiEvent.putInt("errorType", info.getErrorType());
        // Limits through StringUtils.truncate: url 512, serverIp 32, result 256, apkVersion 64;
        // updateAction has none. Unlike the authentication event, this one has no versionId.
        hiEvent.putString("url", StringUtils.truncate(info.getReqUrl(), 512));
        hiEvent.putInt("networkType", info.getNetworkType());
        hiEvent.putInt("statusCode", info.getStatusCode());
        hiEvent.putString("serverIp", StringUtils.truncate(info.getServerIp(), 32));
        hiEvent.putString("result", StringUtils.truncate(info.getResult(), 256));
        hiEvent.putString("apkVersion", StringUtils.truncate(info.getApkVersion(), 64));
        hiEvent.putString("updateAction", info.getUpdateAction());
        HiView.report(hiEvent);
        // The summary uses the result text, not statusCode, and the untruncated value: errorType
        // 4003 with result "400305" gives the reason "4003|400305".
        UpdateFailureReporter.report(1, info.getErrorType() + "|" + info.getResult());
        LogUtil.logDebug("HnUpdateService", "CheckErrorMonitorService.sendCheckEvent end");
    }

     public void reportAsync() {
         // Only queues the task; the caller does not wait, and each call sends another event.
         ThreadPoolManager.getInstance().execute(this::sendCheckEvent);
     }

    /**
     * Same shape as the authentication info but without versionId; ints stay 0 and strings null
     * until the constructor sets them.
     */
    public static class CheckErrorInfo {
        private int errorType; // 错误类型
        private String reqUrl;
        private int networkType; // 网络类型
        private String serverIp; // 服务器IP
        private String result;
        private int statusCode;
        private String apkVersion;
        private String updateAction;

        public String getApkVersion() {
            return apkVersion;
        }

        public int getErrorType() {
            return errorType;
        }

        public int getNetworkType() {
            return networkType;
        }

        public String getReqUrl() {
            return reqUrl;
        }

        public String getResult() {
            return result;
        }

        public String getServerIp() {
            return serverIp;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getUpdateAction() {
            return updateAction;
        }

        public void setApkVersion(String apkVersion) {
            this.apkVersion = apkVersion;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setNetworkType(int networkType) {
            this.networkType = networkType;
        }

        public void setReqUrl(String reqUrl) {
            this.reqUrl = reqUrl;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setUpdateAction(String updateAction) {
            this.updateAction = updateAction;
        }

        @Override
        public String toString() {
            return "CheckErrorInfo{" +
                    "errorType=" + errorType +
                    ", reqUrl='" + reqUrl + '\'' +
                    ", networkType=" + networkType +
                    ", serverIp='" + serverIp + '\'' +
                    ", result='" + result + '\'' +
                    ", statusCode=" + statusCode +
                    ", apkVersion='" + apkVersion + '\'' +
                    ", updateAction='" + updateAction + '\'' +
                    '}';
        }
    }

    /**
     * errorType values for callers; the constructor takes any int without checking it against
     * these.
     */
    public static final class CheckErrorType {
        public static final int TYPE_4001 = 4001;
        public static final int TYPE_4002 = 4002;
        public static final int TYPE_4003 = 4003;
    }

    /**
     * Each code starts with the digits of a CheckErrorType value: 400101 with 4001 and 400301 to
     * 400317 with 4003. None starts with 4002.
     */
    public static final class CheckErrorCode {
        public static final String CODE_400101 = "400101";
        public static final String CODE_400301 = "400301";
        public static final String CODE_400302 = "400302";
        public static final String CODE_400303 = "400303";
        public static final String CODE_400304 = "400304";
        public static final String CODE_400305 = "400305";
        public static final String CODE_400306 = "400306";
        public static final String CODE_400307 = "400307";
        public static final String CODE_400308 = "400308";
        public static final String CODE_400309 = "400309";
        public static final String CODE_400310 = "400310";
        public static final String CODE_400311 = "400311";
        public static final String CODE_400312 = "400312";
        public static final String CODE_400313 = "400313";
        public static final String CODE_400314 = "400314";
        public static final String CODE_400315 = "400315";
        public static final String CODE_400316 = "400316";
        public static final String CODE_400317 = "400317";
    }
}
