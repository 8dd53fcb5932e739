/*
 * Runs UpdateEngineInstaller end to end. Each test gives a new Recorder and a package path to an
 * installer, starts it, and blocks on the Recorder's latch until onFinish fires. It then reads the
 * recorded events. The events arrive in call order, so the last one tells how the install ended,
 * while the latch only shows that some ending arrived. After an install, the update engine
 * singleton reports the package it was last handed.
 */
package com.hihonor.tallavex.vab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.os.UpdateEngineStandIn;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;
import com.hihonor.tallavex.vab.util.UpgradeProgressListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An install through the update engine (its stand-in): the package is applied with progress and
 * success; a missing package ends in failure.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateEngineInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Turns each callback into a string. Success and failure drop their message, so tests can see
     * the outcome but not its wording.
     */
    private static final class Recorder extends UpgradeProgressListener {
        /**
         * A copy-on-write list, because callbacks may come from another thread while the test
         * thread reads the list after the latch opens.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        /**
         * Only onFinish counts this down. An installer that never calls onFinish makes install's
         * 30-second await return false and fail the test.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onProgress(int percentage) {
            events.add("progress " + percentage);
        }

        @Override
        public void onSuccess(String message) {
            events.add("success");
        }

        @Override
        public void onFailure(String message) {
            events.add("failure");
        }

        @Override
        public void onFinish() {
            done.countDown();
        }
    }

    /**
     * Passes 60000L and the tag "test" as given, then waits at most 30 seconds, so a stuck install
     * fails the assert instead of hanging the run.
     */
    private Recorder install(String path) throws InterruptedException {
        Recorder recorder = new Recorder();
        new UpdateEngineInstaller(path, 60000L, recorder, "test").startUpdateZip();
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        return recorder;
    }

    @Test
    public void packageIsAppliedWithProgress() throws IOException, InterruptedException {
        // An empty temporary file is enough for this install to succeed, because the assertions
        // only look at its path.
        File zip = folder.newFile("update.zip");
        Recorder recorder = install(zip.getPath());
        assertTrue(recorder.events.contains("progress 100"));
        // Success has to be the last event, so no progress callback may come after it.
        assertEquals("success", recorder.events.get(recorder.events.size() - 1));
        assertEquals(zip.getPath(), UpdateEngineStandIn.getInstance().getLastPackage());
    }

    @Test
    public void missingPackageFails() throws InterruptedException {
        // Nothing ever creates this file under the temporary root, so the path names nothing.
        Recorder recorder = install(new File(folder.getRoot(), "none.zip").getPath());
        assertEquals("failure", recorder.events.get(recorder.events.size() - 1));
    }
}
