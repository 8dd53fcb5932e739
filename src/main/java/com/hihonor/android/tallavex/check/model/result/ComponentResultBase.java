package com.hihonor.android.tallavex.check.model.result;

import com.hihonor.android.tallavex.check.utils.CheckConstants;

/**
 * The part of a check result that one kind of component (COTA, ...) brings, and how it is kept.
 */
public abstract class ComponentResultBase {
    /**
     * Keeps (or clears) this part when a check in the given mode has finished.
     */
    public abstract void saveResult(boolean hasNewVersion, CheckConstants.Mode mode);
}
