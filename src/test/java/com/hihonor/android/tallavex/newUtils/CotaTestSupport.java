/*
 * Shared setup helpers for the COTA tests. setUpCota clears two singletons, switches COTA on
 * through a system property, marks the device provisioned, and registers the COTA download
 * provider under its authority. addComponent inserts one component row through that provider, so
 * it must be called after setUpCota.
 */
package com.hihonor.android.tallavex.newUtils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.provider.ApkSQLiteHelper;
import com.hihonor.android.tallavex.newUtils.download.provider.CotaUpdateProvider;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderContract;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;

/**
 * Shared setup of the COTA tests: COTA switched on, setup finished, the COTA table served, and a
 * way to store a found COTA component.
 */
public final class CotaTestSupport {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private CotaTestSupport() {
    }

    /**
     * The settings and app-table singletons keep the stores of the application they were first
     * made for; each test has its own application, so they are dropped first.
     */
    private static void resetSingletons() {
        try {
            // Both classes keep their singleton in a static field named "instance". Setting that
            // field to null makes the next getInstance build a new one for this test's
            // application.
            for (Class<?> type : new Class<?>[] {CotaSettings.class, ApkSQLiteHelper.class}) {
                Field field = type.getDeclaredField("instance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the tests here, instead of letting them run against
            // a stale store.
            throw new IllegalStateException(e);
        }
    }

    public static Context setUpCota() {
        resetSingletons();
        Context context = TallaVexApplication.getContext();
        // Turns COTA on through its system property for this test's runtime.
        ShadowSystemProperties.override("msc.config.cota", "true");
        // Marks device setup as finished, so code that waits for setup will go ahead.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        // Registers the provider under the "hwcota_download" authority, so resolver calls on the
        // task table reach it.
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
        // The expected sha256 digest is stored in the column named "md5".
        values.put("md5", sha256);
        values.put("byte_size", 0);
        values.put("state", state);
        // The insert returns the new row's uri, and its last path segment is parsed as the row id.
        return Long.parseLong(context.getContentResolver()
            .insert(DownloadProviderContract.TaskTable.contentUri, values).getLastPathSegment());
    }
}
