/*
 * Reads the firmware table through the content resolver, and the notice switch through config. The
 * rule key is rebuilt from the table's current rows on every call. handleNotifyState cancels the
 * install notification through CotaManager when notices are off.
 */
package com.hihonor.android.tallavex.notify.utils;

import android.database.Cursor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.provider.DownloadContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The notify rules of the version found: which version list they belong to, and whether the
 * user gets update notices at all.
 */
public final class NotifyRuleHelper {
    /**
     * ConfigStore key of the update-notice switch.
     */
    public static final String KEY_NOTIFY_ENABLED = "update_notify_enabled";

    private NotifyRuleHelper() {
    }

    /**
     * The version ids of the found version's packages, comma-separated: the rules and tips saved
     * for one version are kept under this key.
     */
    public static String getNotifyRuleKey() {
        List<String> ids = new ArrayList<>();
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.FirmwareColumns.CONTENT_URI, new String[] {"fw_version_id"}, null, null, "_id")) {
            // The null check sits in the loop because query may return null. A null cursor or no
            // rows yields a key with no ids, and try-with-resources skips closing a null cursor.
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return String.join(",", ids);
    }

    public static boolean isNotifyEnabled() {
        // Defaults to on when the switch was never stored.
        return TallaVexApplication.getConfig().getBoolean(KEY_NOTIFY_ENABLED, true);
    }

    /**
     * The notice switch changed: with notices off, the shown install notice is taken away.
     */
    public static void handleNotifyState() {
        if (!isNotifyEnabled()) {
            com.hihonor.android.tallavex.newUtils.CotaManager.cancelInstallNotification();
        }
    }
}
