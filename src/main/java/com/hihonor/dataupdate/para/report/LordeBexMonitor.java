/*
 * Sends parameter-install error details to two reporting channels on a pool thread. A caller fills
 * a LordeBexInfo and passes it to report, which wraps it in a monitor and calls dispatchAsync to
 * queue sendErrorEvent. sendErrorEvent copies the nine fields into a HiEvent with a fixed id,
 * sends it through HiView, and also passes "errorType|errorInfo" to UpdateFailureReporter. Values
 * from EventIds go into errorType and values from ErrorCodes go into reason.
 */
package com.hihonor.dataupdate.para.report;

import androidx.annotation.NonNull;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.monitor.UpdateFailureReporter;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * LordeBexMonitor
 *
 */
public class LordeBexMonitor {
    /**
     * 事件ID
     */
    public static final class EventIds {
        /**
         * ParaEventReporter stores these as errorType: 1301 for general install errors, 1302 for
         * install failures.
         */
        public static final int EVENT_ID_1301 = 1301;
        public static final int EVENT_ID_1302 = 1302;
    }

    /**
     * 错误码
     */
    public static final class ErrorCodes {
        public static final String ERROR_CODE_130101 = "130101";
        public static final String ERROR_CODE_130102 = "130102";
        /**
         * 130201 is reported when the install utility returns non-zero; 130202 when cfgDir,
         * install location or store path is empty.
         */
        public static final String ERROR_CODE_130201 = "130201";
        public static final String ERROR_CODE_130202 = "130202";
    }

    /**
     * LordeBexInfo
     *
     */
    public static class LordeBexInfo {
        /**
         * Plain holder with no checks; sendErrorEvent reads every field.
         */
        private String paraType;
        /** 参数子类型名称*/
        private String subType;
        /** 兼容版本*/
        private String compatibleVersion;
        /** 设备上参数版本号*/
        private String deviceParaVersion;
        /** 本次更新参数版本号*/
        private String newParaVersion;
        /**
         * Holds an EventIds value; the ErrorCodes string goes in reason.
         */
        private int errorType;
        /** 错误代码 */
        private String reason;
        /** 具体错误信息 */
        private String errorInfo;
        /** ouc的apk版本号*/
        private String apkVersion;

        public String getApkVersion() {
            return apkVersion;
        }

        public String getCompatibleVersion() {
            return compatibleVersion;
        }

        public String getDeviceParaVersion() {
            return deviceParaVersion;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public int getErrorType() {
            return errorType;
        }

        public String getNewParaVersion() {
            return newParaVersion;
        }

        public String getParaType() {
            return paraType;
        }

        public String getReason() {
            return reason;
        }

        public String getSubType() {
            return subType;
        }

        public void setApkVersion(String apkVersion) {
            this.apkVersion = apkVersion;
        }

        public void setCompatibleVersion(String compatibleVersion) {
            this.compatibleVersion = compatibleVersion;
        }

        public void setDeviceParaVersion(String deviceParaVersion) {
            this.deviceParaVersion = deviceParaVersion;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        public void setNewParaVersion(String newParaVersion) {
            this.newParaVersion = newParaVersion;
        }

        public void setParaType(String paraType) {
            this.paraType = paraType;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        @NonNull
        @Override
        public String toString() {
            return "LordeBexInfo{"
                    + "paraType='" + paraType + '\''
                    + ", subType='" + subType + '\''
                    + ", compatibleVersion='" + compatibleVersion + '\''
                    + ", deviceParaVersion='" + deviceParaVersion + '\''
                    + ", newParaVersion='" + newParaVersion + '\''
                    + ", errorType=" + errorType
                    + ", reason=" + reason
                    + ", errorInfo=" + errorInfo
                    + ", apkVersion=" + apkVersion
                    + '}';
        }
    }

    /**
     * Data for a single report; report creates one monitor per call.
     */
    private LordeBexInfo errorInfo;

    private LordeBexMonitor(LordeBexInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    private void sendErrorEvent() {
        LogUtil.logDebug("PARA_OUC", "LordeBexMonitorService.sendEvent start");
        HiEvent event = new HiEvent(907117013);
        event.putString("paraType", errorInfo.getParaType());
        event.putString("subType", errorInfo.getSubType());
        event.putString("compatibleVersion", errorInfo.getCompatibleVersion());
        event.putString("deviceParaVersion", errorInfo.getDeviceParaVersion());
        event.putString("newParaVersion", errorInfo.getNewParaVersion());
        event.putInt("errorType", errorInfo.getErrorType());
        event.putString("reason", errorInfo.getReason());
        event.putString("errorInfo", errorInfo.getErrorInfo());
        event.putString("apkVersion", errorInfo.getApkVersion());
        HiView.report(event);
        // The second channel joins errorType and errorInfo with "|": an install returning 5 gives
        // "1302|5", and a parameter error with empty info gives "1302|".
        UpdateFailureReporter.report(1, errorInfo.getErrorType() + "|" + errorInfo.getErrorInfo());
        LogUtil.logDebug("HnUpdateService", "LordeBexMonitorService.sendEvent end");
    }

    /**
     * Returns at once and the events are built later on a pool thread, so changes made to
     * errorInfo after this call can still appear in them.
     */
    public static void report(LordeBexInfo errorInfo) {
        new LordeBexMonitor(errorInfo).dispatchAsync();
    }

    /**
     *  异步执行
     */
    public void dispatchAsync() {
        ThreadPoolManager.getInstance().execute(this::sendErrorEvent);
    }
}
