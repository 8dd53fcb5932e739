/*
 * Supplies the service tests' fixtures through static calls. resetDatabase and deviceReady prepare
 * a fresh database and a device with a primary volume, free space and a validated network, and
 * callFrom makes later binder calls appear to come from a named process. trustSigner and
 * signedPackage create and trust packages signed with a key from the signing.p12 keystore beside
 * this class. await turns the service's asynchronous answers into blocking waits, while
 * storeVersion and register seed stored versions and a client app whose ClientProvider reports the
 * version last announced to it.
 */
package com.hihonor.dataupdate;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.tallavex.DeviceRoot;
import android.tallavex.TallaVexNative;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.dataupdate.db.MultiPackageDatabaseManager;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionDatabaseManager;
import com.hihonor.dataupdate.db.VersionDatabaseProvider;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import jdk.security.jarsigner.JarSigner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Test data for the resource update tests: a fresh version database per test and stored versions.
 */
public final class DataUpdateTestSupport {
    /**
     * Static helpers only; never instantiated.
     */
    private DataUpdateTestSupport() {
    }

    /**
     * Drops the database singletons so that each test opens its own database, and starts the
     * version provider anew on it, as a fresh process would: work of an earlier test still running
     * may have started this test's provider on the earlier database.
     */
    public static void resetDatabase() {
        // With the instance fields null, the next access builds new managers and so opens a new
        // database.
        ReflectionHelpers.setStaticField(VersionDatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MultiPackageDatabaseManager.class, "instance", null);
        // Registers a new provider under VersionDatabaseProvider.AUTHORITY, so queries reach one
        // created after the managers were cleared.
        Robolectric.setupContentProvider(VersionDatabaseProvider.class, VersionDatabaseProvider.AUTHORITY);
    }

