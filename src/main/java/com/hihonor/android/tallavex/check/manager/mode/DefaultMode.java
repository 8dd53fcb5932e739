/*
 * Default check mode: start drops all results when the partition cleanup check reports true,
 * finish adds nothing to the base behaviour, and every call asks for type 7 next.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.utils.CheckConstants;

public class DefaultMode extends BaseCheckMode {
    @Override
    public BaseCheckMode finish() {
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
        return CheckConstants.Mode.DEFAULT;
    }

    @Override
    public int getNextType(int lastType) {
        return 7;
    }
}
