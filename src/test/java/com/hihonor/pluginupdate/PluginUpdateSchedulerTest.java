/*
 * Registers real PluginService and DorreNoService binders for their bind intents, then drives
 * PluginUpdateScheduler's two async install calls and treats each unbind as proof that the call
 * finished. Both calls go through the same application shadow, so the unbound-connection count
 * accumulates across the test. The character call must leave exactly one unbind, and the plugin
 * call must bring the total to two.
 */
package com.hihonor.pluginupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.characterupdateservice.DorreNoService;
import com.hihonor.tallavex.plugin.PluginService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.dorreno.DorreNoUtils;

/**
 * The scheduler binds PluginService and DorreNoService by component and action, calls them and
 * unbinds.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginUpdateSchedulerTest {
    /**
     * Polls for up to 10 seconds, idling the main looper between checks so queued connection
     * callbacks can run. On timeout it returns without failing, and the assertion that follows
     * reports the shortfall.
     */
    private static void awaitUnbound(Application app, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000L;
        while (shadowOf(app).getUnboundServiceConnections().size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20L);
        }
    }

    @Test
    public void nightTimeoutReachesBothServicesThroughTheirBinders() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent character = DorreNoUtils.createUpdateServiceIntent();
        // The binder comes from a created service instance, so calls through it reach real
        // DorreNoService code and not a stub.
        IBinder characterBinder = Robolectric.buildService(DorreNoService.class).create().get().onBind(character);
        // Binding to exactly this intent now yields characterBinder; an intent with a different
        // action or component would not match this registration.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(character, character.getComponent(),
                characterBinder);
        Intent plugin = new Intent("com.hihonor.pluginupdate.action.auto_update")
                .setClassName("com.hihonor.ouc", PluginService.class.getName());
        IBinder pluginBinder = Robolectric.buildService(PluginService.class).create().get().onBind(plugin);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(plugin, plugin.getComponent(), pluginBinder);

        PluginUpdateScheduler.getInstance().installCharacterNowAsync(201, "NIGHT_RUNNING_TIME_OUT");
        awaitUnbound(app, 1);
        // Exactly one unbind here also shows that the character call did not bind or release the
        // plugin service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        PluginUpdateScheduler.getInstance().installPluginNowAsync(201, "NIGHT_RUNNING_TIME_OUT");
        awaitUnbound(app, 2);
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
