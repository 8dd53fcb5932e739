/*
 * Enterprise-id check mode: start clears all results while partition cleanup is active, and finish
 * stamps this mode as the result mode before running the base finish.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.utils.CheckConstants;

public class EnterpriseIdMode extends BaseCheckMode {

    @Override
    public BaseCheckMode finish() {
        setResultMode(getMode());
        return super.finish();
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
        return CheckConstants.Mode.ENTERPRISEID;
    }

    @Override
    public int getNextType(int lastType) {
        // A lastType of -1 marks the first request, which asks for type 15; any later request asks
        // for 7.
        if (lastType != -1) {
            return 7;
        }
        return 15;
    }


}
