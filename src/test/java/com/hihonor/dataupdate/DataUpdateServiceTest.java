package com.hihonor.dataupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.RemoteException;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.UpdateSettings;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.callback.QueryCallback;
import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.param.DataUpdateSearchParam;
import com.hihonor.dataupdate.param.SearchCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalUpdateServer;
import server.ResourceRoutes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A client binds the data update service and drives it through IDataUpdateFunction.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {
    private IDataUpdateFunction function;

    private LocalUpdateServer server;

    @Before
    public void setUp() throws IOException {
        DataUpdateTestSupport.resetDatabase();
        server = LocalUpdateServer.start();
        ResourceRoutes.register(server, Collections.singletonList(
                new ResourceRoutes.Resource("font", "7", "res-font-2", "2.0", "New fonts", "font data")));
        // The setting points the app at the server, so the service's own URL refresh keeps it there.
        TallaVexApplication.getConfig().putString(UpdateSettings.KEY_SERVER_URL, server.url());
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class).create().get();
        function = IDataUpdateFunction.Stub.asInterface(service.onBind(new Intent()));
        GrsUrlManager.getInstance().getUrls().setHotaUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resourceSearchAnswersTheNewerVersionTheServerOffers() throws RemoteException {
        DataUpdateSearchParam param = new DataUpdateSearchParam();
        param.searchCategory = SearchCategory.RES_CATEGORY.value;
        param.type = "font";
        param.branch = "7";
        param.currentVersion = "1.0";
        List<DataUpdateNewVersionInfo> found = new ArrayList<>();
        boolean[] answered = new boolean[1];
        function.queryUpdates(Collections.singletonList(param), new QueryCallback.Stub() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public void onSearchResult(List<DataUpdateNewVersionInfo> versions, int pollingPeriod) {
                found.addAll(versions);
                answered[0] = true;
            }
        });

        DataUpdateTestSupport.await(() -> answered[0]);
        assertEquals(1, found.size());
        assertEquals("2.0", found.get(0).newVersionCode);
        assertTrue(server.requests().contains("POST " + ResourceRoutes.CHECK_PATH));
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("/res-font-2/changelog.xml")));
    }

    @Test
    public void boundServiceAnswersItsVersion() throws RemoteException {
        assertEquals(3, function.getVersion());
    }

    @Test
    public void installOfUnknownVersionsFailsWithMinus300() throws RemoteException {
        List<Object[]> results = new ArrayList<>();
        function.queryTasks(Collections.singletonList("local-unknown"), new RecordingInstallCallback(results));

        assertEquals(1, results.size());
        assertFalse((Boolean) results.get(0)[0]);
        assertEquals(-300, results.get(0)[1]);
    }

    /** Records the install results a client receives. */
    private static final class RecordingInstallCallback extends InstallCallback.Stub {
        private final List<Object[]> results;

        RecordingInstallCallback(List<Object[]> results) {
            this.results = results;
        }

        @Override
        public int getCallbackVersion() {
            return 1;
        }

        @Override
        public DataUpdateResultInfo onInstallResult(boolean isSuccess, String path, int errorCode, String errMsg) {
            results.add(new Object[] {isSuccess, errorCode});
            return null;
        }

        @Override
        public void onInstallProgress(int progress) {
        }

        @Override
        public void onSpaceNotEnough(long spaceNeeded, long availableSpace) {
        }
    }
}
