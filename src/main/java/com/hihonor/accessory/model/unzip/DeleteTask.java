/*
 * Deletes unzip directories through the update engine and reports per-version results to an
 * UnzipCallback. execute filters the list, arms a timeout scaled by the list size, then binds an
 * engine callback. The first status update from the engine either deletes each directory or marks
 * every entry as busy, and the outcome is posted to a main-looper handler that invokes the
 * callback. A timeout message instead reports whatever results have been gathered and sets a flag
 * so later status updates are ignored. deleteUnzipDir is a separate fire-and-forget path that
 * deletes directories and reports nothing.
 */
package com.hihonor.accessory.model.unzip;

import android.os.Handler;
import android.os.IUpdateEngineCallback;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calveto.VabUpdateEngine;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.SequenceGenerator;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class DeleteTask {
    private static final String TAG = "ACC_OUC";

    private static final int MSG_DELETE = 5;

    private static final int MSG_DELETE_TIMEOUT = 3;

    private int mTaskId;

    private List<UnzipInfo> mUnzipInfos;

    private UnzipCallback mCallback;

    private VabUpdateEngine mUpdateClient = VabUpdateEngine.getInstance();

    private int mTimeoutSeconds = TallaVexApplication.getSettings().getTaskTimeoutSeconds();

    /**
     * Per-version outcomes keyed by version id; a duplicate id keeps only the last result, and
     * entries without a version id are never recorded.
     */
    private HashMap<String, UnzipInfo> mResultMap = new HashMap<>(UnzipConstants.HASH_MAP_INIT_SIZE);

    private IUpdateEngineCallback mEngineCallback = null;

    /**
     * Set by the first engine status update so that later updates from the same binding are
     * skipped.
     */
    private boolean isExecutedOne = false;

    /**
     * Set when the timeout message is handled; engine status updates that arrive afterwards do
     * nothing.
     */
    private boolean isTimeOutDelete = false;

    /**
     * Bound to the main looper, so every UnzipCallback invocation from this task runs on the main
     * thread.
     */
    private DeleteHandler mHandler = new DeleteHandler(Looper.getMainLooper());

    public void execute(List<UnzipInfo> unzipInfos, @NonNull UnzipCallback callback) {
        mTaskId = SequenceGenerator.next();
        mCallback = callback;
        // A null list, an empty list, or a list with no entry that has an unzip directory is
        // reported as a failure without arming a timeout or binding to the engine.
        if (!hasValidInfos(unzipInfos)) {
            sendResult(MSG_DELETE, false);
            return;
        }
        // The timeout is armed before binding, so a result is still produced if the engine never
        // sends a status update.
        scheduleTimeout();
        startDeleteEngine(mUnzipInfos);
    }

    private void putResult(String versionId, String message, boolean success) {
        if (TextUtils.isEmpty(versionId)) {
            return;
        }
        UnzipInfo result = new UnzipInfo();
        result.setSuccess(success);
        result.setMessage(message);
        mResultMap.put(versionId, result);
    }

    // 删除解压目录前的有效性校验
    private boolean hasValidInfos(List<UnzipInfo> unzipInfos) {
        if (unzipInfos == null || unzipInfos.isEmpty()) {
            return false;
        }
        // 移除无效的删除对象
        mUnzipInfos = unzipInfos.stream()
            .filter(DeleteTask::isValidInfo)
            .collect(Collectors.toList());
        return mUnzipInfos != null && !mUnzipInfos.isEmpty();
    }

    // 引擎忙碌时，所有删除对象记为失败
    private void markEngineBusy(List<UnzipInfo> unzipInfos, int statusCode) {
        for (UnzipInfo info : unzipInfos) {
            String message = "delete fail updateEngine busy, updateEngine code: " + statusCode;
            putResult(info.getVersionId(), message, false);
        }
        // Busy failures are reported through the same MSG_DELETE path as completed deletions.
        sendResult(MSG_DELETE, false);
    }

    private static boolean isValidInfo(UnzipInfo info) {
        // Only null entries and entries without an unzip directory are dropped; an entry without a
        // version id still has its directory deleted, but its result is not recorded.
        return info != null && !TextUtils.isEmpty(info.getUnzipDir());
    }

    private synchronized void sendResult(int msgWhat, boolean isSuccess) {
        OucLog.info(TAG, "handlerDeleteResult isSuccess = " + isSuccess);
        // Posting instead of calling the callback directly moves delivery onto the main looper and
        // lets the handler cancel the pending timeout.
        Message msg = mHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = isSuccess;
        mHandler.sendMessage(msg);
    }

    private void scheduleTimeout() {
        Message timeoutMsg = mHandler.obtainMessage();
        timeoutMsg.what = MSG_DELETE_TIMEOUT;
        timeoutMsg.obj = false;
        // Scales with the entry count: a 30 s setting and 4 entries give 30 * 1000 * 4 = 120000
        // ms, and the long literal keeps the product in long arithmetic.
        long delayMillis = mTimeoutSeconds * 1000L * mUnzipInfos.size();
        OucLog.info(TAG, "deleteUnzipDir mTaskId= " + mTaskId + " timeout= " + delayMillis);
        mHandler.sendMessageDelayed(timeoutMsg, delayMillis);
    }

    private void startDeleteEngine(@NonNull List<UnzipInfo> infos) {
        // Both flags are reset for each new binding before the callback can fire.
        isExecutedOne = false;
        isTimeOutDelete = false;
        mEngineCallback = new IUpdateEngineCallback.Stub() {
            @Override
            public void onPayloadApplicationComplete(int errorCode) throws RemoteException {
                OucLog.info(TAG, "startDelete onPayloadApplicationComplete， errorCode: " + errorCode);
            }

            @Override
            public void onStatusUpdate(int statusCode, float percent) throws RemoteException {
                if (isExecutedOne || isTimeOutDelete) {
                    OucLog.info(TAG, "startDelete isExecutedOne or isTimeOutDelete " + statusCode);
                    return;
                }
                isExecutedOne = true;
                OucLog.info(TAG, "accessory startDelete onStatusUpdate:" + statusCode);
                // 状态码为0或6时执行删除，否则视为引擎忙碌
                if (statusCode == 0 || statusCode == 6) {
                    boolean isAllSuccess = true;
                    for (UnzipInfo info : infos) {
                        // 删除解压目录
                        int ret = mUpdateClient.deleteDir(info.getUnzipDir());
                        boolean isSuccess = ret == 0;
                        // A non-zero deleteDir return marks that entry failed, and any single
                        // failure makes the overall result false, while the loop still tries every
                        // entry.
                        isAllSuccess = isAllSuccess && isSuccess;
                        String message = "unzip code:" + ret + ", updateEngine status code: " + statusCode;
                        putResult(info.getVersionId(), message, isSuccess);
                    }
                    sendResult(MSG_DELETE, isAllSuccess);
                } else {
                    markEngineBusy(infos, statusCode);
                }
                // Unbinding and closing run after either branch, so the engine is released whether
                // the deletion ran or was refused as busy.
                mUpdateClient.unbindCallback(mEngineCallback);
                mUpdateClient.closeUpdateEngine();
            }
        };
        // Nothing further happens until the engine delivers a status update to this callback.
        VabUpdateEngine.getInstance().bindCallback(mEngineCallback);
    }

    // 解压失败，回滚时删除解压目录
    public void deleteUnzipDir(List<UnzipInfo> unzipInfos) {
        OucLog.info(TAG, "deleteUnzipDir");
        // Results are neither recorded nor reported on this path, and the return codes from
        // deleteDir are ignored.
        if (unzipInfos == null || unzipInfos.isEmpty()) {
            return;
        }
        // The deletions run on the thread pool, so the caller returns at once without waiting for
        // them.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (UnzipInfo info : unzipInfos) {
                    // 删除解压目录
                    mUpdateClient.deleteDir(info.getUnzipDir());
                }
            }
        });
    }

    private class DeleteHandler extends Handler {
        private DeleteHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message clears the pending timeout, so a result that arrives first suppresses
            // the timeout report.
            mHandler.removeMessages(MSG_DELETE_TIMEOUT);
            // A missing or non-Boolean obj counts as a failure.
            boolean isSuccess = msg.obj instanceof Boolean ? (Boolean) msg.obj : false;
            OucLog.info(TAG, "delete msg =" + msg.what + " isSuccess:" + isSuccess);
            switch (msg.what) {
                case MSG_DELETE:
                    // 回调解压目录删除结果
                    mCallback.onResult(mTaskId, isSuccess, mResultMap);
                    break;
                case MSG_DELETE_TIMEOUT:
                    // Setting the flag here makes any later engine status update return early.
                    isTimeOutDelete = true;
                    // The timeout reports false, together with any results already stored.
                    mCallback.onResult(mTaskId, isSuccess, mResultMap);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
