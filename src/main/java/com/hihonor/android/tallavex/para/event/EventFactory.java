/*
 * Maps broadcast actions to ParaEventHandler subclasses and runs the matching one. dispatch does
 * nothing unless para is supported. Otherwise it raises the app's para-handling flag, builds a
 * handler with createHandler, runs it synchronously and lowers the flag again. A null or
 * unrecognised action gets an anonymous handler that only logs an error.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

public class EventFactory {
    /**
     * Not instantiable; only the static methods are used.
     */
    private EventFactory() {
    }

    /**
     * 创建事件处理器
     *
     * @param intent broadcast
     * @return 事件处理器
     */
    public static ParaEventHandler createHandler(@NonNull Intent intent) {
        String action = intent.getAction();
        OucLog.info("PARA_OUC", "ManagerFactory onReceive,action:" + action);
        // A switch on a null String throws NullPointerException, so null is handled before the
        // switch.
        if (action == null) {
            return new ParaEventHandler() {
                @Override
                public void handleAction(Context context, String action) {
                    OucLog.error("PARA_OUC", "NULL factory,action is:" + action);
                }
            };
        }
        // Several actions can share one handler. For example, connectivity change, pull-up-process
        // and startup-guide-finish all produce a NetworkEvent, while boot completed produces a
        // BootEvent.
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case "com.hihonor.android.tallavex.action.ACTION_PULL_UP_PROCESS":
            case "hihonor.android.tallavex.intent.action.ACTION_STARTUP_GUIDE_FINISH":
                return new NetworkEvent();
            case Intent.ACTION_BOOT_COMPLETED:
                return new BootEvent();
            case "hihonor.android.tallavex.intent.action.PARA_UPDATED":
                return new LocalPushEvent();
            case Intent.ACTION_TIMEZONE_CHANGED:
                return new TimeZoneChangedEvent();
            case Intent.ACTION_TIME_CHANGED:
                return new TimeChangedEvent();
            case Intent.ACTION_SCREEN_ON:
                return new ScreenOnEvent();
            default:
                return new ParaEventHandler() {
                    @Override
                    public void handleAction(Context context, String action) {
                        OucLog.error("PARA_OUC", "NULL factory, action is:" + action);
                    }
                };
        }
    }

    /**
     * The para-handling flag is true only while handleAction runs on the calling thread. Work that
     * a handler queues elsewhere may still run after the flag is cleared.
     */
    public static void dispatch(@NonNull Context context, @NonNull Intent intent) {
        if (CommonUtils.isParaSupported(context)) {
            TallaVexApplication.getAppUtils().setParaHandling(true);
            OucLog.info("PARA_OUC", "handleActionForPara action:" + intent.getAction());
            ParaEventHandler handler = EventFactory.createHandler(intent);
            handler.handleAction(context, intent.getAction());
            TallaVexApplication.getAppUtils().setParaHandling(false);
        }
    }
}
