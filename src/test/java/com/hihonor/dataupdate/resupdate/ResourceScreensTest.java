package com.hihonor.dataupdate.resupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.hihonor.android.app.ActionBarEx;
import com.hihonor.dataupdate.DataUpdateTestSupport;
import com.hihonor.dataupdate.resupdate.activity.ResSettingsActivity;
import com.hihonor.dataupdate.resupdate.activity.ResourceMainActivity;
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
    public void engineeringCodesListRegisteredModulesSortedByName() {
        register("com.example.reswall");
        register("com.example.resfont");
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

    /** A system app that registers one resource in its receiver's meta-data. */
    private static void register(String packageName) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.flags = ApplicationInfo.FLAG_SYSTEM;
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = packageName;
        receiver.name = packageName + ".ResReceiver";
        receiver.applicationInfo = app;
        receiver.metaData = new Bundle();
        receiver.metaData.putString("resUpdateRegisterMode", "static");
        receiver.metaData.putString("basePackage", "/data/res/" + packageName);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(7);
        info.applicationInfo = app;
        info.receivers = new ActivityInfo[] {receiver};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = receiver;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("hihonor.android.tallavex.intent.action.RES_UPDATED"), resolveInfo);
    }
}
