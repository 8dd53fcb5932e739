/*
 * Stores in preferences, under one key per item id, the version number whose install failed. An
 * empty string stands for no failed version.
 */
package com.hihonor.searchmodule.resource;

import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.utils.PreferenceUtils;

/**
 * Keeps, per item, the searched version whose install failed, until a later install of the item
 * succeeds.
 */
public final class SearchResourceManager {
    private static final String KEY_PREFIX = "search_failed_version_";

    private SearchResourceManager() {
    }

    /**
     * The item installed: its failed version, if any, is forgotten.
     */
    public static void onParaInstallSuccess(BlAdditionalInfo info, String itemId) {
        // The info argument is not read; the stored value is always overwritten with the empty
        // string.
        PreferenceUtils.putString(KEY_PREFIX + itemId, "");
    }

    /**
     * The item's searched version failed to install and is remembered for it.
     */
    public static void onParaInstallFailed(BlAdditionalInfo info, String itemId) {
        // A null info or version number is stored as the empty string, which is the same value a
        // success stores.
        String version = info == null ? null : info.getVersionNumber();
        PreferenceUtils.putString(KEY_PREFIX + itemId, version == null ? "" : version);
    }
}
