/*
 * Reports an upgrade failure as a HiEvent with id EVENT_907117007 on a pool thread. The
 * constructor records the caller's values and the app version into an UpgradeErrorInfo. Unlike the
 * other monitors, it takes no URL and records no network type or server IP. reportAsync queues
 * sendEvent, which reports the event through HiView and then hands an
 * upgradeResult|hwoucUpgradeCode summary to UpdateFailureReporter.report.
 */
package com.hihonor.basemodule.report.monitor;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;

public class UpgradeErrorMonitor {
    /**
     * Owned by this instance and filled once in the constructor.
     */
    private UpgradeErrorInfo info = new UpgradeErrorInfo();

    /**
     * Delegates with an empty update action, so the updateAction key is sent empty.
     */
    public UpgradeErrorMonitor(int errorType, String versionIds, int upgradeType, String upgradeResult, String hwoucUpgradeCode) {
        this(errorType, versionIds, upgradeType, upgradeResult, hwoucUpgradeCode, "");
    }

    public UpgradeErrorMonitor(int errorType, String versionIds, int upgradeType, String upgradeResult, String hwoucUpgradeCode, String updateAction) {
        info.setErrorType(errorType);
        // A single string taken as given; sendEvent passes it through truncate with a limit of 64
        // under the key versionList.
        info.setVersionIds(versionIds);
        info.setUpgradeType(upgradeType);
        info.setUpgradeResult(upgradeResult);
        info.setHwoucUpgradeCode(hwoucUpgradeCode);
        // A missing version name is stored as an empty string.
        info.setApkVersion(SystemInfoUtils.getAppVersionName("com.hihonor.ouc").orElse(""));
        info.setUpdateAction(updateAction);
    }

    private void sendEvent() {
        LogUtil.logDebug("HnUpdateService", "UpgradeErrorMonitorService.sendEvent start");
        HiEvent hiEvent = new HiEvent(UpdateFailureReporter.HiEventId.EVENT_907117007);
        hiEvent.putInt("errorType", info.getErrorType());
        // Limits: versionList 64, upgradeResult 512, hwoucUpgradeCode 128; apkVersion and
        // updateAction are sent unchanged.
        hiEvent.putString("versionList", StringUtils.truncate(info.getVersionIds(), 64));
        hiEvent.putInt("upgradeType", info.getUpgradeType());
        hiEvent.putString("upgradeResult", StringUtils.truncate(info.getUpgradeResult(), 512));
        hiEvent.putString("hwoucUpgradeCode", StringUtils.truncate(info.getHwoucUpgradeCode(), 128));
        hiEvent.putString("apkVersion", info.getApkVersion());
        hiEvent.putString("updateAction", info.getUpdateAction());
        HiView.report(hiEvent);
        // The summary leaves out errorType and uses the untruncated values: upgradeResult "fail"
        // with code "12" gives the reason "fail|12".
        UpdateFailureReporter.report(1, info.getUpgradeResult() + "|" + info.getHwoucUpgradeCode());
        LogUtil.logDebug("HnUpdateService", "UpgradeErrorMonitorService.sendEvent end");
    }

    public void reportAsync() {
        // Only queues sendEvent; each call produces another HiView event plus another generic
        // failure event.
        ThreadPoolManager.getInstance().execute(this::sendEvent);
    }

    /**
     * Value holder for one upgrade failure; errorType and upgradeType stay 0 and strings null
     * until set.
     */
    public static class UpgradeErrorInfo {
        private int errorType; // 错误类型
        private String versionIds;
        private int upgradeType; // 升级类型
        private String upgradeResult; // 升级结果
        private String hwoucUpgradeCode;
        private String apkVersion;
        private String updateAction;

        public String getApkVersion() {
            return apkVersion;
        }

        public int getErrorType() {
            return errorType;
        }

        public String getHwoucUpgradeCode() {
            return hwoucUpgradeCode;
        }

        public String getUpdateAction() {
            return updateAction;
        }

        public String getUpgradeResult() {
            return upgradeResult;
        }

        public int getUpgradeType() {
            return upgradeType;
        }

        public String getVersionIds() {
            return versionIds;
        }

        public void setApkVersion(String apkVersion) {
            this.apkVersion = apkVersion;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setHwoucUpgradeCode(String hwoucUpgradeCode) {
            this.hwoucUpgradeCode = hwoucUpgradeCode;
        }

        public void setUpdateAction(String updateAction) {
            this.updateAction = updateAction;
        }

        public void setUpgradeResult(String upgradeResult) {
            this.upgradeResult = upgradeResult;
        }

        public void setUpgradeType(int upgradeType) {
            this.upgradeType = upgradeType;
        }

        public void setVersionIds(String versionIds) {
            this.versionIds = versionIds;
        }

        @Override
        public String toString() {
            // The label reads tallavexUpgradeCode while the field is hwoucUpgradeCode; only this text
            // differs.
            return "UpgradeErrorInfo{" +
                    "errorType=" + errorType +
                    ", versionIds='" + versionIds + '\'' +
                    ", upgradeType=" + upgradeType +
                    ", upgradeResult='" + upgradeResult + '\'' +
                    ", tallavexUpgradeCode='" + hwoucUpgradeCode + '\'' +
                    ", apkVersion='" + apkVersion + '\'' +
                    ", updateAction='" + updateAction + '\'' +
                    '}';
        }
    }

    /**
     * errorType values from 7001 to 7011 for callers; the constructor does not check its argument
     * against them.
     */
    public static final class UpgradeErrorType {
        public static final int TYPE_7001 = 7001;
        public static final int TYPE_7002 = 7002;
        public static final int TYPE_7003 = 7003;
        public static final int TYPE_7004 = 7004;
        public static final int TYPE_7005 = 7005;
        public static final int TYPE_7006 = 7006;
        public static final int TYPE_7007 = 7007;
        public static final int TYPE_7008 = 7008;
        public static final int TYPE_7009 = 7009;
        public static final int TYPE_7010 = 7010;
        public static final int TYPE_7011 = 7011;
    }

}
