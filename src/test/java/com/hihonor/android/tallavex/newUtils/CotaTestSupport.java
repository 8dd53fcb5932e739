package com.hihonor.android.tallavex.newUtils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.download.provider.CotaUpdateProvider;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import ouc.update.UpdateServiceHelper;

/**
 * Shared setup of the COTA tests: COTA switched on, setup finished, the COTA table served, and a
 * way to store a found COTA component.
 */
public final class CotaTestSupport {
    private CotaTestSupport() {
    }

    public static Context setUpCota() {
        Context context = TallaVexApplication.getContext();
        UpdateServiceHelper.init(TallaVexApplication.getInstance(), false);
        ShadowSystemProperties.override("msc.config.cota", "true");
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        Robolectric.setupContentProvider(CotaUpdateProvider.class, "hwcota_download");
        return context;
    }

    /**
     * Stores a found COTA component in the given state and returns its row id.
     */
    public static long addComponent(Context context, String versionId, String url, String sha256, int state) {
        ContentValues values = new ContentValues();
        values.put("name", "cota");
        values.put("version", "1.0.1");
        values.put("version_id", versionId);
        values.put("download_url", url);
        values.put("md5", sha256);
        values.put("byte_size", 0);
        values.put("state", state);
        return Long.parseLong(context.getContentResolver()
            .insert(DownloadProviderContract.TaskTable.contentUri, values).getLastPathSegment());
    }
}
