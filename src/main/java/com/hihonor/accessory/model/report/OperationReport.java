/*
 * Sends accessory 3D request events to the status report service off the caller's thread.
 * reportOperation logs the event, then queues a task on the thread pool. The task builds an
 * insertion-ordered map of device fields, the current time and a result flag. It reports the map
 * under the accessoryEvent category with the given event id.
 */
package com.hihonor.accessory.model.report;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.android.tallavex.util.SpaceUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.util.LinkedHashMap;

/**
 * 上报类
 */
public class OperationReport {
    public static final String RESULT_SUCCESS = "0";

    public static final String RESULT_FAILURE = "1";

    public static final String XML_REQUEST_EVENT = "accessory3dXmlRequest";

    public static final String PIC_REQUEST_EVENT = "accessory3dPicRequest";

    public static void reportOperation(String requestEvent, AccessoryInfo accessoryInfo, boolean result) {
        OucLog.info("ACC_OUC", "OperationReport:  eventId:" + requestEvent + " result:" + result);
        // accessoryInfo is read only inside the task, so its getters run on a pool thread after
        // this method has returned.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
                linkedHashMap.put("macHash", accessoryInfo.getDeviceMacHash());
                linkedHashMap.put("deviceName", accessoryInfo.getDeviceName());
                linkedHashMap.put("category", accessoryInfo.getCategory());
                linkedHashMap.put("deviceSubModelId", accessoryInfo.getDeviceSubModelId());
                linkedHashMap.put("firmware", accessoryInfo.getFirmware());
                linkedHashMap.put("happenTime", SpaceUtils.getCurrentTime());
                // Matches RESULT_SUCCESS and RESULT_FAILURE: true gives "0" and false gives "1".
                linkedHashMap.put("result", result ? "0" : "1");
                StatusReportManager.getInstance().doReport("accessoryEvent", requestEvent, linkedHashMap);
            }
        });
    }
}
