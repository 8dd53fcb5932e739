/*
 * Uncompresses update packages through the update engine and reports per-version results to an
 * UnzipCallback. startUnzip validates the entries and creates their target directories. It treats
 * a running VAB mix update as a busy engine; otherwise it arms a timeout scaled by the entry count
 * and binds an engine callback. The first status update either uncompresses every package or marks
 * every entry as busy, and the results flow through the main-looper handler. Failures and timeouts
 * start directory cleanup through DeleteTask and a callback delayed by three seconds, while busy
 * results are reported at once.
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
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.SequenceGenerator;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.vab.control.VabMixUpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnzipTask {
    private static final String TAG = "ACC_OUC";

    private static final int MSG_UNZIP_COMPLETE = 4;

    private static final int MSG_UNZIP_TIMEOUT = 2;

    private static final int MSG_UPDATE_ENGINE_BUSY = 6;

    /**
     * Error code stored in every entry when the engine is busy; the VAB mix busy path passes -1
     * only as the status code in the message.
     */
    private static final int ENGINE_BUSY_ERROR = 300;

    private int mTaskId;

    private List<UnzipInfo> mUnzipInfos;

    private UnzipCallback mCallback;

    private VabUpdateEngine mUpdateClient = VabUpdateEngine.getInstance();

    // 失败结果的延迟回调时间
    private final long mTimeoutDelay = 3 * 1000;

    /**
     * Version ids accepted by validation that have not yet been uncompressed; whatever remains
     * when the timeout fires is marked as timed out.
     */
    private List<String> mUnzippedVersionIds = new ArrayList<>(UnzipConstants.HASH_MAP_INIT_SIZE);

    // 解压超时时间
    private int mTimeoutSeconds = TallaVexApplication.getSettings().getTaskTimeoutSeconds();

    /**
     * Per-version outcomes keyed by version id; a later put for the same id replaces the earlier
     * one, so the unzip results overwrite the validation results.
     */
    private HashMap<String, UnzipInfo> mResultMap = new HashMap<>(UnzipConstants.HASH_MAP_INIT_SIZE);

    private IUpdateEngineCallback mEngineCallback = null;

    /**
     * Set by the first engine status update so that later updates from the same binding are
     * skipped.
     */
    private boolean isExecutedOne = false;

    /**
     * Set when the timeout message is handled; status updates that arrive afterwards do nothing.
     */
    private boolean isTimeOutUnzip = false;

    private UnzipHandler mHandler = new UnzipHandler(Looper.getMainLooper());

    /**
     * Entries without a version id are left out of the result map.
     */
    private void putResult(String versionId, boolean isSuccess, String message, int errorCode) {
        if (TextUtils.isEmpty(versionId)) {
            return;
        }
        UnzipInfo result = new UnzipInfo();
        result.setSuccess(isSuccess);
        result.setMessage(message);
        result.setErrorCode(errorCode);
        mResultMap.put(versionId, result);
    }

    /*
     * 校验每个要解压的升级包的有效性，若不满足则直接回调结果，结果为失败
     * 版本ID、解压目录或文件名为空，则无效
     * 解压目录不存在且创建失败，则无效
     * 解压目录不存在且创建成功，则有效
     */
    private boolean checkUnzipInfos(List<UnzipInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return false;
        }
        boolean isMakeDirFail = false; // 创建目录失败标志位
        boolean isFileNameOrDirEmpty = false; // 文件名或解压目录为空标志位
        boolean isVersionIdEmpty = false; // 版本 ID 为空标志位
        // The loop checks every entry instead of stopping at the first failure, so each valid
        // entry still gets its directory created and a result recorded.
        for (UnzipInfo info : infos) {
            if (info == null) {
                isVersionIdEmpty = true;
                continue;
            }
            String versionId = info.getVersionId();
            if (TextUtils.isEmpty(versionId)) {
                OucLog.info(TAG, "checkUnzipInfoList versionId is empty");
                isVersionIdEmpty = true;
                continue;
            }
            // Recorded before the directory checks, so entries that fail those checks are also
            // listed.
            mUnzippedVersionIds.add(versionId);
            String unzipDir = info.getUnzipDir();
            String fileName = info.getFileName();
            if (TextUtils.isEmpty(unzipDir) || TextUtils.isEmpty(fileName)) {
                OucLog.info(TAG, "versionId or unzipDir or fileName is empty");
                putResult(versionId, false, "unzipDir or fileName is empty", -1);
                isFileNameOrDirEmpty = true;
                continue;
            }
            File destDirFile = new File(unzipDir);
            // An existing directory is reused; mkdirs also creates any missing parent directories.
            if (!destDirFile.isDirectory()) {
                if (!destDirFile.mkdirs()) {
                    OucLog.info(TAG, "startUnzip aborted can't create file directory");
                    putResult(versionId, false, "create directory fail ", -1);
                    isMakeDirFail = true;
                    continue;
                }
            }
            // The -1 here is a placeholder; a later uncompress run replaces this entry with its
            // return code.
            putResult(versionId, true, "create directory success ", -1);
            AccessoryUtils.setFilePermission(new File(unzipDir), true, true, true);
        }
        // Any single bad entry fails the whole batch. For example, two valid entries and one with
        // an empty file name return false, even though two directories were created.
        return !isVersionIdEmpty && !isFileNameOrDirEmpty && !isMakeDirFail;
    }

    private void notifyCallbackDelayed() {
        // 解压失败时，删除解压目录
        new DeleteTask().deleteUnzipDir(mUnzipInfos);
        // The callback is not tied to the completion of the pool deletions; it is only delayed by
        // mTimeoutDelay (3000 ms) and reports false with the map as filled so far.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 回调解压失败结果
                mCallback.onResult(mTaskId, false, mResultMap);
            }
        }, mTimeoutDelay);
    }

    // 引擎忙碌时，所有解压对象记为失败
    private void handleEngineBusy(List<UnzipInfo> unzipInfos, int statusCode) {
        for (UnzipInfo info : unzipInfos) {
            String message = "unzip fail updateEngine busy, updateEngine code: " + statusCode;
            putResult(info.getVersionId(), false, message, ENGINE_BUSY_ERROR);
        }
        // Uses its own message so the handler reports at once, without the cleanup and delay of
        // the failure path.
        sendResult(MSG_UPDATE_ENGINE_BUSY, false);
    }

    private synchronized void sendResult(int msgWhat, boolean isUnzipSuccess) {
        OucLog.info(TAG, "sendMessage msgWhat = " + msgWhat + " isUnzipSuccess =" + isUnzipSuccess);
        // Posting moves callback delivery onto the main looper and lets the handler cancel the
        // pending timeout.
        Message msg = mHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = isUnzipSuccess;
        mHandler.sendMessage(msg);
    }

    /*
     *  在指定时间内没有收到引擎的解压结果，则认为超时
     */
    private void scheduleTimeout(){
        Message timeout = mHandler.obtainMessage();
        timeout.what = MSG_UNZIP_TIMEOUT;
        timeout.obj = false;
        // For example, a 60 s setting and 2 packages give 60 * 1000 * 2 = 120000 ms; the long
        // literal keeps the product in long arithmetic.
        long timeoutDelay = mTimeoutSeconds * 1000L * mUnzipInfos.size();
        OucLog.info(TAG, "deleteUnzipDir mTaskId= " + mTaskId + " timeout= " + timeoutDelay);
        mHandler.sendMessageDelayed(timeout, timeoutDelay);
    }

    /* 注册引擎回调，收到引擎状态后执行解压，
       引擎不回调结果时由超时机制处理 */
    private void startUpdateZip(@NonNull List<UnzipInfo> infos) {
        isExecutedOne = false;
        isTimeOutUnzip = false;
        mEngineCallback = new IUpdateEngineCallback.Stub() {
            @Override
            public void onPayloadApplicationComplete(int errorCode) throws RemoteException {
                OucLog.info(TAG, "startUpdateZip " +
                    "onPayloadApplicationComplete， errorCode: " + errorCode);
            }

            @Override
            public void onStatusUpdate(int statusCode, float percent) throws RemoteException {
                // Only the first status update of this binding is acted on, and none after the
                // timeout has been handled.
                if (isExecutedOne || isTimeOutUnzip) {
                    OucLog.info(TAG, "startUpdateZip isExecutedOne or isTimeOutUnZip " + statusCode);
                    return;
                }
                isExecutedOne = true;
                OucLog.info(TAG, "accessory startUpdateZip onStatusUpdate:" + statusCode);
                // 状态码为0或6时执行解压，否则视为引擎忙碌
                if (statusCode == 0 ||
                    statusCode == 6) {
                    boolean isAllSuccess = true;
                    for (UnzipInfo info : infos) {
                        // 解压升级包
                        int ret = mUpdateClient.
                            checkPkgAndUncompress(info.getFileName(), info.getUnzipDir());
                        // Removed whether or not the uncompress succeeded, so a later timeout does
                        // not overwrite this entry's result.
                        mUnzippedVersionIds.remove(info.getVersionId());
                        boolean isSuccess = ret == 0;
                        String message = "unzip code:" + ret + ", updateEngine status code: " + statusCode;
                        isAllSuccess = isAllSuccess && isSuccess;
                        // The raw uncompress return code becomes the entry's errorCode; zero
                        // counts as success.
                        putResult(info.getVersionId(), isSuccess, message, ret);
                    }
                    sendResult(MSG_UNZIP_COMPLETE, isAllSuccess);
                } else {
                    handleEngineBusy(infos, statusCode);
                }
                // The engine is released after either branch, whether the packages were
                // uncompressed or refused as busy.
                mUpdateClient.unbindCallback(mEngineCallback);
                mUpdateClient.closeUpdateEngine();
            }
        };
        VabUpdateEngine.getInstance().bindCallback(mEngineCallback);
    }

    public int startUnzip(@NonNull List<UnzipInfo> unzipInfos, @NonNull UnzipCallback callback) {
        OucLog.info(TAG, "startUnzip mTaskId= " + mTaskId);
        mTaskId = SequenceGenerator.next();
        mCallback = callback;
        // A validation failure goes through MSG_UNZIP_COMPLETE with false, so it takes the delayed
        // failure path.
        if (!checkUnzipInfos(unzipInfos)) {
            OucLog.info(TAG, "startUnzip isMakeDirFail false");
            sendResult(MSG_UNZIP_COMPLETE, false);
            return mTaskId;
        }
        // Assigned only after validation passes; scheduleTimeout and the failure cleanup read this
        // field.
        mUnzipInfos = unzipInfos;
        // VABMIX升级运行中，按引擎忙碌处理
        if (VabMixUpdateManager.getInstance().isBusy()) {
            OucLog.info(TAG, "startUnzip vab mix running");
            handleEngineBusy(mUnzipInfos, -1);
            return mTaskId;
        }
        // The timeout is armed before binding, so a result is still produced if the engine never
        // sends a status update.
        scheduleTimeout();
        startUpdateZip(mUnzipInfos);
        // The id is returned before any result arrives and matches the taskId later passed to
        // onResult.
        return mTaskId;
    }

    private class UnzipHandler extends Handler {
        private UnzipHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message cancels the pending timeout, including the busy and failure messages.
            mHandler.removeMessages(MSG_UNZIP_TIMEOUT);
            boolean isSuccess = msg.obj instanceof Boolean ? (Boolean) msg.obj : false;
            OucLog.info(TAG, "unzip msg =" + msg.what + " isUnzipSuccess:" + isSuccess);
            switch (msg.what) {
                case MSG_UNZIP_COMPLETE:
                    // Only full success is reported at once; any failed entry sends the whole
                    // batch to cleanup and the delayed report.
                    if (isSuccess) {
                        mCallback.onResult(mTaskId, true, mResultMap);
                    } else {
                        notifyCallbackDelayed();
                    }
                    break;
                case MSG_UNZIP_TIMEOUT:
                    // Makes any later engine status update return early.
                    isTimeOutUnzip = true;
                    // Only entries still pending are relabelled; entries already uncompressed keep
                    // their results.
                    for (String versionId : mUnzippedVersionIds) {
                        putResult(versionId, false, "unzip time out", -1);
                    }
                    notifyCallbackDelayed();
                    break;
                case MSG_UPDATE_ENGINE_BUSY:
                    mCallback.onResult(mTaskId, false, mResultMap);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
