/*
 * Builds a snapshot of an authentication failure when constructed and reports it later on a pool
 * thread. The constructor fills one AuthenticationErrorInfo from its arguments plus the current
 * network type, the host IP resolved from the request URL, the update flow's status code and the
 * app version, so these values are the ones at construction time, not at sending. reportAsync
 * queues sendEvent on ThreadPoolManager; sendEvent sends a HiEvent with id EVENT_907117006 through
 * HiView, then passes an errorType|statusCode summary to UpdateFailureReporter.report.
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

public class AuthenticationErrorMonitor {
    /**
     * Owned by this instance; the constructor writes it once and afterwards only sendEvent reads
     * it.
     */
    private AuthenticationErrorInfo info = new AuthenticationErrorInfo();

    /**
     * Delegates with an empty update action, so the event still carries the updateAction key, only
     * empty.
     */
    public AuthenticationErrorMonitor(int errorType, String versionId, String reqUrl, String result) {
        this(errorType, versionId, reqUrl, result, "");
    }

    public AuthenticationErrorMonitor(int errorType, String versionId, String reqUrl, String result, String updateAction) {
        info.setErrorType(errorType);
        info.setVersionId(versionId);
        info.setReqUrl(reqUrl);
        // Network type and server IP are looked up here on the constructing thread, not inside the
        // queued task; resolveHostIp is given the full reqUrl.
        info.setNetworkType(NetworkUtils.getNetworkType(UpdateServiceHelper.getApplication()));
        info.setServerIp(NetworkUtils.resolveHostIp(reqUrl));
        info.setResult(result);
        // The status code comes from the global update state rather than from the caller, so it
        // reflects the flow at the moment this monitor is built.
        info.setStatusCode(UpdateServiceHelper.getUpdateState().getStatusCode());
        // A missing version name is stored as an empty string rather than null.
        info.setApkVersion(SystemInfoUtils.getAppVersionName("com.hihonor.ouc").orElse(""));
        info.setUpdateAction(updateAction);
    }

    private void sendEvent() {
        LogUtil.logDebug("HnUpdateService", "AuthenticationErrorMonitor.sendEvent start");
        HiEvent hiEvent = new HiEvent(UpdateFailureReporter.HiEventId.EVENT_907117006);
        hiEvent.putInt("errorType", info.getErrorType());
        // Each text field gets its own limit through StringUtils.truncate (versionId 32, url 512,
        // serverIp 32, result 256, apkVersion 64); updateAction is sent unchanged.
        hiEvent.putString("versionId", StringUtils.truncate(info.getVersionId(), 32));
        hiEvent.putString("url", StringUtils.truncate(info.getReqUrl(), 512));
        hiEvent.putInt("networkType", info.getNetworkType());
        hiEvent.putString("serverIp", StringUtils.truncate(info.getServerIp(), 32));
        hiEvent.putString("result", StringUtils.truncate(info.getResult(), 256));
        hiEvent.putInt("statusCode", info.getStatusCode());
        hiEvent.putString("apkVersion", StringUtils.truncate(info.getApkVersion(), 64));
        hiEvent.putString("updateAction", info.getUpdateAction());
        HiView.report(hiEvent);
        // Also feeds the generic failure event; errorType 6001 with statusCode 3 gives the reason
        // "6001|3". The flag 1 equals UpdateFailureReporter.StatusFlag.ENABLED.
        UpdateFailureReporter.report(1, info.getErrorType() + "|" + info.getStatusCode());
        LogUtil.logDebug("HnUpdateService", "AuthenticationErrorMonitor.sendEvent end");
    }

    public void reportAsync() {
        // Returns once the task is queued and does not wait for the report; each call sends
        // another event.
        ThreadPoolManager.getInstance().execute(this::sendEvent);
    }

    /**
     * Value holder with no checks; int fields stay 0 and strings null until set.
     */
    public static class AuthenticationErrorInfo {
        private int errorType; // 错误类型
        private String versionId;
        private String reqUrl;
        private int networkType; // 网络类型
        private String serverIp; // 服务器IP
        private String result;
        private int statusCode; // 升级流程状态码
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

        public String getVersionId() {
            return versionId;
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

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        @Override
        public String toString() {
            return "AuthenticationErrorInfo{" +
                    "errorType=" + errorType +
                    ", versionId='" + versionId + '\'' +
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
     * Values callers pass as errorType; the constructor accepts any int and does not check it
     * against these.
     */
    public static final class AuthenticationErrorType {
        public static final int TYPE_6001 = 6001;
        public static final int TYPE_6002 = 6002;
        public static final int TYPE_6003 = 6003;
    }

    /**
     * String codes, unlike the int types; each begins with the digits of one of those types, as
     * 600201 does with 6002.
     */
    public static final class AuthenticationErrorCode {
        public static final String CODE_600101 = "600101";
        public static final String CODE_600102 = "600102";
        public static final String CODE_600201 = "600201";
        public static final String CODE_600202 = "600202";
        public static final String CODE_600301 = "600301";
    }
}
