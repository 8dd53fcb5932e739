package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;

/**
 * Check mode for a parameter-only check; the base values are applied first, then the package type
 * is overridden.
 */
public class ParaOnlyMode extends BaseCheckMode {
    @Override
    public BaseCheckMode finish() {
        clearExtraInfoCache();
        return super.finish();
    }

    @Override
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
        super.modifyDefaultCheckInfo(checkInfo);
        checkInfo.setHotaPackageType("paramCheck");
        checkInfo.setExtraInfo(UpgradeCheckUtils.getOrCreateExtraInfo());
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.PARA_ONLY;
    }

    @Override
    public int getNextType(int lastType) {
        if (lastType != -1) {
            return 7;
        }
        return 19;
    }

}
