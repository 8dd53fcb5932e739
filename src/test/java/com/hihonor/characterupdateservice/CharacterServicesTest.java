/*
 * Tests DorreNoService and PmsDorreNoService as bound services. DorreNoService is created, must
 * start its keep-alive service, and returns a different binder for each of its two actions; an
 * automatic search is then run through the remote binder. PmsDorreNoService is bound as the
 * package installer binds it and asked for dependencies twice: once for a package that is not
 * installed, and once for a required update served by a local update server. Asynchronous answers
 * are caught in one-element arrays and polled with await. The last test checks that cleaning one
 * package's folders spares a folder whose name merely begins with that package name.
 */
package com.hihonor.characterupdateservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.provider.Settings;

import com.hihonor.pluginupdateservice.PluginUpdaterTest;
import com.hihonor.pluginupdateservice.ShadowInstallSession;

import com.hihonor.android.content.pm.DependencyInfo;
import com.hihonor.android.content.pm.DependencyInfoQuery;
import com.hihonor.android.content.pm.DependencyInstallerService;
import com.hihonor.characterupdateservice.service.CharacterKeepAliveService;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import com.hihonor.dorreno.CharacterRemote;
import com.hihonor.dorreno.DorreNoFunction;
import com.hihonor.dorreno.callback.SearchCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.LocalUpdateServer;
import server.PluginRoutes;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * DorreNoService bound by its two actions, and PmsDorreNoService as the package installer calls
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class CharacterServicesTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Polls for up to 15 s, idling the main looper between checks. It returns silently on timeout,
     * so the assertion that follows reports the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000L;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20L);
        }
    }

    @Test
    public void bindsKitAndAutoUpdateByActionAndKeepsAlive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DorreNoService service = Robolectric.buildService(DorreNoService.class).create().get();
        // Creating the service must start CharacterKeepAliveService, the first service recorded as
        // started.
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(CharacterKeepAliveService.class.getName(), keepAlive.getComponent().getClassName());

        // An action other than the two known ones gets no binder.
        assertNull(service.onBind(new Intent("other")));
        IBinder kit = service.onBind(new Intent("com.hihonor.dorreno.intent.action.CHARACTER_KIT_UPDATE"));
        assertEquals(0, DorreNoFunction.DorreNoFunctionStub.asInterface(kit).getUpdateStatus());

        // With no dependency recorded, the automatic search ends at once with -2.
        CharacterRemote remote = CharacterRemote.Stub.asInterface(
                service.onBind(new Intent("com.hihonor.dorreno.intent.action.CHARACTER_AUTO_UPDATE")));
        assertNotNull(remote);
        // Integer.MIN_VALUE marks "no result yet". The array lets the callback write the status
        // from whatever thread calls it.
        int[] status = {Integer.MIN_VALUE};
        remote.searchDorreNo(301, new SearchCallback.DorreNoSearchCallbackStub() {
            @Override
            public int getVersion() {
                return 0;
            }

            @Override
            public void onSearchResult(int resultCode, int errorCode, String errorDesc) {
                status[0] = resultCode;
            }
        });
        await(() -> status[0] != Integer.MIN_VALUE);
        assertEquals(-2, status[0]);
    }

    @Test
    public void installerIsAnsweredWhenEveryDependencyIsAlreadyMet() throws Exception {
        PmsDorreNoService service = Robolectric.buildService(PmsDorreNoService.class).create().get();
        DependencyInstallerService.InstallerBinder binder =
                (DependencyInstallerService.InstallerBinder) service.onBind(new Intent());
        DependencyInfo dependency = new DependencyInfo();
        dependency.packageName = "com.example.absent";
        dependency.minVersionCode = 3L;
        dependency.packageType = "base";
        dependency.required = true;
        DependencyInfoQuery query = new DependencyInfoQuery();
        query.packageName = "com.example.host";
        query.dependencyInfos = Collections.singletonList(dependency);
        query.timeout = 30L;
        // A null entry means the installer has not answered yet.
        int[][] answer = {null};

        binder.requestDependencies(query, sessionIds -> answer[0] = sessionIds);

        await(() -> answer[0] != null);
        // com.example.absent is not installed and no server is started here. The answer still
        // arrives, as an empty array of session ids rather than null.
        assertArrayEquals(new int[0], answer[0]);
    }

    @Test
    @Config(shadows = ShadowInstallSession.class)
    public void requiredDependencyIsInstalledAndItsSessionHandedBack() throws Exception {
        ShadowInstallSession.reset();
        Application app = RuntimeEnvironment.getApplication();
        // Prepared with the temporary folder's path, which JUnit deletes after the test.
        PluginUpdaterTest.device(temp.getRoot().getPath());
        // The user turned automatic downloads on.
        Settings.Global.putInt(app.getContentResolver(), "hn_system_update_auto_download", 1);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.dep";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = "com.example.dep";
        // Version 1 is set both on the application info, by reflection, and on the package info,
        // below the dependency's minimum of 3.
        ReflectionHelpers.setField(installed.applicationInfo, "longVersionCode", 1L);
        installed.setLongVersionCode(1L);
        shadowOf(app.getPackageManager()).installPackage(installed);
        LocalUpdateServer server = LocalUpdateServer.start();
        try {
            PluginRoutes.register(server, Collections.singletonList(
                    new PluginRoutes.Plugin("com.example.dep", "baseapk", 3L, "dep-v3", "autoUpdate=1", "apk")));
            PmsDorreNoService service = Robolectric.buildService(PmsDorreNoService.class).create().get();
            PluginUpdaterTest.pointAt(server);
            DependencyInfo dependency = new DependencyInfo();
            dependency.packageName = "com.example.dep";
            dependency.minVersionCode = 3L;
            dependency.packageType = "base";
            dependency.required = true;
            dependency.sourceServer = "ota";
            DependencyInfoQuery query = new DependencyInfoQuery();
            query.packageName = "com.example.host";
            query.dependencyInfos = Collections.singletonList(dependency);
            query.timeout = 30L;
            int[][] answer = {null};

            ((DependencyInstallerService.InstallerBinder) service.onBind(new Intent()))
                    .requestDependencies(query, sessionIds -> answer[0] = sessionIds);

            PluginUpdaterTest.completeSession();
            await(() -> answer[0] != null);
            // the child session of the dependency's install, which the installer waits for
            assertEquals(1, answer[0].length);
            assertNotNull(app.getPackageManager().getPackageInstaller().getSessionInfo(answer[0][0]));
        } finally {
            // Stopped in finally, so a failed assertion still shuts the server down.
            server.stop();
        }
    }

    @Test
    public void cleaningAPackageKeepsTheFoldersOfAPackageWhoseNameItBegins() {
        // Both folders sit under the host's folder. com.example.depot begins with com.example.dep,
        // so a plain prefix match on the package name would remove both.
        File host = new File("/data/update/TallaVex/character/com.example.host");
        File own = new File(host, "com.example.dep_dep-v1");
        File other = new File(host, "com.example.depot_depot-v1");
        own.mkdirs();
        other.mkdirs();
        app.download.DownloadTask finished = new app.download.DownloadTask();
        // The test passes the host folder, package name and package type through the task's
        // file-path, md5 and url fields.
        finished.setFilePath("com.example.host");
        finished.setMd5("com.example.dep");
        finished.setUrl("base");

        DorreNoUtils.cleanCharacterPackageAndDb(Collections.singletonList(finished));

        assertFalse(own.exists());
        assertTrue(other.exists());
    }
}
