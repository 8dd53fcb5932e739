/*
 * Maps each CheckConstants.Mode to the BaseCheckMode subclass that runs it, building a new object
 * on every call, so no mode state is shared between checks.
 */
package com.hihonor.android.tallavex.check.manager.mode;

import com.hihonor.android.tallavex.check.utils.CheckConstants;

/**
 * Makes the check mode of a mode name.
 */
public final class CheckModeFactory {
    private CheckModeFactory() {
    }

    public static BaseCheckMode create(CheckConstants.Mode mode) {
        switch (mode) {
            // NORMAL and DISTRIBUTE both build a NormalMode; nothing here records which of the two
            // was asked for.
            case NORMAL:
            case DISTRIBUTE:
                return new NormalMode();
            case LITE_NORMAL:
                return new LiteNormalMode();
            case INTELLIGENT:
                return new IntelligentMode();
            case PARA_ONLY:
                return new ParaOnlyMode();
            case HICARE:
                return new HiCareMode();
            case HOTA_INFO:
                return new HotaInfoMode();
            case LOG_ONLY:
                return new LogOnlyMode();
            case ENTERPRISEID:
                return new EnterpriseIdMode();
            case DEFAULT:
            // Any constant without a case of its own falls back to DefaultMode.
            default:
                return new DefaultMode();
        }
    }
}
