/*
 * Log-only check mode: every start drops all earlier results unconditionally, and requests carry
 * the logOnly package type, the log-only URL flag and the shared extra info. finish only clears
 * the extra info cache before the base finish.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;

public class LogOnlyMode extends BaseCheckMode {
    @Override
    public BaseCheckMode finish() {
        clearExtraInfoCache();
        return super.finish();
    }

    @Override
    public void modifyDefaultCheckInfo(@NonNull DependCheckInfo checkInfo) {
        checkInfo.setHotaPackageType("logOnly");
        checkInfo.setLogOnlyUrlFlag(true);
        checkInfo.setExtraInfo(UpgradeCheckUtils.getOrCreateExtraInfo());
    }

    @Override
    public BaseCheckMode start() {
        resetAllResults();
        return super.start();
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.LOG_ONLY;
    }

    @Override
    public int getNextType(int lastType) {
        // The first request (lastType -1) asks for type 17, the same as HotaInfoMode; later
        // requests ask for 7.
        if (lastType != -1) {
            return 7;
        }
        return 17;
    }
}
