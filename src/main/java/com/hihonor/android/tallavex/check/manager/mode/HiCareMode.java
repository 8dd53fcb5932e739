/*
 * HiCare check mode: it presets the request's sub group, version group and extra info. start
 * clears the results on partition cleanup or a forbidden upgrade. finish drops the extra info
 * cache and handles the six-hour flags before the base finish.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;

public class HiCareMode extends BaseCheckMode {

    @Override
    public BaseCheckMode finish() {
        clearExtraInfoCache();
        handleSixHourFlags();
        return super.finish();
    }

    @Override
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
        checkInfo.setSubGroup("PHASE03");
        checkInfo.setVerGroup("SERVICE");
        checkInfo.setExtraInfo(UpgradeCheckUtils.getOrCreateExtraInfo());
    }

    @Override
    public BaseCheckMode start() {
        if (handleVabCleanup() || checkInfo.isUpgradeForbidden()) {
            // 分区清理或禁止升级时，清除结果
            resetAllResults();
        }

        return super.start();
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.HICARE;
    }

    @Override
    public int getNextType(int lastType) {
        // The first request (lastType -1) asks for type 4; every following request asks for 7.
        if (lastType != -1) {
            return 7;
        }
        return 4;
    }
}
