/*
 * Keeps a persisted recovery-action flag, stored as the string 1 or 0 under one key, plus an
 * in-memory flag for this process. isRecoveryActionOff is true only when the stored value is 0 and
 * setRecoveryActionOff has not been called in this process. UpdateStartupHandler reads the flag on
 * boot and switches it back on.
 */
package com.hihonor.tallavex.tv.manager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.util.UpdateConstants;

public class RecoveryManager {
    private static final String TAG = "HnUpdateService";
    private static final String RECOVERY_ACTION_KEY = "call_recovery_action";
    private static final String RECOVERY_ACTION_ON = "1";
    private static final String RECOVERY_ACTION_OFF = "0";
    /**
     * Set only by setRecoveryActionOff and never cleared, so afterwards isRecoveryActionOff
     * returns false for the rest of this process.
     */
    private boolean bootCompleteReceived = false;

    private RecoveryManager() {}

    private static class RecoveryManagerHolder {
        private final static RecoveryManager INSTANCE = new RecoveryManager();

        static RecoveryManager getInstance() {
            return INSTANCE;
        }
    }

    public static RecoveryManager getInstance() {
        return RecoveryManagerHolder.getInstance();
    }

    public boolean isRecoveryActionOff() {
        if (bootCompleteReceived) {
            LogUtil.logWarn(TAG, "Receive the boot completed broadcast before enter the recovery.");
            return false;
        }
        // Calling equals on the constant gives false for a null or any stored value other than 0.
        return RECOVERY_ACTION_OFF.equals(UpdateConstants.getString(TallaVexApplication.getInstance(), RECOVERY_ACTION_KEY));
    }

    public void setRecoveryActionOn() {
        UpdateConstants.saveString(TallaVexApplication.getInstance(), RECOVERY_ACTION_KEY, RECOVERY_ACTION_ON);
    }

    public void setRecoveryActionOff() {
        UpdateConstants.saveString(TallaVexApplication.getInstance(), RECOVERY_ACTION_KEY, RECOVERY_ACTION_OFF);
        bootCompleteReceived = true;
    }
}
