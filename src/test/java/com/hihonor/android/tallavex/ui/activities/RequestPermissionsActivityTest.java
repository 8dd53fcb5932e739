/*
 * Checks that RequestPermissionsActivity reports the dialog as needed while READ_PHONE_STATE is
 * denied, and requests exactly that permission when launched. After a granted result it must stop
 * asking and finish.
 */
package com.hihonor.android.tallavex.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The permission screen: while the phone state is denied the update flows must wait for it, and
 * the screen asks the user for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {
    @Test
    public void screenAsksForThePhoneStateWhileItIsDenied() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(RequestPermissionsActivity.shouldShowDialog(app));

        // setupActivity takes the screen through create, start and resume; the permission request
        // it made is then read from the shadow.
        RequestPermissionsActivity screen = Robolectric.setupActivity(RequestPermissionsActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);

        // The grant is applied to the application before the result is delivered, so the
        // shouldShowDialog check that follows sees the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The request code and permission names are passed back from the recorded request, as the
        // system would return them.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(RequestPermissionsActivity.shouldShowDialog(app));
        assertTrue(screen.isFinishing());
    }
}
