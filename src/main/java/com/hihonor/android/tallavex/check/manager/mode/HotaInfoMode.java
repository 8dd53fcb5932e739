/*
 * HOTA info check mode: requests carry the recovery package type and the shared extra info, and
 * results are cleared only during partition cleanup. finish clears the extra info cache and
 * handles the six-hour flags before the base finish.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;

public class HotaInfoMode extends BaseCheckMode {
    @Override
    public BaseCheckMode finish() {
        clearExtraInfoCache();
        handleSixHourFlags();
        return super.finish();
    }

    @Override
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
        // 设置包类型为recovery
        checkInfo.setHotaPackageType("recovery");
        checkInfo.setExtraInfo(UpgradeCheckUtils.getOrCreateExtraInfo());
    }

    @Override
    public BaseCheckMode start() {
        if (handleVabCleanup()) {
            resetAllResults();
        }
        return super.start();
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.HOTA_INFO;
    }

    @Override
    public int getNextType(int lastType) {
        // The first request (lastType -1) asks for type 17; later requests ask for 7.
        if (lastType != -1) {
            return 7;
        }
        return 17;
    }
}
