package com.hihonor.dataupdate.event;

import android.content.Context;

import com.hihonor.basemodule.report.statusreport.StatusReportManager;

/**
 * To process the broadcast of connection changed from system
 *
 */
public class ConnectivityChangeHandler extends ResUpdateEventHandler {
    @Override
    public void handle(Context context, String action) {
        // Pending status records are sent before the update chain so they go out while the
        // connection event is being handled.
        StatusReportManager.getInstance().sendReportRecordNow();
        doSerialUpdateAction();
    }
}
