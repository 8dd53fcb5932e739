/*
 * Handles a system time change: logs on construction, then re-registers alarms and runs the base
 * network-gated check, in that order.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 系统改变时间处理类
 */
public class TimeChangedEvent extends ParaEventHandler {
    public TimeChangedEvent() {
        OucLog.info("PARA_OUC","TimeChanged");
    }

    @Override
    public void handleAction(Context context, String action) {
        super.handleCommonAction(context,action);
        super.handleAction(context,action);
    }
}
