/*
 * When the time zone changes, logs the change on construction and then starts an asynchronous
 * remind check from handle.
 */
package com.hihonor.dataupdate.event;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;

public class TimeZoneChangedHandler extends ResUpdateEventHandler {
    public TimeZoneChangedHandler() {
        LogUtil.logInfo("RES_OUC", "TimeZoneChanged");
    }

    @Override
    public void handle(Context context, String action) {
        ResRemindManager.checkRemindAsync();
    }
}
