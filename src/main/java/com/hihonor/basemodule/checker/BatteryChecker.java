/*
 * Decides whether the battery level is high enough to go on, as one link of a ConditionChecker
 * chain. It uses one threshold while the device is charging and another when it is not.
 * isSatisfied fails at once if either threshold is zero. Otherwise it initialises BatteryUtils,
 * reads the level from UpdateServiceHelper's update state and compares it with the threshold that
 * matches the charging state.
 */
package com.hihonor.basemodule.checker;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.BatteryUtils;

import ouc.update.UpdateServiceHelper;

public class BatteryChecker extends ConditionChecker {
    private static final String TAG = "HnUpdateService";

    /**
     * Minimum battery level required when the device is not charging; zero makes every check fail.
     */
    private int batteryLimit;
    /**
     * Minimum battery level required while charging; zero also makes every check fail, even when
     * the device is not charging.
     */
    private int chargeBatteryLimitForCharge;

    public BatteryChecker(int batteryLimit, int batteryLimitForCharge) {
        this.batteryLimit = batteryLimit;
        this.chargeBatteryLimitForCharge = batteryLimitForCharge;
    }

    @Override
    protected boolean isSatisfied() {
        if (batteryLimit == 0 || chargeBatteryLimitForCharge == 0) {
            LogUtil.logWarn(TAG, "onCheck mBatteryLimit 0 or mBatteryLimitForCharge 0");
            return false;
        }
        // BatteryUtils is initialised before the level is read and before the charging state is
        // queried.
        BatteryUtils.initBatteryForFirstTime();
        // 当前电量
        int batteryPercent = UpdateServiceHelper.getUpdateState().getBatteryLevel();
        // 是否在充电
        if (BatteryUtils.isDeviceInCharge()) {
            LogUtil.logInfo(TAG, "onCheck: Charge and batteryLevel = " + batteryPercent);
            // The comparison is inclusive: with a charging limit of 30, a level of 30 passes and
            // 29 fails.
            return batteryPercent >= chargeBatteryLimitForCharge;
        } else {
            LogUtil.logInfo(TAG, "onCheck: Non charge and batteryLevel = " + batteryPercent);
            return batteryPercent >= batteryLimit;
        }
    }

    @Override
    public String getName() {
        return "Battery";
    }
}
