package firmware;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cache.AppCacheManager;

import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.CursorUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The firmware table and the firmware download folder as the store of the version found.
 */
public class FirmwareComponentStore implements AppCacheManager {
    private static final String DOWNLOAD_DIR = "firmware";

    @Override
    public void saveComponents(List<XmlManager.NewVersionInfoXml.Component> components, Context context) {
        List<ContentValues> rows = new ArrayList<>();
        for (XmlManager.NewVersionInfoXml.Component component : components) {
            ContentValues row = new ContentValues();
            row.put("fw_version_id", component.getVersionId());
            row.put("fw_version", component.getVersion());
            row.put("fw_url", component.getUrl());
            row.put("fw_package_type", component.getPackageType());
            row.put("fw_state", 0);
            rows.add(row);
        }
        context.getContentResolver().bulkInsert(DownloadContract.FirmwareColumns.CONTENT_URI,
                rows.toArray(new ContentValues[0]));
    }

    @Override
    public void clearComponents(Context context) {
        context.getContentResolver().delete(DownloadContract.FirmwareColumns.CONTENT_URI, null, null);
    }

    @Override
    public String getVersionIds(Context context) {
        List<String> ids = new ArrayList<>();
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
        ContentValues values = new ContentValues();
        values.put("fw_state", 0);
        values.put("fw_update_progress", 0);
        values.putNull("fw_storePath");
        context.getContentResolver().update(DownloadContract.FirmwareColumns.CONTENT_URI, values, null, null);
    }

    @Override
    public void clearInstallCache(Context context) {
        clearAppCache(context);
    }

    @Override
    public void clearUpgradeCache(Context context) {
        clearAppCache(context);
        clearComponents(context);
    }
}
