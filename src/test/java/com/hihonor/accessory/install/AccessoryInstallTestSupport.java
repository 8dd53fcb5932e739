/*
 * Shared setup for the accessory install tests. setUp makes bindService calls for the SERVER
 * component return the AccessoryServiceStandIn instance and hands CLIENT to AccInstallManager as
 * the communication callback. startService fires AccessoryUpdateService with the extras the
 * accessory service sends. The recording callbacks collect what the code under test reports, so
 * tests can poll them with await.
 */
package com.hihonor.accessory.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;


import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.AccessoryTestLooper;
import com.hihonor.accessory.aidl.AccessoryUpdateService;
import com.hihonor.accessory.install.bean.CallbackInfo;
import com.hihonor.hnbluetoothpencilmanager.AccessoryServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared wiring of the accessory install tests: the accessory service stand-in bound under the
 * pencil manager's component, a recording client callback, and start intents for the service.
 */
final class AccessoryInstallTestSupport {
    /**
     * Binding to this component is answered by AccessoryServiceStandIn, and startService also
     * sends its package and class names as extras.
     */
    static final ComponentName SERVER = new ComponentName("com.hihonor.hnbluetoothpencilmanager",
            "com.hihonor.hnbluetoothpencilmanager.ota.OtaService");

    /**
     * One client serves every test and its lists are never cleared, so tests filter entries by the
     * address they paired.
     */
    static final RecordingClient CLIENT = new RecordingClient();

    private AccessoryInstallTestSupport() {
    }

    /**
     * Binds the stand-in for this test's application and registers the recording client.
     */
    static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The binding is made per application, so it must run again for each test's new
        // Application.
        shadowOf(app).setComponentNameAndServiceForBindService(SERVER, AccessoryServiceStandIn.getInstance());
        // The manager keeps this callback, so CLIENT receives every later connect and disconnect
        // report.
        AccInstallManager.getInstance().setCommunicationCallback(new CommunicationCallbackWrap(CLIENT));
    }

    /**
     * Starts AccessoryUpdateService the way the accessory service does.
     *
     * @param status 0 connect, 2 disconnect
     * @param address accessory address
     * @param messageId first two bytes of the reported message (0x0107 search, 0x090a install)
     */
    static void startService(int status, String address, int messageId) {
        // The message id goes out as two big-endian bytes; for example, 0x090a becomes {0x09,
        // 0x0a}.
        Intent intent = new Intent()
                .putExtra("status", status)
                .putExtra("address", address)
                .putExtra("package_name", SERVER.getPackageName())
                .putExtra("class_name", SERVER.getClassName())
                .putExtra("data", new byte[] {(byte) (messageId >> 8), (byte) messageId});
        // create() runs onCreate, then startCommand(0, 1) delivers the intent to onStartCommand
        // with flags 0 and start id 1.
        Robolectric.buildService(AccessoryUpdateService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Runs the main looper and the clock until the condition holds.
     */
    static boolean await(BooleanSupplier condition) {
        return AccessoryTestLooper.await(condition);
    }

    /**
     * Records what the install service tells its client.
     */
    static class RecordingClient extends AccCommunicationCallback.Stub {
        /**
         * Copy-on-write lists let the service fill them from other threads while the test thread
         * reads them in await.
         */
        final List<AccessoryInfo> searched = new CopyOnWriteArrayList<>();

        final List<AccessoryInfo> installRequests = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(String macHash) {
        }

        @Override
        public void onFailure(String macHash) {
        }

        @Override
        public boolean isSupported() {
            // Returns true so the install service treats this client as supported.
            return true;
        }

        @Override
        public void onConnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) {
            searched.add(accessoryInfo);
        }

        @Override
        public void onDisconnected(AccessoryInfo accessoryInfo, boolean isUpdateDevice) {
            // Disconnect reports go into installRequests, which the install tests wait on.
            installRequests.add(accessoryInfo);
        }

        @Override
        public void onEvent(String deviceMacHash, String deviceName, String category, String subModelId) {
        }

        @Override
        public void onCancel(String deviceMacHash) {
        }

        @Override
        public void onComplete(String errorInfo) {
        }

        @Override
        public void onError(String macHash) {
        }
    }

    /**
     * Records the install results and progress of one install.
     */
    static class RecordingInstallCallback extends AccInstallCallback.Stub {
        /**
         * Statuses and progress values are kept in arrival order, so tests can read the last
         * status as the final one.
         */
        final List<Integer> statuses = new CopyOnWriteArrayList<>();

        final List<Integer> progress = new CopyOnWriteArrayList<>();

        @Override
        public void onProgress(String deviceMacHash, int value, CallbackInfo callbackInfo) {
            progress.add(value);
        }

        @Override
        public void onStatus(String deviceMacHash, int status, CallbackInfo callbackInfo) {
            statuses.add(status);
        }

        boolean isFinished() {
            // A run counts as finished at status 190 or at any status of 200 or above.
            return statuses.stream().anyMatch(status -> status == 190 || status >= 200);
        }
    }
}
