/*
 * Reads and marks hot-install packages in the firmware table of the download provider.
 * startAutoInstallTask collects stored packages whose files exist, in _id order, into two parallel
 * lists. updateDbStatus then sets fw_state to STATE_INSTALLING by package type, and the isAuto
 * query excludes that state, so a later automatic run skips those packages.
 */
package com.hihonor.android.tallavex.hotinstall;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.hihonor.android.tallavex.provider.DownloadContract;

import java.io.File;
import java.util.List;

/**
 * The hot install's tasks: the downloaded packages to install and their types, and their state
 * in the firmware table once the install starts.
 */
public final class HotInstallFlags {
    /**
     * fw_state of a package the install has taken.
     */
    public static final int STATE_INSTALLING = 7;

    private HotInstallFlags() {
    }

    /**
     * Fills paths and types with the downloaded packages (on disk) and their package types; with
     * isAuto only packages not taken by an install yet.
     */
    public static void startAutoInstallTask(Context context, List<String> paths, List<Integer> types, boolean isAuto) {
        // Example: isAuto true gives "fw_storePath IS NOT NULL AND fw_state<>?" with the argument
        // "7"; isAuto false selects every stored row, whatever its state.
        String selection = "fw_storePath IS NOT NULL" + (isAuto ? " AND fw_state<>?" : "");
        String[] args = isAuto ? new String[] {String.valueOf(STATE_INSTALLING)} : null;
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_storePath", "fw_package_type"}, selection, args, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                // Rows whose path is not a regular file are skipped for both lists, so paths and
                // types stay index-aligned.
                if (new File(cursor.getString(0)).isFile()) {
                    paths.add(cursor.getString(0));
                    types.add(cursor.getInt(1));
                }
            }
        }
    }

    /**
     * The packages of these types are now being installed.
     */
    public static void updateDbStatus(Context context, List<Integer> types) {
        ContentValues values = new ContentValues();
        values.put("fw_state", STATE_INSTALLING);
        // Each type is one update over every row of that package type; an empty list updates
        // nothing, and a repeated type repeats the same write.
        for (Integer type : types) {
            context.getContentResolver().update(DownloadContract.FirmwareColumns.CONTENT_URI, values,
                    "fw_package_type=?", new String[] {String.valueOf(type)});
        }
    }
}
