/*
 * Builds the COTA details screen with Robolectric and checks the state text, the install button,
 * and the dialogs it raises. With no stored component, the screen shows "none" and the button is
 * disabled. With a state-5 component, the button is enabled, and a click raises a dialog because
 * the component has no file. A launch with the mobile-data action raises a dialog before any
 * download.
 */
package com.hihonor.android.tallavex.newUI.cota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hihonor.android.tallavex.newUtils.CotaTestSupport;
import com.hihonor.ouc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The COTA details screen shows the found package's state; its install button runs the install
 * controller, which refuses a package whose file is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaNewVersionDetailsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        // Gives each test an empty COTA table, so the first test sees no component at all.
        context = CotaTestSupport.setUpCota();
    }

    @Test
    public void noPackageShowsNothingToInstall() {
        // setupActivity runs the screen through create, start and resume, so the status text is
        // already set.
        CotaNewVersionDetailsActivity screen = Robolectric.setupActivity(CotaNewVersionDetailsActivity.class);
        assertEquals(context.getString(R.string.cota_state_none),
            ((TextView) screen.findViewById(R.id.cota_details_status)).getText().toString());
        // Nothing stored means nothing to install, so the button must be disabled.
        assertFalse(screen.findViewById(R.id.cota_details_install).isEnabled());
    }

    @Test
    public void installWithMissingFileShowsPackageMissing() {
        // The empty url and digest mean no package file exists for this state-5 component.
        CotaTestSupport.addComponent(context, "cota-5", "", "", 5);
        CotaNewVersionDetailsActivity screen = Robolectric.setupActivity(CotaNewVersionDetailsActivity.class);
        assertTrue(screen.findViewById(R.id.cota_details_install).isEnabled());
        screen.findViewById(R.id.cota_details_install).performClick();
        // The dialog is shown through the main looper, so the looper is drained before looking for
        // it.
        ShadowLooper.idleMainLooper();
        // A dialog must appear; the install controller refuses the package because its file is
        // missing.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void mobileDataActionAsksBeforeDownload() {
        // Launching with this action, instead of the normal one, must make the screen ask before
        // downloading over mobile data.
        Intent intent = new Intent(context, CotaNewVersionDetailsActivity.class).setAction("NetworkChangeToMobileData");
        Robolectric.buildActivity(CotaNewVersionDetailsActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
