/*
 * Checks the COTA manager's helper rules with fixed inputs: prefix removal, the package type
 * clamp, the carrier-key match against the stored key, and the moves of a stored component between
 * states. The state test stores a component in state 1 and moves it through cancel, reset and
 * set-to-5, checking the manager's view after each step.
 */
package com.hihonor.android.tallavex.newUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the COTA jobs rest on: stored values, the carrier-key match, and the component state
 * moves.
 */
@RunWith(RobolectricTestRunner.class)
public class CotaManagerTest {
    @Test
    public void valuesAndInstallType() {
        assertEquals("1.0.2", CotaManager.removePrefix("new::1.0.2", "new::"));
        // A value without the prefix comes back unchanged, and null comes back as "" instead of
        // null.
        assertEquals("1.0.2", CotaManager.removePrefix("1.0.2", "new::"));
        assertEquals("", CotaManager.removePrefix(null, "new::"));
        assertTrue(CotaManager.startsWithValue("new::x", "new::"));
        // "2" stays 2, while both an out-of-range "7" and the non-number "x" come back as 3.
        assertEquals(2, CotaManager.getClampedPackageType("2"));
        assertEquals(3, CotaManager.getClampedPackageType("7"));
        assertEquals(3, CotaManager.getClampedPackageType("x"));
    }

    @Test
    public void carrierKeyMismatch() {
        CotaTestSupport.setUpCota();
        CotaSettings.getInstance().setOpkeyFormFileList("26203F03");
        // With "26203F03" stored, two empty keys and a matching second key both count as no
        // mismatch. A different first key, "26207F05", counts as a mismatch.
        assertFalse(CotaManager.isCotaVersionMismatch("", ""));
        assertFalse(CotaManager.isCotaVersionMismatch("", "26203F03"));
        assertTrue(CotaManager.isCotaVersionMismatch("26207F05", ""));
    }

    @Test
    public void componentStateMoves() {
        Context context = CotaTestSupport.setUpCota();
        // State 1 is the state the manager reports as a download in progress.
        CotaTestSupport.addComponent(context, "cota-6", "", "", 1);
        assertTrue(CotaManager.getInstance().isDownloadOngoing());
        // Cancelling moves the component to 3, and the reset then takes it to 0.
        CotaManager.getInstance().cancelCotaDownload(context);
        assertEquals(3, CotaManager.getInstance().getComponentInfo(context).getState());
        CotaManager.resetCotaDownloadState();
        assertEquals(0, CotaManager.getInstance().getComponentInfo(context).getState());
        // Setting state 5 makes the component count as both ready to install and downloaded, and
        // its version id stays "cota-6".
        CotaManager.getInstance().changeCotaState(context, 5);
        assertTrue(CotaManager.getInstance().isCotaReadyToInstall());
        assertTrue(CotaManager.isCotaDownloadComplete());
        assertEquals("cota-6", CotaManager.getInstance().getCotaVersionId());
    }
}
