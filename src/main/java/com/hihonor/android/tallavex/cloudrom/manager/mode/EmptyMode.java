/*
 * Mode 3, whose step order ends at once: every action, DEFAULT included, maps to OVER.
 */
package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;

import com.hihonor.android.tallavex.cloudrom.constant.Constant.ExtAction;

/**
 * 暂无的Ext的空Mode
 *
 */
@Keep
public class EmptyMode extends ExtMode {
    @Override
    public ExtAction getNextAction(ExtAction currentAction) {
        return ExtAction.OVER;
    }

    @Override
    public int getMode() {
        return 3;
    }
}