    /**
     * The app's own client reaches a fresh DataUpdateService when it binds it, as Android would;
     * the client and list-screen singletons of earlier tests are dropped.
     */
    public static void bindServiceFresh() {
        // The client and state singletons are cleared so they are rebuilt on next use. The
        // service's binder is then registered for bindService with an intent naming
        // DataUpdateService, so a bind from the app receives it.
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DataUpdateClient.class, "instance", null);
        ReflectionHelpers.setStaticField(ResUpdateState.class, "INSTANCE", null);
        // The holder is a nested class loaded by its binary name with "$", and it gets a newly
        // constructed UiTaskManager rather than null.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(DataUpdateTestSupport.class.getClassLoader(),
                "com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager$SingletonHolder"), "instance",
                ReflectionHelpers.callConstructor(UiTaskManager.class));
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app,
                DataUpdateService.class), new ComponentName(app, DataUpdateService.class),
                service.onBind(null));
    }

    /**
     * The device as the download needs it: a primary volume on a file-encrypted device with room,
     * and a validated network.
     */
    public static void deviceReady() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String dir = Files.createTempDirectory("upd").toString();
        // File-based encryption is declared, and the unencrypted update directory is named through
        // a system property.
        SystemProperties.set("ro.crypto.type", "file");
        SystemProperties.set("vold.crypto_unencrypt_updatedir", dir);
        // Each path reports 100000 blocks in total, free and available, so both the update
        // directory and the data directory show room.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // The volume is mounted, primary, owned by user 0 and rooted at the same temporary
        // directory.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", new File(dir), "internal", UserHandle.of(0), "mounted")
                        .setIsPrimary(true).build());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Only the active network gets the validated capability.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** Binder calls and provider queries now come from the named process (pid 4242). */
    public static void callFrom(String processName) {
        // The same pid, 4242, goes into the running process list and the binder's calling pid, so
        // looking up the caller's pid finds processName. The list holds only this process,
        // replacing any set earlier.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, 4242, null);
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(manager).setProcesses(Collections.singletonList(info));
        // The calling pid stays set for later calls in the test until changed.
        ShadowBinder.setCallingPid(4242);
    }

    /** The device trusts the test key "trusted" (signing.p12) for packages. */
    public static void trustSigner() throws IOException, GeneralSecurityException {
        // Writes a zip at TallaVexNative.TRUSTED_CERTS under DeviceRoot with one entry,
        // trusted.x509.der, the DER encoding of the certificate for alias "trusted". Parent
        // directories are created first, and an existing file is overwritten.
        File certs = DeviceRoot.file(TallaVexNative.TRUSTED_CERTS);
        certs.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(certs))) {
            zip.putNextEntry(new ZipEntry("trusted.x509.der"));
            zip.write(key("trusted").getCertificate().getEncoded());
        }
    }

    /** A resource package: VERSION.mbn and package/{name} for each name and content, signed with the test key alias. */
    public static byte[] signedPackage(String alias, String versionNumber, String... namesAndContents)
            throws IOException, GeneralSecurityException {
        // namesAndContents alternate entry name and text, so its length must be even; an odd
        // length throws ArrayIndexOutOfBoundsException on the last name. For ("theme.xml", "theme
        // data") the zip holds VERSION.mbn with versionNumber and package/theme.xml with "theme
        // data", all UTF-8.
        File unsigned = File.createTempFile("res", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(unsigned))) {
            zip.putNextEntry(new ZipEntry("VERSION.mbn"));
            zip.write(versionNumber.getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry("package/" + namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // The JDK's JarSigner API signs the finished archive into memory, adding its signature
        // entries; the unsigned temp file is deleted afterwards.
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        try (ZipFile zip = new ZipFile(unsigned)) {
            new JarSigner.Builder(key(alias)).build().sign(zip, signed);
        }
        unsigned.delete();
        return signed.toByteArray();
    }

    /**
     * Loads the PKCS12 keystore signing.p12 from this class's package on the classpath and returns
     * the private-key entry for alias, which carries its certificate chain.
     */
    private static KeyStore.PrivateKeyEntry key(String alias) throws IOException, GeneralSecurityException {
        char[] password = "testpass".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = DataUpdateTestSupport.class.getResourceAsStream("signing.p12")) {
            store.load(in, password);
        }
        return (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(password));
    }

    /** Waits up to fifteen seconds for work the app hands to its thread pool, running the main looper as time passes. */
    public static void await(java.util.function.BooleanSupplier done) {
        // Polls done about every 20 ms, first letting the main looper run 20 ms of posted work so
        // callbacks dispatched to the main thread are delivered. On timeout or interrupt it
        // returns without failing, so callers must assert afterwards; an interrupt restores the
        // thread's flag before returning.
        long end = System.currentTimeMillis() + 15000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20L, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Stores one version found for a caller, as a search answer would. */
    public static NewVersionComponent storeVersion(String caller, int packageType, String versionId, int status) {
        // For versionId "v1" it stores local id "local-v1", item "item-v1" and version number
        // "2.0" for the given caller, package type and status.
        NewVersionComponent component = new NewVersionComponent();
        component.setCallProcessName(caller);
        component.setVersionPackageType(packageType);
        component.setVersionId(versionId);
        component.setLocalVersionId("local-" + versionId);
        component.setItemId("item-" + versionId);
        component.setVersionNumber("2.0");
        component.setStatus(status);
        VersionDao.insertOrUpdateComponents(Collections.singletonList(component));
        return component;
    }

    /**
     * A system app that registers one resource in its receiver's meta-data, as a client does: its
     * package as base package, and its DataUpdateProvider (resInfoUri) for the version it has
     * loaded.
     */
    public static void register(String packageName) {
        // Installs the package with the system flag, a DataUpdateReceiver whose meta-data gives
        // static registration, the base package and an install timeout of 1, and a
        // DataUpdateProvider whose resInfoUri points at authority packageName + ".dataupdate".
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.flags = ApplicationInfo.FLAG_SYSTEM;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        receiver.name = "com.hihonor.dataupdate.receiver.DataUpdateReceiver";
        receiver.applicationInfo = app;
        receiver.metaData = new Bundle();
        receiver.metaData.putString("resUpdateRegisterMode", "static");
        receiver.metaData.putString("basePackage", packageName);
        receiver.metaData.putInt("installTimeout", 1);
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = packageName;
        provider.name = "com.hihonor.dataupdate.provider.DataUpdateProvider";
        provider.authority = packageName + ".dataupdate";
        provider.applicationInfo = app;
        provider.metaData = new Bundle();
        provider.metaData.putString("resInfoUri", "content://" + provider.authority + "/");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(7);
        info.applicationInfo = app;
        info.receivers = new ActivityInfo[] {receiver};
        info.providers = new ProviderInfo[] {provider};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A ClientProvider is created for that ProviderInfo so the authority answers queries, and
        // a resolve entry makes the RES_UPDATED action resolve to the receiver.
        Robolectric.buildContentProvider(ClientProvider.class).create(provider);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = receiver;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("hihonor.android.tallavex.intent.action.RES_UPDATED"), resolveInfo);
    }

    /** A client's DataUpdateProvider: its resource at the version the last RES_UPDATED sent to it named. */
    public static final class ClientProvider extends ContentProvider {
        /**
         * The package comes from the authority: "com.example.resclient.dataupdate" becomes
         * "com.example.resclient". Every recorded broadcast is scanned in order, so the last
         * RES_UPDATED addressed to that package sets currentVersion, and with none it stays empty.
         * It always answers one row whose type is the package name and whose branch is "7".
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String packageName = uri.getAuthority().replace(".dataupdate", "");
            String loaded = "";
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (ResourceUpdateUtils.ACTION_RES_UPDATED.equals(sent.getAction()) && sent.getComponent() != null
                        && packageName.equals(sent.getComponent().getPackageName())) {
                    loaded = sent.getStringExtra("updateVersion");
                }
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"type", "branch", "presetDir", "currentVersion"});
            cursor.addRow(new Object[] {packageName, "7", "", loaded});
            return cursor;
        }

        /**
         * Only query answers; insert, delete and update change nothing and getType returns null.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
