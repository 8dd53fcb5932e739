/*
 * Seeds the COTA app list with app "a" (select rule 1, 100 bytes) and app "b" (rule 0, 50 bytes).
 * It then checks the download total and the selection info as "b" is picked and "a" is unpicked.
 * It also checks how download and verify statuses set through ApkStatusHelper drive the combined
 * status and the list queries. setUpCota must run before updateApkList in each test.
 */
package com.hihonor.android.tallavex.cota2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.tallavex.cota2.bean.ApkRequestResultComponents;
import com.hihonor.android.tallavex.newUtils.CotaTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The COTA app list: required apps are selected at once, optional ones when the user picks them;
 * the combined app state follows the selected apps.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkDataAccessTest {
    /**
     * The package name com.example.<id> is the key that setSelected and the status updates use.
     */
    private static ApkRequestResultComponents app(String id, int rule, long size) {
        ApkRequestResultComponents app = new ApkRequestResultComponents();
        app.setAppId(id);
        app.setPackageName("com.example." + id);
        app.setVersionCode("3");
        app.setDownloadUrl("http://127.0.0.1/" + id);
        app.setSize(size);
        app.setSelectRule(rule);
        return app;
    }

    @Before
    public void setUp() {
        CotaTestSupport.setUpCota();
        // The totals follow from the sizes: 100 with only "a" counted, and 150 = 100 + 50 once "b"
        // is picked.
        ApkDataAccess.updateApkList(Arrays.asList(app("a", 1, 100), app("b", 0, 50)));
    }

    @Test
    public void selectionDecidesWhatToDownload() {
        assertEquals(100, ApkDataAccess.getNeedDownloadTotalSize());
        assertEquals(1, ApkDataAccess.countSelectRuleOneApks());
        ApkDataAccess.setSelected("com.example.b", true);
        assertEquals(150, ApkDataAccess.getNeedDownloadTotalSize());
        // The selection info names only the picked optional package, not the required "a".
        assertEquals("com.example.b", ApkDataAccess.getSelectInfo());
        // A required app cannot be left out.
        ApkDataAccess.setSelected("com.example.a", false);
        assertEquals(150, ApkDataAccess.getNeedDownloadTotalSize());
    }

    @Test
    public void appStateFollowsDownloads() {
        // The combined status is 0 before any download or verify update.
        assertEquals(0, ApkStatusHelper.getApkStatus());
        ApkStatusHelper.updateDownloadStatus("com.example.a", 1);
        assertEquals(1, ApkStatusHelper.getApkStatus());
        // While "a" is downloading, no valid app counts as not downloading.
        assertFalse(ApkDataAccess.hasValidApkAndNotDownloading());
        ApkStatusHelper.updateVerifyStatus("com.example.a", 5);
        // The combined status follows the latest update: 1 after the download update, 5 after the
        // verify update.
        assertEquals(5, ApkStatusHelper.getApkStatus());
        // A verified app stays in the update: its file is what the install takes.
        assertTrue(ApkDataAccess.hasValidNeedDownloadApk());
        assertTrue(ApkDataAccess.hasLocalApkRecords());
        assertEquals("R0", ApkDataAccess.getListVersion());
        // No COTA component is added in this class, and hasCotaVersionId is false.
        assertFalse(ApkDataAccess.hasCotaVersionId());
    }
}
