/*
 * Checks that a temperature read through BatteryUtils.queryThermalInfo is at or below a configured
 * limit, as a link in a ConditionChecker chain. A limit of zero always fails.
 */
package com.hihonor.basemodule.checker;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.BatteryUtils;

import ouc.update.UpdateServiceHelper;

public class ThermalChecker extends ConditionChecker {
    private static final String TAG = "HnUpdateService";

    private int tempLimit;

    public ThermalChecker(int tempLimit) {
        this.tempLimit = tempLimit;
    }

    @Override
    protected boolean isSatisfied() {
        // Zero is treated as unset, so the check fails instead of comparing against 0.
        if (tempLimit == 0) {
            LogUtil.logWarn(TAG, "onCheck mTempLimit 0");
            return false;
        }
        // 当前温度
        int currentTemp = BatteryUtils.queryThermalInfo(UpdateServiceHelper.getApplication(), 22);
        LogUtil.logWarn(TAG, "onCheck currentTemp = " + currentTemp + ", mTempLimit = " + tempLimit);
        // The comparison is inclusive: with a limit of 40, a reading of 40 passes and 41 fails.
        return currentTemp <= tempLimit;
    }

    @Override
    public String getName() {
        return "Thermal";
    }
}
