package com.hihonor.android.tallavex.para.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.newUtils.download.BootCompletedHandler;
import com.hihonor.android.tallavex.para.event.EventFactory;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;

/**
 * PARA功能PUSH消息本地广播处理类
 */
public class LocalPushReceiver extends BroadcastReceiver {
    /**
     * The enterprise boot guide and, on TV, the TV update jobs run for every boot and screen
     * event; the para handling acts only when COTA parameter update is enabled and the device is
     * ready.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is rejected before any preference or device check runs.
        if ((intent == null) || (intent.getAction() == null)) {
            OucLog.error("PARA_OUC", "intent or action is null");
            return;
        }
        BootCompletedHandler.getInstance().handleBootAction(intent.getAction(), context);
        if (DeviceUtils.isSmartHome()) {
            TvUpdateHelper.handleTvEvent(context, intent.getAction());
        }
        if (ParaPreferences.getInstance().isCotaVeldaRoEnabled() && CommonUtils.isDeviceReady(context)) {
            // The type extra may be absent; it is passed on as read, and the handler is chosen
            // from the intent itself, not from the type.
            String type = IntentExtras.getStringExtraSafe(intent, "type");
            OucLog.info("PARA_OUC", "rcv " + intent.getAction() + " type " + type);
            EventFactory.createHandler(intent).handleAction(context, type);
        }
    }
}
