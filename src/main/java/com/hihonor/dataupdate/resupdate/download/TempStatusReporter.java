/*
 * Sends one status report per resource whose status matches the requested code. Each report
 * carries the thermal level, the temperature retry counter, the battery level, the charging state
 * and a one-shot reason code. setPendingStatus stores that reason, and the next accepted
 * reportTempStatus takes it and resets it before reading the values on the thread pool.
 */
package com.hihonor.dataupdate.resupdate.download;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.BatteryUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;

import app.report.ResReport;
import app.version3.VersionDetail;
import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Reports the download state of resources together with temperature and battery data.
 */
public class TempStatusReporter {
    /**
     * Reason codes passed along with a report.
     */
    public static class StatusCode {
        /**
         * NONE means no reason is pending; reportTempStatus puts the field back to it after each
         * accepted call.
         */
        public static final int NONE=-1;
        public static final int WAITING=101;
        public static final int STARTED=102;
        public static final int PAUSED=103;
        public static final int RESUMED=104;
        public static final int FAILED=105;
        public static final int SUCCEEDED=106;
        public static final int CANCELLED=107;
        public static final int TEMP_HIGH=108;

    }
    /**
     * Volatile because it is set and taken from different threads.
     */
    private static volatile int pendingStatus=StatusCode.NONE;
    /**
     * Reports all resources in the given status; only 0, 200 and 201 are reported.
     *
     * @param statusCode the resource status to report
     */
    public static void reportTempStatus(int statusCode) {
        // Other codes return without touching the pending reason, so it stays for the next
        // accepted call.
        if(statusCode!=0&& statusCode!=200&&statusCode!=201){
            return;
        }
        // Taken and reset before the async work, so a reason goes out with one report only. For
        // example, setPendingStatus(108) then reportTempStatus(201) sends 108, and a following
        // reportTempStatus(200) sends -1.
        int downloadReason=pendingStatus;
        pendingStatus=StatusCode.NONE;
        ThreadPoolManager.getInstance().execute(()->reportTempState(statusCode,downloadReason));
    }
    private static boolean matchesStatus(int status, VersionDetail component) {
        return component.getVersionStatus()==status;
    }
    /**
     * The sixth field is labelled downloadReason and filled from the int passed as chargingState,
     * while isCharging is read live. Example message:
     * status:paused|tempLevel:3|retrycount:0|battery:80|isCharging:false|downloadReason:108.
     */
    private static void logTempStatus(String status, int temperature, int supplemental, int batteryLevel, int chargingState, VersionDetail component) {
        String message=new StringBuilder().append("status:").append(status).append('|').
                append("tempLevel:").append(temperature).append('|').
                append("retrycount:").append(supplemental).append('|').
                append("battery:").append(batteryLevel).append('|').
                append("isCharging:").append(BatteryUtils.isDeviceInCharge()).append('|').
                append("downloadReason:").append(chargingState).toString();
        ResReport.reportStatus(component,"resDownloadTempHigh",message);
    }
    private static void reportTempState(int statusCode,int downloadReason){
        String status=statusName(statusCode);
        // Sensor values are read once and shared by every report in this batch.
        int temperature = BatteryUtils.queryThermalInfo(UpdateServiceHelper.getApplication(),-2);
        int supplemental = PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES",0);
        // The battery state is initialised before the level is read.
        BatteryUtils.initBatteryForFirstTime();
        int batteryLevel = UpdateServiceHelper.getUpdateState().getBatteryLevel();
        List<VersionDetail> components = ResUpdateUtils.getResInfoList().stream()
                .filter(componentInfo -> matchesStatus(statusCode, componentInfo))
                .collect(Collectors.toList());
        // No report is sent when no resource has the requested status.
        components.forEach(component -> logTempStatus(status, temperature, supplemental, batteryLevel, downloadReason, component));
    }
    /**
     * Sets the reason sent with the next report.
     *
     * @param status the reason code
     */
    public static void setPendingStatus(int status){
        pendingStatus=status;
    }
    /**
     * Only 0, 200 and 201 get past reportTempStatus, so the else branch names 201.
     */
    private static String statusName(int statusCode) {
        if (statusCode==0) {
            return "init";
        } else if (statusCode==200) {
            return "downloading";
        } else {
            return "paused";
        }
    }
}
