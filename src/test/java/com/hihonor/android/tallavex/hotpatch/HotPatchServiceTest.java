/*
 * Drives the hot patch service through its install-check intent under Robolectric and records
 * every result a bound caller hears through its callback. Each scenario clears the manager
 * singleton by reflection so a new manager is made, builds the service with the install-check
 * intent, binds it, registers a callback adapter that appends each onProgress result to a list,
 * and only then delivers startCommand. Tests first seed the saved install status and last patch
 * types in the config, or register the system services the installers look up. They then post
 * messages straight to the manager's handler, or idle or poll the main looper until a result
 * arrives.
 */
package com.hihonor.android.tallavex.hotpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchAlarm;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchConstants;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.hwhf.HwhfService;
import com.hihonor.systemserver.hotpatch.PatchService;
import com.hihonor.systemserver.hotpatch.PatchServiceCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hot patch service: its install-check alarm resumes a saved install and the bound caller
 * hears the result, a failure as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class HotPatchServiceTest {
    /**
     * Seeds the saved status, runs the install check with the callback bound and returns what the
     * caller heard. It also asserts that onFinish ran and that the saved status still holds the
     * seeded value afterwards. The one-element array carries the finished flag out of the
     * anonymous callback, which can only capture effectively final locals.
     */
    private List<Integer> replay(int savedStatus) {
        // The manager is one per process and keeps the config of the application it was made in.
        ReflectionHelpers.setStaticField(HotPatchManager.class, "instance", null);
        TallaVexApplication.getConfig().setHotPatchInstallStatus(savedStatus);
        Intent intent = new Intent(HotPatchAlarm.ACTION_INSTALL_CHECK);
        ServiceController<HotPatchService> controller = Robolectric.buildService(HotPatchService.class, intent).create();
        // The callback is set through the bound service before startCommand is delivered, so it is
        // already registered when the install check runs.
        HotPatchService.HotPatchBinder binder = (HotPatchService.HotPatchBinder) controller.get().onBind(intent);
        List<Integer> results = new ArrayList<>();
        boolean[] finished = {false};
        binder.getService().setCallback(new PatchResultAdapter() {
            @Override
            public void onProgress(int installResult) {
                results.add(installResult);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });

        controller.startCommand(0, 1);
        // Idling runs everything the check posted to the main looper; the assertions below rely on
        // the callback having fired by then.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finished[0]);
        assertEquals(savedStatus, TallaVexApplication.getConfig().getHotPatchInstallStatus());
        return results;
    }

    @Test
    public void installCheckReplaysSavedSuccessToCaller() {
        // A seeded status of 5 must reach the caller as exactly one result, 0.
        assertEquals(List.of(0), replay(5));
    }

    @Test
    public void installCheckReplaysSavedFailureToCallerAsFailure() {
        // A seeded status of 6 must reach the caller as exactly one NOTIFY_INSTALL_FAILED result.
        assertEquals(List.of(HotPatchConstants.NOTIFY_INSTALL_FAILED), replay(6));
    }

    /** Starts the install check in a new manager; the list collects the results the caller hears. */
    private List<Integer> startInstallCheck() {
        // Unlike replay, this seeds no status and does not idle the looper, so each test sets the
        // config beforehand and decides how results get delivered; onFinish is not recorded.
        ReflectionHelpers.setStaticField(HotPatchManager.class, "instance", null);
        Intent intent = new Intent(HotPatchAlarm.ACTION_INSTALL_CHECK);
        ServiceController<HotPatchService> controller = Robolectric.buildService(HotPatchService.class, intent).create();
        List<Integer> results = new ArrayList<>();
        ((HotPatchService.HotPatchBinder) controller.get().onBind(intent)).getService().setCallback(new PatchResultAdapter() {
            @Override
            public void onProgress(int installResult) {
                results.add(installResult);
            }
        });
        controller.startCommand(0, 1);
        return results;
    }

    /** Runs the main looper until the caller hears a result, polling every 50 ms at most tries times. */
    private static void waitForFirstResult(List<Integer> results, int tries) throws InterruptedException {
        // Stops as soon as the list has an entry. With 200 tries it waits about 10 s, with 500
        // about 25 s, and on timeout it returns quietly so the caller's assertion reports the
        // failure.
        for (int i = 0; i < tries && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void installWithOneFailedPatchTypeReachesCallerAsFailure() {
        // Both types are recorded for this install through a bitwise OR, 1 | 2 = 3.
        TallaVexApplication.getConfig().putInt(ConfigStore.KEY_PATCH_TYPE_LAST, 1 | 2);
        List<Integer> results = startInstallCheck();
        // The manager's private handler is read by reflection so each type's outcome can be posted
        // directly, without a real installer running.
        Handler handler = ReflectionHelpers.getField(HotPatchManager.getInstance(), "handler");
        // Type 1 (message tag 201) installs, type 2 (tag 301) fails.
        handler.obtainMessage(200, 201, 0).sendToTarget();
        // One type succeeding and the other failing must give the caller one combined result, a
        // failure, not one result per type.
        handler.obtainMessage(100, 301, 0).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(HotPatchConstants.NOTIFY_INSTALL_FAILED), results);
    }

    @Test
    public void resumedKernelPatchReportsTheInstallersResult() throws Exception {
        // The system's hot fix service, which the kernel installer looks up by name; 0 is success.
        ShadowServiceManager.addBinderService(HwhfService.DESCRIPTOR, HwhfService.class, new HwhfService.Stub() {
            @Override
            public int getVersion() {
                return 0;
            }
        });
        // Type 1 alone, with saved status 4, makes the check resume the kernel patch install that
        // consults the service registered above.
        TallaVexApplication.getConfig().putInt(ConfigStore.KEY_PATCH_TYPE_LAST, 1);
        TallaVexApplication.getConfig().setHotPatchInstallStatus(4);
        List<Integer> results = startInstallCheck();
        // Polling with sleeps between idles gives work running off the main looper time to post
        // its result.
        waitForFirstResult(results, 200);

        assertEquals(List.of(0), results);
    }

    @Test
    public void resumedFrameworkPatchReportsSuccessReachedDuringTheLastWait() throws Exception {
        // The system's patch service takes the patch and reaches its success state 12 s later,
        // while the install waits its last eight seconds (the waits end after 18 s).
        long[] startedAt = {0};
        // Binding the intent HotPatchUtil builds for the patch service returns this stub
        // in-process.
        shadowOf(TallaVexApplication.getInstance()).setComponentNameAndServiceForBindServiceForIntent(
                HotPatchUtil.buildApkPatchIntent(), new ComponentName("android", "PatchService"),
                new PatchService.PatchServiceStub() {
                    @Override
                    public String getPatchPath() {
                        // The first getPatchPath call starts the clock that getPatchName measures
                        // against.
                        startedAt[0] = System.currentTimeMillis();
                        return "/data/update/fwk.patch";
                    }

                    @Override
                    public String getPatchName() {
                        // Reports the running state until more than 12000 ms have passed since
                        // getPatchPath, then the success state, so the install only succeeds if it
                        // still reads the name after that point.
                        return System.currentTimeMillis() - startedAt[0] > 12000 ? "HOTA_SUCCESS" : "HOTA_RUNNING";
                    }

                    @Override
                    public void registerCallback(PatchServiceCallBack callBack) {
                    }

                    @Override
                    public void unregisterCallback(PatchServiceCallBack callBack) {
                    }

                    @Override
                    public String getPatchVersion() {
                        return "";
                    }

                    @Override
                    public int getPatchStatus() {
                        return 0;
                    }

                    @Override
                    public int getVersionCode() {
                        return 0;
                    }

                    @Override
                    public Map getPatchInfoMap() {
                        return null;
                    }
                });
        // Type 64 alone, with saved status 4, resumes the framework patch install that binds the
        // stub above.
        TallaVexApplication.getConfig().putInt(ConfigStore.KEY_PATCH_TYPE_LAST, 64);
        TallaVexApplication.getConfig().setHotPatchInstallStatus(4);
        List<Integer> results = startInstallCheck();
        // 500 tries allow about 25 s, more than the 18 s of waits the install goes through.
        waitForFirstResult(results, 500);

        assertEquals(List.of(0), results);
    }
}
