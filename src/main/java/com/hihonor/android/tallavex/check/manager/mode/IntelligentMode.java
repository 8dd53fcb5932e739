/*
 * Intelligent check mode reuses NormalMode's request setup but skips its result processing: start
 * and finish only clear, notify and return this, never calling NormalMode's start or finish.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.model.checkinfo.DependCheckInfo;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.util.log.OucLog;

public class IntelligentMode extends NormalMode {

    @Override
    public BaseCheckMode finish() {
        clearExtraInfoCache();
        handleSixHourFlags();
        notifyFinish();
        return this;
    }

    @Override
    public void modifyDefaultCheckInfo(DependCheckInfo checkInfo) {
        super.modifyDefaultCheckInfo(checkInfo);
    }

    @Override
    public BaseCheckMode start() {
        // Unlike NormalMode, only partition cleanup and a forbidden upgrade clear the results
        // here; no other filter is applied.
        if (handleVabCleanup() || checkInfo.isUpgradeForbidden()) {
            // 分区清理或禁止升级时，清除结果
            OucLog.info(TAG, "filter remove all");
            resetAllResults();
        }
        notifyStart();
        return this;
    }

    @Override
    public CheckConstants.Mode getMode() {
        return CheckConstants.Mode.INTELLIGENT;
    }
}
