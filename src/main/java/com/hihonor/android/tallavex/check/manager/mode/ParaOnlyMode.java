/*
 * Parameter-only check mode: start queries the para request directly and adds its reply to the
 * shared results before the base start. Requests carry the paramCheck package type and the shared
 * extra info, and finish only clears the extra info cache.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.model.result.CheckResult;
import com.hihonor.android.tallavex.check.model.result.ParaResult;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.para.result.ParaCheckRequest;

public class ParaOnlyMode extends BaseCheckMode {
    /**
     * The parameter packages come from the para server: its offer is kept as a status 19 result.
     */
    @Override
    public BaseCheckMode start() {
        ParaResult paraResult = ParaCheckRequest.request();
        // A null reply adds nothing, so the base start sees only the results that were already
        // there.
        if (paraResult != null) {
            results.add(new CheckResult(19, 0, paraResult));
        }
        return super.start();
    }

    @Override
    public BaseCheckMode finish() {
        clearExtraInfoCache();
        return super.finish();
    }

    @Override
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
        // The base defaults are applied first, so the package type and extra info set next win
        // over any base value for them.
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
