/*
 * Reads battery and thermal state for update decisions. Battery level and charging state come from
 * the sticky BATTERY_CHANGED broadcast, which registerReceiver returns when given a null receiver,
 * so no listener is ever left registered. The level is turned into a percentage and stored in the
 * shared update state reached through UpdateServiceHelper, and isBatteryLevelAtLeast refreshes
 * that state before it reads it. Thermal queries go to the PowerKit singleton.
 */
package com.hihonor.basemodule.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.hihonor.android.pgmng.plug.PowerKit;
import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;

public class BatteryUtils {
    public static final int DEFAULT_THRESHOLD = 22;

    public static final int ERROR_GENERIC = -1;

    public static final int ERROR_NOT_AVAILABLE = -2;

    public static final int STATUS_CHARGING = 3;

    public static final int STATUS_OK = 1;

    /**
     * Returns whatever PowerKit reports for the given type, or -1 when the singleton is missing or
     * the remote call throws.
     */
    public static int queryThermalInfo(Context context, int type) {
        PowerKit powerKit = PowerKit.getInstance();
        if (powerKit == null) {
            LogUtil.logInfo("HnUpdateService", "powerKit is null");
            return -1;
        }
        try {
            return powerKit.getThermalInfo(context, type);
        } catch (RemoteException e) {
            LogUtil.logError("HnUpdateService", "powerKit RemoteException error");
            return -1;
        }
    }

    /**
     * Normalises the raw level to a percentage with integer division, for example level 45 and
     * scale 50 give 45 * 100 / 50 = 90, and writes it to the shared update state.
     */
    private static void updateBatteryLevel(Intent intent) {
        int level = IntentExtras.getSafeIntExtra(intent, "level", 0);
        int scale = IntentExtras.getSafeIntExtra(intent, "scale", 100);
        // A missing or corrupt scale would divide by zero, so any value that is not positive falls
        // back to 100 and the raw level is then taken as a percentage.
        if (scale <= 0) {
            scale = 100;
        }
        UpdateServiceHelper.getUpdateState().setBatteryLevel((level * 100) / scale);
        LogUtil.logDebug("RES_OUC", "received battery change, new battery level is:" + UpdateServiceHelper.getUpdateState().getBatteryLevel() + "%");
    }

    /**
     * When no sticky intent is available, the cached level is left as it was and nothing is logged
     * at info level.
     */
    public static void initBatteryForFirstTime() {
        LogUtil.logDebug("RES_OUC", "initBatteryForFirstTime");
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        Intent batteryIntent = UpdateServiceHelper.getApplication().registerReceiver(null, intentFilter, 2);
        if (batteryIntent != null) {
            updateBatteryLevel(batteryIntent);
            LogUtil.logInfo("RES_OUC", "initBatteryForFirstTime battery level = " + UpdateServiceHelper.getUpdateState().getBatteryLevel());
        }
    }

    /**
     * Refreshes the level first so the comparison does not use a stale cached value. If the
     * refresh gets no intent, the last stored level is used.
     */
    public static boolean isBatteryLevelAtLeast(int threshold) {
        initBatteryForFirstTime();
        int batteryLevel = UpdateServiceHelper.getUpdateState().getBatteryLevel();
        LogUtil.logInfo("RES_OUC", "battery level is:" + batteryLevel + "%");
        // The threshold is inclusive, so a level of 22 passes a threshold of 22.
        return batteryLevel >= threshold;
    }

    public static boolean isDeviceInCharge() {
        LogUtil.logDebug("RES_OUC", "Regist a broadcastReceiver ");
        boolean charging = false;
        // A null sticky intent leaves charging false, so an unknown state is reported as not
        // charging.
        Intent batteryIntent = UpdateServiceHelper.getApplication().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), 2);
        if (batteryIntent == null) {
            LogUtil.logDebug("RES_OUC", "Regist a broadcastReceiver, batteryIntent is null");
        } else {
            // These defaults make missing extras count as not charging.
            int status = IntentExtras.getSafeIntExtra(batteryIntent, "status", 1);
            int plugged = IntentExtras.getSafeIntExtra(batteryIntent, "plugged", 0);
            LogUtil.logDebug("RES_OUC", "Regist a broadcastReceiver, status is " + status + ";plugged is " + plugged);
            // status 2: charging
            if (status == 2) {
                charging = true;
            }
            // status 5: full, counts as charging only while plugged in
            if (status == 5 && plugged != 0) {
                charging = true;
            }
        }
        LogUtil.logDebug("RES_OUC", "isDeviceInCharge value is " + charging);
        return charging;
    }
}
