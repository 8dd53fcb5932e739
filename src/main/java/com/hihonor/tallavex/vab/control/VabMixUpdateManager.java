/*
 * One shared instance answers a single question by asking VabUpdateUtils, with no state of its
 * own.
 */
package com.hihonor.tallavex.vab.control;

import com.hihonor.tallavex.vab.util.VabUpdateUtils;

/**
 * Tells other update kinds whether an A/B install holds the update engine.
 */
public final class VabMixUpdateManager {
    private static final VabMixUpdateManager INSTANCE = new VabMixUpdateManager();

    private VabMixUpdateManager() {
    }

    public static VabMixUpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * An A/B install is running, so the engine must not be used for anything else.
     */
    public boolean isBusy() {
        // The answer is read anew on each call; nothing is cached.
        return VabUpdateUtils.isUpdating();
    }
}
