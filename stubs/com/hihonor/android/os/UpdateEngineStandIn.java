// Stand-in for the device's update engine service (android.os.UpdateEngineService). A plain
// engine that lets the app's A/B install flows run: a bound callback first hears "idle" (0);
// a started update reports progress as status 200 and ends with 201 (applied) when the package
// file exists, or 202 (failed) when it does not, then onPayloadApplicationComplete(0 or 1).
package com.hihonor.android.os;

import android.os.IUpdateEngineCallback;
import android.os.RemoteException;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateEngineStandIn extends IUpdateEngine.Stub {
    public static final int STATUS_IDLE = 0;

    public static final int STATUS_ONGOING = 200;

    public static final int STATUS_APPLIED = 201;

    public static final int STATUS_FAILED = 202;

    private static final UpdateEngineStandIn INSTANCE = new UpdateEngineStandIn();

    private final List<IUpdateEngineCallback> callbacks = new CopyOnWriteArrayList<>();

    private volatile int status = STATUS_IDLE;

    private volatile int progress = 0;

    private volatile String lastPackage = "";

    public static UpdateEngineStandIn getInstance() {
        return INSTANCE;
    }

    /**
     * The package path of the last update started, for checks.
     */
    public String getLastPackage() {
        return lastPackage;
    }

    @Override
    public boolean bind(IUpdateEngineCallback callback) {
        callbacks.add(callback);
        notifyStatus(callback, STATUS_IDLE, 0f);
        return true;
    }

    @Override
    public boolean unbind(IUpdateEngineCallback callback) {
        return callbacks.remove(callback);
    }

    @Override
    public void cancel() {
        // This only resets the status. An update thread that is already running still reports
        // progress and its end, and no callback hears of the cancel, whereas the AOSP update
        // engine stops the update in progress.
        status = STATUS_IDLE;
    }

    /**
     * This does nothing, whereas the AOSP update engine resumes an update that was suspended.
     */
    @Override
    public void resume() {
    }

    @Override
    public void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) {
        // This only sends this callback an idle status, whereas the AOSP engine reports the
        // cleanup's outcome through the callback's onPayloadApplicationComplete.
        notifyStatus(callback, STATUS_IDLE, 0f);
    }

    @Override
    public void applyMultiPayloads(String[] urls, long[] offsets, long[] sizes, String[] headerKeyValuePairs) {
        apply(urls.length > 0 ? urls[0].replaceFirst("^file://", "") : "");
    }

    @Override
    public void startUpdateZip(String zipPath) {
        apply(zipPath);
    }

    @Override
    public void StartUpdateZipWithPath(String zipPath, String installPath) {
        apply(zipPath);
    }

    @Override
    public void startUpdateParaZip(String zipPath, String installPartition, String cfgDir) {
        apply(zipPath);
    }

    @Override
    public void startRemovePara(String domain, String cfgDir) {
        finish(true);
    }

    @Override
    public int checkPkgValidAndUncompress(String src, String dst) {
        return new File(src).isFile() ? 0 : -1;
    }

    @Override
    public int deleteDir(String dir) {
        File file = new File(dir);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        return file.delete() || !file.exists() ? 0 : -1;
    }

    @Override
    public String getCopyResult() {
        return "";
    }

    @Override
    public int getResult(String method) {
        return status == STATUS_FAILED ? 1 : 0;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean setSlot() {
        return true;
    }

    @Override
    public int getVabHeartBeatCount() {
        return 0;
    }

    @Override
    public int getVabMergeState() {
        return 0;
    }

    @Override
    public long getVabSuperFreeSpace() {
        return 0L;
    }

    @Override
    public boolean overwriteColdPatchPartitions() {
        return true;
    }

    private void apply(final String path) {
        lastPackage = path;
        new Thread(() -> {
            boolean exists = path != null && new File(path).isFile();
            if (exists) {
                for (int percent = 50; percent <= 100; percent += 50) {
                    progress = percent;
                    notifyAll(STATUS_ONGOING, percent / 100f);
                }
            }
            finish(exists);
        }, "UpdateEngineStandIn").start();
    }

    private void finish(boolean isApplied) {
        notifyAll(isApplied ? STATUS_APPLIED : STATUS_FAILED, isApplied ? 1f : 0f);
        for (IUpdateEngineCallback callback : callbacks) {
            try {
                callback.onPayloadApplicationComplete(isApplied ? 0 : 1);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }

    private void notifyAll(int newStatus, float percent) {
        status = newStatus;
        for (IUpdateEngineCallback callback : callbacks) {
            notifyStatus(callback, newStatus, percent);
        }
    }

    private void notifyStatus(IUpdateEngineCallback callback, int newStatus, float percent) {
        try {
            callback.onStatusUpdate(newStatus, percent);
        } catch (RemoteException e) {
            callbacks.remove(callback);
        }
    }
}
