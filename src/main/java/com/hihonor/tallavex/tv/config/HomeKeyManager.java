/*
 * Singleton that disables or enables the home key through two stores together: a saved boolean
 * preference and the secure setting user_setup_complete, written as 0 to disable and 1 to enable.
 * The preference alone decides the current state, so disableHomeKey and enableHomeKey write only
 * when the state actually changes and repeated calls do nothing. isUserSetupIncomplete reads the
 * secure setting directly and treats a missing value as complete.
 */
package com.hihonor.tallavex.tv.config;

import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.util.UpdateConstants;

/**
 * Home key manager.
 */
public class HomeKeyManager {
    /**
     * Preference key whose true value means the home key is currently disabled by this class.
     */
    private static final String HOME_KEY_ACTION_KEY = "user.disable.home.key.action";

    private static final String USER_SETUP_COMPLETE_KEY = "user_setup_complete";

    private static final int ENABLED_VALUE = 1;

    private static final int DISABLED_VALUE = 0;

    private HomeKeyManager() {
    }

    public static HomeKeyManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Saves only the preference; callers pair it with the secure setting write.
     */
    private void setHomeKeyStatus(boolean flag) {
        LogUtil.logInfo("HnUpdateService", "Set the home key status %b" + flag);
        UpdateConstants.saveBoolean(TallaVexApplication.getInstance(), HOME_KEY_ACTION_KEY, flag);
    }

    /**
     * Disable the home key.
     */
    public void disableHomeKey() {
        LogUtil.logInfo("HnUpdateService", "disable home key");
        // Checked against the preference, not the secure setting, so a secure value changed
        // elsewhere is not corrected here.
        if (!isHomeKeyDisabled()) {
            setHomeKeyStatus(true);
            // Writing 0 marks setup as incomplete, which isUserSetupIncomplete then reports as
            // true.
            Settings.Secure.putInt(TallaVexApplication.getInstance().getContentResolver(), USER_SETUP_COMPLETE_KEY,
                    DISABLED_VALUE);
        }
    }

    /**
     * Enable the home key.
     */
    public void enableHomeKey() {
        LogUtil.logInfo("HnUpdateService", "enable home key");
        if (isHomeKeyDisabled()) {
            setHomeKeyStatus(false);
            Settings.Secure.putInt(TallaVexApplication.getInstance().getContentResolver(), USER_SETUP_COMPLETE_KEY,
                    ENABLED_VALUE);
        }
    }

    public boolean isHomeKeyDisabled() {
        // Reads the saved preference, which stays false until disableHomeKey is called.
        boolean disabled = UpdateConstants.getBoolean(TallaVexApplication.getInstance(), HOME_KEY_ACTION_KEY);
        LogUtil.logInfo("HnUpdateService", "The home key status " + disabled);

        return disabled;
    }

    /**
     * Returns true when the user setup complete flag is 0.
     */
    public boolean isUserSetupIncomplete() {
        // Defaults to 1 when the setting is absent, so a missing value counts as setup complete.
        int value =
                Settings.Secure.getInt(TallaVexApplication.getInstance().getContentResolver(), USER_SETUP_COMPLETE_KEY,
                        ENABLED_VALUE);
        LogUtil.logInfo("HnUpdateService", "The user setup complete flag value : %d" + value);

        // SETUP_COMPLETE_FLAG: 0 - not setup complete. 1 - setup complete.
        if (value == DISABLED_VALUE) {
            return true;
        }
        return false;
    }

    private static class InstanceHolder {
        private static final HomeKeyManager INSTANCE = new HomeKeyManager();

        static HomeKeyManager getInstance() {
            return INSTANCE;
        }
    }
}
