/*
 * When the system time is set, logs the change on construction and then starts an asynchronous
 * remind check from handle.
 */
package com.hihonor.dataupdate.event;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;

public class TimeSetHandler extends ResUpdateEventHandler {
    public TimeSetHandler() {
        LogUtil.logInfo("RES_OUC", "TimeChanged");
    }

    @Override
    public void handle(Context context, String action) {
        ResRemindManager.checkRemindAsync();
    }
}
