package com.hihonor.android.tallavex.cloudrom.appbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.cloudrom.constant.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The app-bundle confirmation, opened with the install session of the bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBundleActivityTest {
    private CloudRomExtInfo extInfo;

    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.config.tallavex.cloud_rom", "true");
        extInfo = new CloudRomExtInfo();
        extInfo.setTaskId(5);
        extInfo.setPackageName("com.example.bundle");
        extInfo.setTotalBytes(2048);
        CloudRomExtInfoManager.getInstance().addExtInfo(extInfo);
    }

    private AppBundleActivity open(int sessionId) {
        Intent intent = new Intent().putExtra("int.sessionId", sessionId);
        return Robolectric.buildActivity(AppBundleActivity.class, intent).setup().get();
    }

    @Test
    public void declineEndsTheBundle() {
        AppBundleActivity activity = open(5);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("com.example.bundle"));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constant.ExtAction.OVER, extInfo.getCurrentAction());
        assertNull(CloudRomExtInfoManager.getInstance().getExtInfo(5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownSessionCloses() {
        assertTrue(open(9).isFinishing());
    }
}
