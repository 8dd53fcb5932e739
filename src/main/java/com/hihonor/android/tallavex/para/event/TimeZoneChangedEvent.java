/*
 * Handles a time-zone change: logs on construction, then re-registers alarms and runs the base
 * network-gated check, in that order.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 系统改变时区处理类
 */
public class TimeZoneChangedEvent extends ParaEventHandler {
    public TimeZoneChangedEvent() {
        OucLog.info("PARA_OUC", "TimeZoneChanged");
    }

    @Override
    public void handleAction(Context context, String action) {
        super.handleCommonAction(context,action);
        super.handleAction(context,action);
    }
}
