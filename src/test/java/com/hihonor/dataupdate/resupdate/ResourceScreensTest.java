package com.hihonor.dataupdate.resupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.app.ActionBarEx;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.dataupdate.DataUpdateTestSupport;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.LocalUpdateServer;
import server.ResourceRoutes;

import java.time.Duration;
import java.util.Collections;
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

        autoDownload.callChangeListener(false);
        assertFalse(ResUpdateSettings.isAutoDownloadEnabled());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ResUpdateSettings.isAutoDownloadEnabled());
        assertTrue(autoDownload.isChecked());
    }

    @Test
    public void updateAllDownloadsAfterOkAndCancelAllStopsIt() throws Exception {
        DataUpdateTestSupport.deviceReady();
        DataUpdateTestSupport.register("com.example.resfont");
        CountDownLatch gate = new CountDownLatch(1);
        LocalUpdateServer server = LocalUpdateServer.start();
        try {
            ResourceRoutes.register(server, Collections.singletonList(new ResourceRoutes.Resource(
                    "com.example.resfont", "7", "res-font-2", "2.0", "New fonts", "font data").heldUntil(gate)));
            TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
            DataUpdateTestSupport.bindServiceFresh();
            ResourceMainActivity activity = Robolectric.buildActivity(ResourceMainActivity.class).setup().get();
            TextView action = activity.findViewById(R.id.action_button);
            DataUpdateTestSupport.await(() -> "Update all, 9 B in total".equals(action.getText().toString()));
            assertEquals("Update all, 9 B in total", action.getText().toString());

            action.performClick();
            DataUpdateTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // The app's dialog builder puts its positive text ("OK") on the platform's negative button.
            TextView ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("OK", ok.getText().toString());
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            ok.performClick();
            String packageRequest = "GET /resource/res-font-2/full/res-font-2.zip";
            DataUpdateTestSupport.await(() -> server.requests().contains(packageRequest)
                    && "Cancel all".equals(action.getText().toString()));
            assertTrue(server.requests().contains(packageRequest));
            assertEquals("Cancel all", action.getText().toString());
            ResMainAdapter adapter = (ResMainAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
            DataUpdateTestSupport.await(() -> adapter.getPendingItems().get(0).getStatus() == 200);

            action.performClick();
            TextView cancel = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("Cancel update", cancel.getText().toString());
            cancel.performClick();
            DataUpdateTestSupport.await(() -> action.getText().toString().startsWith("Update all"));
            assertEquals("Update all, 9 B in total", action.getText().toString());
            assertTrue(action.isShown());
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

        DataUpdateTestSupport.await(() -> list.getAdapter() != null);
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.engineer_code_title);
        assertEquals("1.com.example.resfont_7_RES", first.getText().toString());
    }
}
