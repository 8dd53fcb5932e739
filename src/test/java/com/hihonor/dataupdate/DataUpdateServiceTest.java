package com.hihonor.dataupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.RemoteException;

import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A client binds the data update service and drives it through IDataUpdateFunction.
 */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {
    private IDataUpdateFunction function;

    @Before
    public void setUp() {
        DataUpdateTestSupport.resetDatabase();
        DataUpdateService service = Robolectric.buildService(DataUpdateService.class).create().get();
        function = IDataUpdateFunction.Stub.asInterface(service.onBind(new Intent()));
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
