/*
 * Maps the current action to the next one: DEFAULT goes to CHECK, check, download and verify
 * results go through the base-class status tests, and INSTALL or any unlisted action goes to OVER.
 */
package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;

import com.hihonor.android.tallavex.cloudrom.constant.Constant.ExtAction;

/**
 * LfApp的Mode实现
 *
 */
@Keep
public class LfAppMode extends ExtMode {
    @Override
    public ExtAction getNextAction(ExtAction currentAction) {
        switch (currentAction) {
            case DEFAULT:
                return ExtAction.CHECK;
            case CHECK:
                // Goes to DOWNLOAD only when the status is 11, otherwise OVER.
                return getActionForCheck();
            case DOWNLOAD:
                return getActionForDownload();
            case VERIFY:
                return getActionForVerify();
            case INSTALL:
                return ExtAction.OVER;
            default:
                return ExtAction.OVER;
        }
    }

    @Override
    public int getMode() {
        return 2;
    }
}
