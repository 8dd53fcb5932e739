/*
 * Drives the resource update screens under Robolectric, with a fresh database for each test. The
 * tests cover the toolbar settings entry, and the auto-download switch whose confirm dialog
 * restores the setting on cancel. Another builds the engineering-code list from registered
 * modules. The long test runs update-all against a local server that holds three package responses
 * behind a latch. It walks the action bar through its labels: "Update all" with the summed size,
 * "Cancel all" while one download runs, back to "Update all" after cancelling, and gone once every
 * item is installed or refused.
 */
package com.hihonor.dataupdate.resupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.app.ActionBarEx;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.dataupdate.DataUpdateTestSupport;
import com.hihonor.dataupdate.ShadowProviderLookup;
import com.hihonor.dataupdate.resupdate.activity.ResSettingsActivity;
import com.hihonor.dataupdate.resupdate.activity.ResourceMainActivity;
import com.hihonor.dataupdate.resupdate.activity.adapter.ResMainAdapter;
import com.hihonor.dataupdate.resupdate.activity.fragment.ResSettingPreferenceFragment;
import com.hihonor.dataupdate.resupdate.engineercode.ResourceEngineeringCodeActivity;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateSettings;
import com.hihonor.ouc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.LocalUpdateServer;
import server.ResourceRoutes;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The resource update screens: the update list, its settings and the engineering-code list.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceScreensTest {
    @Before
    public void setUp() {
        DataUpdateTestSupport.resetDatabase();
    }

    @Test
    public void updateListOpensItsSettingsFromTheToolbar() {
        ResourceMainActivity activity = Robolectric.buildActivity(ResourceMainActivity.class).setup().get();
        // The toolbar's settings button is found by its tag, ActionBarEx.class, not by id.
        View settings = activity.findViewById(R.id.blur_toolbar).findViewWithTag(ActionBarEx.class);

        settings.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void turningAutoDownloadOffAsksAndCancelKeepsItOn() {
        ResUpdateSettings.setAutoDownloadEnabled(true);
        ResSettingsActivity activity = Robolectric.buildActivity(ResSettingsActivity.class).setup().get();
        ResSettingPreferenceFragment fragment = (ResSettingPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment_container);
        SwitchPreference autoDownload = fragment.findPreference("res_auto_download_update");
        assertTrue(autoDownload.isChecked());

        // callChangeListener runs the listener as a user toggle would, without changing the
        // checked state itself.
        autoDownload.callChangeListener(false);
        // The setting goes off at once, before the dialog is answered; the negative button then
        // has to turn it back on.
        assertFalse(ResUpdateSettings.isAutoDownloadEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs what the click posted to the main looper before the setting is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(ResUpdateSettings.isAutoDownloadEnabled());
        assertTrue(autoDownload.isChecked());
    }

    @Test
    @Config(shadows = ShadowProviderLookup.class)
    public void updateAllDownloadsThreeResourcesAfterOkAndCancelAllStopsThem() throws Exception {
        DataUpdateTestSupport.deviceReady();
        DataUpdateTestSupport.trustSigner();
        CountDownLatch gate = new CountDownLatch(1);
        LocalUpdateServer server = LocalUpdateServer.start();
        try {
            List<ResourceRoutes.Resource> resources = new ArrayList<>();
            // Sum of the bytes each route serves, used to build the expected "Update all" label:
            // "wall data" and "icon data" add 9 bytes each, plus the signed font package.
            long size = 0;
            for (String name : new String[] {"font", "wall", "icon"}) {
                DataUpdateTestSupport.register("com.example.res" + name);
                // Only the font package is signed with a trusted key: it installs, the others are refused.
                byte[] content = "font".equals(name)
                        ? DataUpdateTestSupport.signedPackage("trusted", name + "-7-RSC 2.0", name, "data")
                        : (name + " data").getBytes(StandardCharsets.UTF_8);
                size += content.length;
                // All three responses wait on the same gate, so no download can complete until it
                // opens.
                resources.add(new ResourceRoutes.Resource("com.example.res" + name, "7", "res-" + name + "-2",
                        name + "-7-RSC 2.0", "New " + name, content).heldUntil(gate));
            }
            ResourceRoutes.register(server, resources);
            TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
            DataUpdateTestSupport.bindServiceFresh();
            ResourceMainActivity activity = Robolectric.buildActivity(ResourceMainActivity.class).setup().get();
            TextView action = activity.findViewById(R.id.action_button);
            // formatFileSize renders the total as the screen does, so the expected text matches
            // whatever unit the size falls into.
            String updateAll = "Update all, " + Formatter.formatFileSize(activity, size) + " in total";
            DataUpdateTestSupport.await(() -> updateAll.equals(action.getText().toString()));
            assertEquals(updateAll, action.getText().toString());

            action.performClick();
            DataUpdateTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            TextView ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("OK", ok.getText().toString());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            ok.performClick();
            ResMainAdapter adapter = (ResMainAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
            // One download at a time: the first item's row at 200, the others waiting behind it.
            DataUpdateTestSupport.await(() -> "Cancel all".equals(action.getText().toString())
                    && adapter.getPendingItems().stream().anyMatch(item -> item.getStatus() == 200)
                    && server.requests().stream().anyMatch(r -> r.endsWith(".zip")));
            assertEquals("Cancel all", action.getText().toString());
            assertEquals(1, adapter.getPendingItems().stream().filter(item -> item.getStatus() == 200).count());
            // Only one zip request reached the server, so the waiting items were not requested
            // while the first is held.
            assertEquals(1, server.requests().stream().filter(r -> r.endsWith(".zip")).count());

            action.performClick();
            AlertDialog cancelDialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView cancel = cancelDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            // The cancel dialog's negative button, labelled "Cancel update", is the one that stops
            // the downloads.
            assertEquals("Cancel update", cancel.getText().toString());
            cancel.performClick();
            // The bar may offer the others while the first download is still being stopped; the
            // stop ends with every item back at 0.
            DataUpdateTestSupport.await(() -> updateAll.equals(action.getText().toString())
                    && adapter.getPendingItems().stream().allMatch(item -> item.getStatus() == 0));
            assertEquals(updateAll, action.getText().toString());
            // After cancelling, the bar stays visible and offers the update again.
            assertTrue(action.isShown());
            assertTrue(adapter.getPendingItems().stream().allMatch(item -> item.getStatus() == 0));

            // Update all once more and the packages come whole: once each is installed or refused,
            // nothing is left to update or cancel, so the bar goes.
            gate.countDown();
            action.performClick();
            // Waits for a new dialog, since the cancel dialog can still be reported as the latest
            // one.
            DataUpdateTestSupport.await(() -> ShadowDialog.getLatestDialog() != cancelDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("OK", ok.getText().toString());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            ok.performClick();
            DataUpdateTestSupport.await(() -> adapter.getPendingItems().isEmpty());
            // With the pending items gone, the current list still holds one entry.
            assertEquals(1, adapter.getCurrentList().size());
            assertFalse(action.isShown());
        } finally {
            gate.countDown();
            server.stop();
        }
    }

    @Test
    public void engineeringCodesListRegisteredModulesSortedByName() {
        DataUpdateTestSupport.register("com.example.reswall");
        DataUpdateTestSupport.register("com.example.resfont");
        ResourceEngineeringCodeActivity activity =
                Robolectric.buildActivity(ResourceEngineeringCodeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.engineer_code_list);

        // The adapter is attached asynchronously, hence the wait.
        DataUpdateTestSupport.await(() -> list.getAdapter() != null);
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
        // Measure and layout give the RecyclerView a size so that it binds view holders; without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.engineer_code_title);
        // resfont was registered second but sorts first by name; its row title starts with "1."
        // and carries the "_7_RES" name.
        assertEquals("1.com.example.resfont_7_RES", first.getText().toString());
    }
}
