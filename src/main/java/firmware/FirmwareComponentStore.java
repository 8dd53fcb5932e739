/*
 * Implements the app-cache contract over the firmware provider table, a few saved strings and the
 * firmware download folder. saveComponents writes one row per component in state 0. It also saves,
 * per package type, the comma-joined version ids, plus the version to show. clearComponents undoes
 * this, after first copying the changelog of a version that is now installed. The remaining
 * methods reset row states or delete downloaded files, and the clear methods differ only in how
 * much they remove.
 */
package firmware;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cache.AppCacheManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.romsurvey.check.RomSurveyAutoChecker;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CursorUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.mvp.model.currentversion.ChangelogModel;
import com.hihonor.tallavex.tv.util.UpdateConstants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The firmware table and the firmware download folder as the store of the version found, with
 * what the TV screens read of it (its version and the version ids of each package type).
 */
public class FirmwareComponentStore implements AppCacheManager {
    /**
     * Folder under the app's files directory that clearAppCache empties.
     */
    private static final String DOWNLOAD_DIR = "firmware";

    @Override
    public void saveComponents(List<XmlManager.NewVersionInfoXml.Component> components, Context context) {
        List<ContentValues> rows = new ArrayList<>();
        // A TreeMap keeps package types in ascending order, so the id lists are saved type by
        // type.
        Map<Integer, List<String>> versionIds = new TreeMap<>();
        // The version to show defaults to the first component's. An empty list leaves it null,
        // inserts no rows and saves null.
        String version = components.isEmpty() ? null : components.get(0).getVersion();
        for (XmlManager.NewVersionInfoXml.Component component : components) {
            ContentValues row = new ContentValues();
            row.put("fw_version_id", component.getVersionId());
            row.put("fw_version", component.getVersion());
            row.put("fw_name", component.getName());
            row.put("fw_url", component.getUrl());
            row.put("fw_spath", component.getPackageName());
            row.put("fw_download_url", component.getDownloadUrl());
            row.put("fw_md5", component.getMd5());
            row.put("fw_byte_size", component.getByteSize());
            row.put("fw_size", String.valueOf(component.getByteSize()));
            row.put("fw_package_type", component.getPackageType());
            row.put("fw_state", 0);
            rows.add(row);
            // Ids of one type keep component order; for example, types 1, 2, 2 with ids a, b, c
            // save "a" for type 1 and "b,c" for type 2.
            versionIds.computeIfAbsent(component.getPackageType(), type -> new ArrayList<>())
                    .add(component.getVersionId());
            // A type-2 component overrides the version to show and becomes the base version id; if
            // there are several, the last one wins.
            if (component.getPackageType() == 2) {
                version = component.getVersion();
                TallaVexApplication.getAppConfig().getVersionConfig().setBaseVersionId(component.getVersionId());
            }
        }
        context.getContentResolver().bulkInsert(DownloadContract.FirmwareColumns.CONTENT_URI,
                rows.toArray(new ContentValues[0]));
        for (Map.Entry<Integer, List<String>> ids : versionIds.entrySet()) {
            UpdateConstants.saveString(context, ids.getKey() + UpdateConstants.VERSION_IDS_SUFFIX,
                    String.join(",", ids.getValue()));
        }
        UpdateConstants.saveString(context, UpdateConstants.NEW_VERSION_INFO_KEY, version);
    }

    @Override
    public void clearComponents(Context context) {
        // Must run before the delete below, because it reads the rows that the delete removes.
        keepInstalledChangelog(context);
        context.getContentResolver().delete(DownloadContract.FirmwareColumns.CONTENT_URI, null, null);
        // Clears the id lists of types VERSION_TYPE_1 through VERSION_TYPE_4 by saving null for
        // each.
        for (int type = UpdateConstants.VERSION_TYPE_1; type <= UpdateConstants.VERSION_TYPE_4; type++) {
            UpdateConstants.saveString(context, type + UpdateConstants.VERSION_IDS_SUFFIX, null);
        }
        UpdateConstants.saveString(context, UpdateConstants.NEW_VERSION_INFO_KEY, null);
    }

    /**
     * A stored version the device now runs was installed: the changelog the check fetched for it
     * ({versionId}.xml) becomes the current version's changelog, and the survey of the update is
     * fetched.
     */
    private static void keepInstalledChangelog(Context context) {
        String current = TallaVexApplication.getSettings().getFirmwareVersion();
        // Rows are read in _id order, so the earliest inserted matching row supplies the
        // changelog.
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_version_id", "fw_version"}, null, null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                File changelog = context.getFileStreamPath(cursor.getString(0) + ".xml");
                // A row counts only if its version compares equal to the running firmware and its
                // {versionId}.xml exists among the app's private files.
                if (CommonUtils.compareVersion(cursor.getString(1), current) == 0 && changelog.isFile()) {
                    // REPLACE_EXISTING overwrites the current changelog; without it, an existing
                    // target would make Files.copy throw.
                    Files.copy(changelog.toPath(), context.getFileStreamPath(
                            ChangelogModel.FIRMWARE_CHANGELOG_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    RomSurveyAutoChecker.start(context);
                    // Stops at the first match, so the survey is started at most once per clear.
                    return;
                }
            }
        } catch (IOException e) {
            // A failed copy is only logged and the survey is not started; clearComponents still
            // goes on to delete the rows.
            OucLog.error("FirmwareComponentStore", "keepInstalledChangelog " + e.getMessage());
        }
    }

    @Override
    public String getVersionIds(Context context) {
        List<String> ids = new ArrayList<>();
        // Ids come back in insert order and are joined with commas; no rows gives "".
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_version_id"}, null, null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return String.join(",", ids);
    }

    @Override
    public void clearAppCache(Context context) {
        CursorUtils.deleteFiles(new File(context.getFilesDir(), DOWNLOAD_DIR).getPath(), false, null);
    }

    @Override
    public void refreshAppCache(Context context) {
        // Rows are kept but reset to state 0 and progress 0 with no store path, so every row reads
        // as never downloaded.
        ContentValues values = new ContentValues();
        values.put("fw_state", 0);
        values.put("fw_update_progress", 0);
        values.putNull("fw_storePath");
        context.getContentResolver().update(DownloadContract.FirmwareColumns.CONTENT_URI, values, null, null);
    }

    @Override
    public void clearInstallCache(Context context) {
        // Removes downloaded files only; rows and saved strings stay.
        clearAppCache(context);
    }

    @Override
    public void clearUpgradeCache(Context context) {
        // Files go first, then rows and saved strings; clearComponents still copies the installed
        // changelog before its delete.
        clearAppCache(context);
        clearComponents(context);
    }
}
