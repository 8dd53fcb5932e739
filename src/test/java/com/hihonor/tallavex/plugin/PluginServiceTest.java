/*
 * Calls PluginService.onBind directly with different actions. The first test checks that binding
 * is refused until the device counts as provisioned, and that a keep-alive service is started. The
 * second test sets up a host package at version 1 and a local server that offers version 2. It
 * makes an auto-update check through the bound AIDL interface, polls the main looper until the
 * callback reports, and then checks the server log and the stored plugin records.
 */
package com.hihonor.tallavex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Process;
import android.provider.Settings;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.pluginupdate.PluginRemote;
import com.hihonor.pluginupdate.callback.PluginCheckCallback;
import com.hihonor.pluginupdateservice.PluginUpdateBinder;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.pluginupdateservice.service.PluginKeepAliveService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.LocalUpdateServer;
import server.PluginRoutes;

import java.util.Collections;
import java.util.List;

/**
 * PluginService as the plugin manager and the scheduler bind it by action.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {
    /**
     * The bind action that returns PluginUpdateBinder; the check and update actions are passed as
     * literals below.
     */
    private static final String AUTO_UPDATE = "com.hihonor.pluginupdate.action.auto_update";

    /**
     * Skips the ServiceConnection machinery; the returned binder, or null, is what onBind gives
     * back.
     */
    private static IBinder bind(PluginService service, String action) {
        return service.onBind(new Intent(action));
    }

    @Test
    public void bindsByActionOnceTheStartupGuideIsFinishedAndKeepsAlive() {
        Application app = RuntimeEnvironment.getApplication();
        // The Global key is written through Settings.Secure; the service reads it at bind time, so
        // changing it later takes effect without recreating the service.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        PluginService service = Robolectric.buildService(PluginService.class).create().get();

        // No binder while unprovisioned, even for a known action.
        assertNull(bind(service, AUTO_UPDATE));

        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
        assertTrue(bind(service, AUTO_UPDATE) instanceof PluginUpdateBinder);
        assertNotNull(bind(service, "com.hihonor.tallavex.plugin.action.check"));
        assertNotNull(bind(service, "com.hihonor.tallavex.plugin.action.update"));
        // Unknown actions get null once provisioned as well.
        assertNull(bind(service, "other"));

        // The keep-alive start was queued during create or bind; it is read from the application's
        // started-service queue.
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(PluginKeepAliveService.class.getName(), keepAlive.getComponent().getClassName());
        PluginKeepAliveService keeper = Robolectric.buildService(PluginKeepAliveService.class).create().get();
        // The keep-alive intent asks for redelivery; any other action gets START_NOT_STICKY.
        assertEquals(Service.START_REDELIVER_INTENT, keeper.onStartCommand(keepAlive, 0, 1));
        assertEquals(Service.START_NOT_STICKY, keeper.onStartCommand(new Intent("other"), 0, 2));
    }

    @Test
    public void autoCheckThroughTheBoundServiceStoresTheNewerPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String host = "com.example.host";
        PackageInfo info = new PackageInfo();
        info.packageName = host;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = host;
        // Sets longVersionCode by reflection so the installed host version is 1, below the served
        // version 2.
        ReflectionHelpers.setField(info.applicationInfo, "longVersionCode", 1L);
        shadowOf(app.getPackageManager()).installPackage(info);
        // Maps this process's uid to the updater package name, which the service presumably checks
        // for its caller.
        shadowOf(app.getPackageManager()).setNameForUid(Process.myUid(), "com.hihonor.ouc");
        LocalUpdateServer server = LocalUpdateServer.start();
        try {
            // One plugin for the host at version code 2, with version id plugin-v2, which the last
            // assertion looks for.
            PluginRoutes.register(server, Collections.singletonList(
                    new PluginRoutes.Plugin(host, "baseapk", 2L, "plugin-v2", "autoUpdate=1", "apk")));
            // Created before the startup guide ends, so no address refresh races the server URL.
            Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
            PluginService service = Robolectric.buildService(PluginService.class).create().get();
            Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);
            // Pointed at the local server only after provisioning, and the service was created
            // earlier, so nothing overwrites this URL.
            GrsUrlManager.getInstance().getUrls().setHotaUrl(server.url());
            PluginRemote remote = PluginRemote.Stub.asInterface(bind(service, AUTO_UPDATE));
            // MIN_VALUE is the sentinel for no callback yet; the array lets the anonymous stub
            // write to it.
            int[] code = {Integer.MIN_VALUE};
            remote.checkPluginUpdate(Collections.singletonList(host), 203, new PluginCheckCallback.Stub() {
                @Override
                public void onCheckResult(int status, String message) {
                    code[0] = status;
                }
            });

            // Polls for up to 15 s. Each pass idles the main looper so that work posted from the
            // background can run, then sleeps 20 ms.
            long end = System.currentTimeMillis() + 15000L;
            while (code[0] == Integer.MIN_VALUE && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20L);
            }
            // Status 0 is what the callback gives for a successful check; a timeout leaves
            // MIN_VALUE and fails here.
            assertEquals(0, code[0]);
            assertTrue(server.requests().contains("POST " + PluginRoutes.CHECK_PATH));
            // Reads the local record store, so the newer version must have been saved, not just
            // fetched.
            List<NewVersionPlugin> stored = PluginRecordDao.queryByPackageNames(Collections.singletonList(host));
            assertTrue(stored.stream().anyMatch(plugin -> "plugin-v2".equals(plugin.getVersionId())));
        } finally {
            server.stop();
        }
    }
}
