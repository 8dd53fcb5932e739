/*
 * Lite variant of NormalMode that keeps NormalMode's start and type order; finish runs the full
 * NormalMode finish only when an install is pending.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.log.OucLog;

public class LiteNormalMode extends NormalMode {

    @Override
    public BaseCheckMode start() {
        return super.start();
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.LITE_NORMAL;
    }

    @Override
    public int getNextType(int lastType) {
        return super.getNextType(lastType);
    }

    @Override
    public BaseCheckMode finish() {
        analyzeResults();
        // With a pending install the COTA download info is cleared before NormalMode's finish;
        // otherwise every result is reset and finish is notified, skipping all of NormalMode's
        // storage steps.
        if (hasInstallPending) {
            CotaManager.getInstance().clearCotaDownloadInfo(context, true);
            return super.finish();
        }
        OucLog.info(TAG, "LiteNormalMode setAllNoVersion.");
        resetAllResults();
        notifyFinish();
        return this;
    }
}
