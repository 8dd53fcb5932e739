/*
 * Checks the rules the para jobs decide by, without running the jobs. It covers how
 * ParaStateChecker judges a list of component download states, how ParaShowStateUtils and
 * VeldaRoPolicy respond to requests stored through ParaDownloader, and when ParaRollbackHelper
 * treats a rollback as due. Singletons are reset before each test, so stored requests and
 * preferences start over for it.
 */
package com.hihonor.android.tallavex.para;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.tallavex.para.rollback.ParaRollbackHelper;
import com.hihonor.android.tallavex.para.utils.ParaShowStateUtils;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;

import app.para.policy.VeldaRoPolicy;
import download.ParaDownloader;
import melvanex.ParaStateChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules the para jobs rest on: download-state questions, the shown state, the auto-update
 * policy and when a rollback is due.
 */
@RunWith(RobolectricTestRunner.class)
public class ParaRulesTest {
    @Before
    public void setUp() throws ReflectiveOperationException {
        ParaTestSupport.resetSingletons();
    }

    /**
     * A component that carries only the given download state; every other field keeps the default
     * of a new ParaComponent.
     */
    private static ParaComponent component(int state) {
        ParaComponent component = new ParaComponent();
        component.setDownloadState(state);
        return component;
    }

    /**
     * Submits a download request whose file name is made from the id, so "carrier" becomes
     * "carrier.zip", with the given condition type.
     */
    private static void store(String itemId, int conditionType) {
        ParaDownloader.DownloadRequest request = new ParaDownloader.DownloadRequest();
        request.setItemId(itemId);
        request.setFileName(itemId + ".zip");
        request.setConditionType(conditionType);
        ParaDownloader.submit(ParaTestSupport.context(), request);
    }

    @Test
    public void downloadIsFinishedOnlyWhenNoComponentIsStillLoading() {
        ParaStateChecker checker = new ParaStateChecker();
        // States 5 and 4 together count as finished but not all failed, and only one of the two
        // passes filterSuccessful. Replacing 4 with 2 makes the list unfinished.
        List<ParaComponent> doneAndFailed = Arrays.asList(component(5), component(4));
        List<ParaComponent> oneLoading = Arrays.asList(component(5), component(2));

        assertTrue(checker.isAllFinished(doneAndFailed));
        assertFalse(checker.isAllFinished(oneLoading));
        assertFalse(checker.isAllFailed(doneAndFailed));
        assertEquals(1, checker.filterSuccessful(doneAndFailed).size());
    }

    @Test
    public void storedComponentsShowNotStartedAndDecideTheAutoUpdateMode() {
        assertEquals(0, ParaShowStateUtils.getParaShowState());
        assertEquals(1, VeldaRoPolicy.getAutoUpdateMode());

        store("carrier", 1);
        store("timezone", 2);

        assertEquals(0, ParaShowStateUtils.getParaShowState());
        // Storing requests with condition types 1 and 2 moves the auto-update mode from 1 to 2,
        // while the shown state stays 0.
        assertEquals(2, VeldaRoPolicy.getAutoUpdateMode());
    }

    @Test
    public void rollbackIsDueOnlyWhileTheNamedVersionIsInstalled() {
        StringTypeConfigEnum.PARA_ROLLBACK_MSG.writeValue("{\"timezone\":\"1.0.0.2\"}");

        // No module registers "timezone", so its version 1.0.0.2 is not installed.
        assertFalse(ParaRollbackHelper.checkRollbackVersionExists());
        assertFalse(ParaRollbackHelper.isRollbackVersion("timezone", ""));

        ParaRollbackHelper.clearRollbackState();
        assertEquals("", StringTypeConfigEnum.PARA_ROLLBACK_MSG.readValue());
    }
}
