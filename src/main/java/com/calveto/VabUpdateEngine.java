/*
 * Drives a system update engine binder service for the app. It finds the service by name, starts
 * and stops it through two system properties, and forwards install, unpack, delete and query calls
 * to it. The times property acts as a shared count of holders. initEngine raises that count and
 * turns the up switch on, then polls until the service appears. closeUpdateEngine lowers the
 * count, and once it reaches zero it turns the switch off and polls until the service is gone.
 * Callbacks are bound on a background thread that opens the engine first. Forwarding calls made
 * while the cached engine field is null return their failure value without contacting anything.
 */
package com.calveto;

import com.hihonor.android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

import java.util.Arrays;

import com.hihonor.basemodule.utils.StringUtils;

/**
 * VAB升级引擎接口
 */
public class VabUpdateEngine {
    /**
     * 不支持进度
     */
    public static final float NO_PROGRESS = -1.0f;

    private static final String TAG_COMM = "TallaVex";
    /**
     * Log tag used only by startUpdateParaZip; every other log line in this class goes under
     * TAG_COMM.
     */
    private static final String TAG_COMM_PARA = "PARA_OUC";

    /**
     * Binder name used for every lookup; a null lookup result is read as the service not currently
     * running.
     */
    private static final String SERVICE_NAME = "android.os.UpdateEngineService";
    /**
     * BindThread makes at most this many open-and-bind rounds before it gives up.
     */
    private static final int BIND_RETRY_COUNT = 2;
    /**
     * Pause after each failed bind, taken even after the last round, so two failed binds cost 20 s
     * on top of the lookup waits.
     */
    private static final long BIND_RETRY_DELAY_MS = 10000L;

    private static volatile VabUpdateEngine instance;

    /**
     * Cached proxy written by initEngine, waitForEngineClose and resetEngine and read by every
     * forwarding method, which treat null as not connected. waitForEngineClose leaves it null once
     * the service has gone away.
     */
    private IUpdateEngine engine = null;

    private VabUpdateEngine() {
    }

    /**
     * 获取 VabUpdateEngine 单例对象
     *
     * @return instance of VabUpdateEngine
     */
    public static VabUpdateEngine getInstance() {
        // The outer block already holds the class lock, so the inner check runs under the same
        // monitor and at most one instance is ever created; every call takes the lock.
        synchronized (VabUpdateEngine.class) {
            if (instance == null) {
                synchronized (VabUpdateEngine.class) {
                    if (instance == null) {
                        OucLog.info(TAG_COMM, "VabUpdateEngine instance is null, create it.");
                        instance = new VabUpdateEngine();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Opens the engine for one more holder and caches the proxy; returns whether a proxy was
     * obtained. On failure it takes back its own share of the count, so the caller must not call
     * closeUpdateEngine afterwards.
     */
    private boolean initEngine() {
        synchronized (VabUpdateEngine.class) {
            boolean isInitSuccess = false;

            OucLog.info(TAG_COMM, "IUpdateEngine service is null, get it");

            // A count above zero means another holder already has the engine up, so only the count
            // is raised. A count of zero, which is also what an unreadable property gives, first
            // forces the switch off and drains any running service so that the count restarts at
            // 1.
            int times = getUpdateEngineProp(EngineConfig.PROP_TIMES_KEY);
            if (times > 0) {
                setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(times + 1));
            } else {
                setProp(EngineConfig.PROP_UP_KEY, EngineConfig.PROP_FALSE);
                waitForEngineClose();
                setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(1));
            }

            int retry = 0;
            // Round n sleeps n×200 ms before the lookup, so the waits are 200, 400 … 2000 ms,
            // about 11 s in all. The up switch is set again on each round before sleeping.
            for (; retry < EngineConfig.MAX_ATTEMPTS; retry++) {
                setProp(EngineConfig.PROP_UP_KEY, EngineConfig.PROP_TRUE);

                SystemClock.sleep((retry + 1) * EngineConfig.SLEEP_STEP_MS);

                engine = IUpdateEngine.Stub.asInterface(ServiceManagerEx.getService(SERVICE_NAME));
                if (engine != null) {
                    isInitSuccess = true;
                    break;
                }
            }

            // Undoes this call's increment. For example, a count of 3 becomes 2 and the engine
            // stays up for the other holders, while a count of 1 goes to 0 and the engine is
            // switched off and drained.
            if (!isInitSuccess) {
                OucLog.error(TAG_COMM, "init update engine service failed, retry: " + retry);
                int restTimes = getUpdateEngineProp(EngineConfig.PROP_TIMES_KEY) - 1;
                if (restTimes > 0) {
                    setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(restTimes));
                } else {
                    setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(0));
                    setProp(EngineConfig.PROP_UP_KEY, EngineConfig.PROP_FALSE);
                    waitForEngineClose();
                }
            } else {
                OucLog.info(TAG_COMM, "init update engine service success");
            }

            OucLog.log("[initVabUpdateEngine]init update engine service: " + isInitSuccess);
            return isInitSuccess;
        }
    }

    /**
     * Writes the property, then reads it back with default -1 only to show the stored value in the
     * log. A RuntimeException is logged and swallowed, so callers never learn that a write failed.
     * The finally block still logs whatever part of the message was built before the failure.
     */
    private void setProp(String key, String value) {
        StringBuilder infoStr = new StringBuilder();
        infoStr.append("setUpdateEngineProp-> set ");
        try {
            infoStr.append(key);
            infoStr.append(" = ");
            infoStr.append(value);
            SystemPropertiesEx.set(key, value);

            // log get key value
            String getValue = SystemPropertiesEx.get(key, "-1");
            infoStr.append(",get");
            infoStr.append(key);
            infoStr.append(" = ");
            infoStr.append(getValue);
        } catch (RuntimeException e) {
            OucLog.error(TAG_COMM, "setUpdateEngineProp->RuntimeException");
        } finally {
            OucLog.info(TAG_COMM, infoStr.toString());
        }
    }

    /**
     * Polls at most MAX_WAIT_ATTEMPTS times. After lookup i it sleeps i×200 ms, so the first retry
     * is immediate and the rest wait 200 … 1800 ms, about 9 s in total. Each lookup is stored in
     * engine, so on timeout the field keeps a live proxy, and the method returns normally after
     * the warning.
     */
    private void waitForEngineClose() {
        for (int i = 0; i < EngineConfig.MAX_WAIT_ATTEMPTS; i++) {
            engine = IUpdateEngine.Stub.asInterface(ServiceManagerEx.getService(SERVICE_NAME));
            if (engine == null) {
                OucLog.info(TAG_COMM, "UpdateEngine is close");
                return;
            }
            SystemClock.sleep(i * EngineConfig.SLEEP_STEP_MS);
        }
        OucLog.warn(TAG_COMM, "UpdateEngine close is time out!");
    }

    /**
     * 应用多个包
     *
     * @param urls 需要升级的包路径
     * @param payloadOffsets 每个包升级的偏移量
     * @param payloadSizes 每个包升级的大小
     * @param headerKeyValuePairs 传给升级端的参数
     * @return 升级是否启动成功
     */
    public boolean applyMultiPayloads(String[] urls, long[] payloadOffsets, long[] payloadSizes, String[] headerKeyValuePairs) {
        try {
            OucLog.info(TAG_COMM, "UpdateEngine applyMultiPayloads");
            // True here only means the binder call returned without throwing; the payload install
            // itself is not awaited.
            if (engine != null) {
                OucLog.info(TAG_COMM, "call update engine applyMultiPayloads, " +
                        "urls: " + Arrays.toString(urls) +
                        ", payload_offsets: " + Arrays.toString(payloadOffsets) +
                        ", payload_sizes: " + Arrays.toString(payloadSizes) +
                        ", headerKeyValuePairs: " + Arrays.toString(headerKeyValuePairs));
                engine.applyMultiPayloads(urls, payloadOffsets, payloadSizes, headerKeyValuePairs);
                return true;
            } else {
                OucLog.info(TAG_COMM, "mIUpdateEngine is null, abort to call applyMultiPayloads");
            }
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "UpdateEngine applyMultiPayloads error");
        }

        return false;
    }

    /**
     * 绑定升级回调
     *
     * @param callback 升级回调对象
     */
    public void bindCallback(IUpdateEngineCallback callback) {
        // Null is rejected here so no thread is started; run checks again because BindThread can
        // be built on its own.
        if (callback == null) {
            OucLog.error(TAG_COMM, "bindUpdateEngineForCallback callback is null");
            return;
        }
        // The bind runs on its own thread because initEngine can sleep for many seconds; this
        // method returns at once and gives the caller no result.
        BindThread bindThread = new BindThread(callback);
        (new Thread(bindThread, "VabUpdateEngine")).start();
    }

    /**
     * 清理更新信息
     *
     * @param callback 升级回调对象
     */
    public void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) {
        // Gives no result to the caller; a null callback, a missing engine or a failed call is
        // only logged.
        if (callback == null) {
            OucLog.error(TAG_COMM, "cleanupSuccessfulUpdate: callback is null");
            return;
        }

        try {
            if (engine == null) {
                OucLog.error(TAG_COMM, "cleanupSuccessfulUpdate:mIUpdateEngine or mIUpdateEngineCallback is null, abort to bind.");
                return;
            }
            engine.cleanupSuccessfulUpdate(callback);
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "cleanupSuccessfulUpdate:UpdateEngine bindService error, Exception: ");
        }
    }

    /**
     * 关闭更新引擎
     */
    public void closeUpdateEngine() {
        // Lowers the holder count by one; each successful initEngine should be matched by one call
        // here. For example, times 2 writes 1 and leaves the engine up, while times 1, or 0 when
        // unread, gives restTimes ≤ 0 and shuts the engine down.
        synchronized (VabUpdateEngine.class) {
            OucLog.info(TAG_COMM, "call closeUpdateEngine");
            int times = getUpdateEngineProp(EngineConfig.PROP_TIMES_KEY);
            OucLog.info(TAG_COMM, "closeUpdateEngine->times = " + times);
            int restTimes = times - 1;
            if (restTimes > 0) {
                OucLog.info(TAG_COMM, "closeUpdateEngine->restTimes = " + restTimes + ", set times - 1");
                setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(restTimes));
            } else {
                OucLog.info(TAG_COMM, "closeUpdateEngine->restTimes = " + restTimes + ", set switch " + EngineConfig.PROP_FALSE);
                setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(0));
                setProp(EngineConfig.PROP_UP_KEY, EngineConfig.PROP_FALSE);
                waitForEngineClose();
            }
        }
    }

    /**
     * 强制关闭更新引擎
     */
    public void closeEngineForcibly() {
        // Ignores the count and drops every holder's share at once, then switches the engine off
        // and waits for it to go away.
        synchronized (VabUpdateEngine.class) {
            OucLog.info(TAG_COMM, "call closeUpdateEngineForcibly");
            setProp(EngineConfig.PROP_TIMES_KEY, String.valueOf(0));
            setProp(EngineConfig.PROP_UP_KEY, EngineConfig.PROP_FALSE);
            waitForEngineClose();
        }
    }

    /**
     * 删除指定目录，返回删除结果
     *
     * @param deleteDir 删除路径,绝对路径.
     * @return 删除结果；deleteDir为空、引擎为空或调用异常时返回-1
     */
    public int deleteDir(String deleteDir) {
        // Null and empty paths both return -1 without contacting the service.
        if (TextUtils.isEmpty(deleteDir)) {
            OucLog.error(TAG_COMM, "deleteUnzipDir deleteDir is null");
            return -1;
        }

        // Stays -1 when no engine is cached or the call fails. Only SecurityException and
        // RemoteException are caught, so any other exception reaches the caller.
        int deleteResult = -1;
        try {
            if (engine != null) {
                deleteResult = engine.deleteDir(deleteDir);
            }
        } catch (SecurityException | RemoteException e) {
            OucLog.error(TAG_COMM, "UpdateEngine deleteUnzipDir SecurityException  or RemoteException");
        }
        return deleteResult;
    }

    /**
     * 获取复制结果
     *
     * @return copyResult 复制结果
     */
    public String getCopyResult() {
        // Holds the class lock, so this waits while initEngine or a close is polling. Returns ""
        // when there is no engine or on RemoteException.
        synchronized (VabUpdateEngine.class) {
            String copyResult = "";
            try {
                if (engine != null) {
                    copyResult = engine.getCopyResult();
                }
            } catch (RemoteException e) {
                OucLog.error(TAG_COMM, "getCopyResult:UpdateEngine error, Exception");
            }
            return copyResult;
        }
    }

    /**
     * 获取更新结果
     *
     * @param method 更新方法
     * @return 返回结果
     */
    public int getResult(String method) {
        // Returns -1 both when there is no engine and when the call throws, so a caller cannot
        // tell these cases from a service result of -1.
        try {
            if (engine == null) {
                OucLog.error(TAG_COMM, "getResult:mIUpdateEngine or mIUpdateEngineCallback is null, abort to bind.");
                return -1;
            }
            return engine.getResult(method);
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "cleanupSuccessfulUpdate:UpdateEngine bindService error, Exception: ");
            return -1;
        }
    }

    /**
     * 获取系统配置
     *
     * @param key 配置Key
     * @return 返回值，读取异常时返回0
     */
    public int getUpdateEngineProp(@NonNull String key) {
        // A missing property is read as "0", and a RuntimeException also gives 0. initEngine and
        // closeUpdateEngine therefore treat an unreadable count the same as no holders.
        OucLog.debug(TAG_COMM, "getUpdateEngineProp->" + key);
        int value = 0;
        try {
            value = StringUtils.parseIntOrDefault(SystemPropertiesEx.get(key, "0"));
        } catch (RuntimeException e) {
            OucLog.error(TAG_COMM, "getUpdateEngineProp->RuntimeException");
        }
        return value;
    }

    /**
     * 获取心跳
     *
     * @return 心跳值
     */
    public int getHeartBeatCount() {
        int vabHeartBeatCount = 0;
        try {
            // There is no null check. With no engine cached, the NullPointerException lands in the
            // catch-all and 0 is returned, the same as a failed call.
            vabHeartBeatCount = engine.getVabHeartBeatCount();
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "UpdateEngine getVabHeartBeatCount error, Exception: " + e);
        }
        OucLog.info(TAG_COMM, "getVabHeartBeatCount: " + vabHeartBeatCount);
        return vabHeartBeatCount;
    }

    /**
     * 查询MergeState状态<br/>
     *
     * @return 返回结果
     */
    public int getMergeState() {
        int mergeState = -1;

        try {
            // Same pattern as getHeartBeatCount: no engine or any failure leaves -1.
            mergeState = engine.getVabMergeState();
            OucLog.debug(TAG_COMM, "getVabMergeState: " + mergeState);
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "UpdateEngine getVabMergeState error");
        }
        return mergeState;
    }

    /**
     * 获取superfreespace结果
     *
     * @return super分区剩余空间
     */
    public long getSuperFreeSpace() {
        // Under the class lock; 0 is returned when there is no engine or on RemoteException and is
        // logged like a real reading.
        synchronized (VabUpdateEngine.class) {
            long temp = 0;
            try {
                if (engine != null) {
                    temp = engine.getVabSuperFreeSpace();
                }
            } catch (RemoteException e) {
                OucLog.error(TAG_COMM, "getVabSuperFreeSpace:UpdateEngine error, Exception");
            }
            OucLog.info(TAG_COMM, "getVabSuperFreeSpace result=" + temp);
            return temp;
        }
    }

    /**
     * 覆盖冷补丁分区
     *
     * @return boolean
     */
    public boolean overwriteColdPatchPartitions() {
        try {
            OucLog.info(TAG_COMM, "UpdateEngine overwriteColdPatchPartitions");
            if (engine != null) {
                OucLog.info(TAG_COMM, "call OverwriteColdPatchPartitions");
                // Passes on the service's own boolean; false also covers no engine and any
                // exception.
                return engine.overwriteColdPatchPartitions();
            } else {
                OucLog.info(TAG_COMM, "mIUpdateEngine is null, abort to call OverwriteColdPatchPartitions");
            }
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "OverwriteColdPatchPartitions error");
        }
        return false;
    }

    /**
     * Engine重置
     *
     * @param callback 升级回调对象
     * @return boolean
     */
    public boolean resetEngine(IUpdateEngineCallback callback) {
        OucLog.info(TAG_COMM, "resetVabUpdateEngine");
        // Looks the service up again without touching the properties, so it neither starts the
        // service nor changes the holder count. The unbind then goes to this fresh proxy, and the
        // returned value only says whether the service is registered right now.
        engine = IUpdateEngine.Stub.asInterface(ServiceManagerEx.getService(SERVICE_NAME));
        unbindCallback(callback);
        return engine != null;
    }

    /**
     * 启动参数移除
     *
     * @param domain 域信息
     * @param cfgDir 配置文件路径
     * @return boolean
     */
    public boolean startRemovePara(String domain, String cfgDir) {
        try {
            if (engine == null) {
                OucLog.error(TAG_COMM, "UpdateEngine callRemovePara mIUpdateEngine is null, abort to call startRemovePara");
                return false;
            }
            OucLog.info(TAG_COMM, "callRemovePara domain:" + domain + ",cfgDir:" + cfgDir);
            // True afterwards only means the call returned without an exception.
            engine.startRemovePara(domain, cfgDir);
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "UpdateEngine callRemovePara return false, Exception");
            return false;
        }
        // 检测通过，才返回true
        return true;
    }

    /**
     * 启动升级
     *
     * @param zipPath 升级zip包绝对路径
     * @param installPartition 版本安装分区
     * @param cfgDir 配置文件路径
     * @return boolean
     */
    public boolean startUpdateParaZip(String zipPath, String installPartition, String cfgDir) {
        try {
            if (engine == null) {
                OucLog.error(TAG_COMM_PARA, "UpdateEngine startUpdateParaZip mIUpdateEngine is null, abort to call startUpdateParaZip");
                return false;
            }
            OucLog.info(TAG_COMM_PARA, "UpdateEngine startUpdateParaZip zipPath:" + zipPath + ",installPath:" + installPartition + ",cfgDir:" + cfgDir);
            // Same contract as startRemovePara, logged under the parameter tag.
            engine.startUpdateParaZip(zipPath, installPartition, cfgDir);
        } catch (Exception e) {
            OucLog.error(TAG_COMM_PARA, "startUpdateParaZip applyUpdateZip return false, Exception");
            return false;
        }
        // 启动参数区升级成功
        return true;
    }

    /**
     * 启动升级
     *
     * @param payloadPath 升级zip包绝对路径
     * @return boolean
     */
    public boolean startUpdateZip(String payloadPath) {

        try {
            OucLog.info(TAG_COMM, "UpdateEngine startUpdateZip");
            if (engine != null) {
                OucLog.info(TAG_COMM, "call update engine startUpdateZip " +
                        "patchPath: " + payloadPath);
                // Returns true once the call returns; failures in the install itself are not
                // reported here.
                engine.startUpdateZip(payloadPath);
                return true;
            } else {
                OucLog.info(TAG_COMM, "mIUpdateEngine is null, abort to call startUpdateZip");
            }
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "UpdateEngine startUpdateZip error");
        }

        return false;
    }

    /**
     * 启动升级
     *
     * @param payloadPath 升级zip包绝对路径
     * @param installPartition 版本安装分区
     * @return boolean
     */
    public boolean startUpdateZipWithPath(String payloadPath, String installPartition) {

        try {
            OucLog.info(TAG_COMM, "UpdateEngine startUpdateZip");
            if (engine != null) {
                OucLog.info(TAG_COMM, "call update engine startUpdateZip " +
                        "payloadPath=" + payloadPath + ", updatePath=" + installPartition);
                // Same contract as startUpdateZip, but also passes the target partition.
                engine.StartUpdateZipWithPath(payloadPath, installPartition);
                return true;
            } else {
                OucLog.info(TAG_COMM, "mIUpdateEngine is null, abort to call startUpdateZip");
            }
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "UpdateEngine startUpdateZip error");
        }

        return false;
    }

    /**
     * 解绑升级回调
     *
     * @param callback 升级回调对象
     */
    public void unbindCallback(IUpdateEngineCallback callback) {
        OucLog.info(TAG_COMM, "updateEngine unbindCallback");
        // Returns quietly when either the callback or the engine is missing; a false unbind result
        // is only logged.
        if (callback == null || engine == null) {
            OucLog.info(TAG_COMM, "unbindCallback callback or mIUpdateEngine is null");
            return;
        }
        try {
            boolean unbindResult = engine.unbind(callback);
            if (!unbindResult) {
                OucLog.info(TAG_COMM, "updateEngine unbindCallback failed");
            }
        } catch (Exception e) {
            OucLog.error(TAG_COMM, "unbindCallback error");
        }
    }

    /**
     * 校验并解压升级包
     *
     * @param unzipSrc 解压源路径,绝对路径,需包含文件名
     * @param unzipDst 解压目标路径,绝对路径.
     * @return 解压状态；引擎为空或调用异常时返回-1
     */
    public int checkPkgAndUncompress(String unzipSrc, String unzipDst) {
        int unzipStatus = -1;
        try {
            if (engine != null) {
                // With no engine cached, status stays -1, and the line below still logs that call
                // as a success with status -1.
                unzipStatus = engine.checkPkgValidAndUncompress(unzipSrc, unzipDst);
            }
            OucLog.info(TAG_COMM, "unzipDir call success, status: " + unzipStatus);
        } catch (SecurityException | RemoteException e) {
            OucLog.error(TAG_COMM, "unzipOrDir SecurityException or RemoteException");
        }

        return unzipStatus;
    }

    /**
     * EngineConfig
     */
    public static final class EngineConfig {
        /**
         * 无意义值：-1
         */
        public static final int NO_VALUE = -1;

        /**
         * 零：0
         */
        public static final int ZERO = 0;

        /**
         * 常量：3
         */
        public static final int THREE = 3;

        /**
         * 常量：4
         */
        public static final int FOUR = 4;

        /**
         * 常量：5
         */
        public static final int FIVE = 5;

        /**
         * 常量：6
         */
        public static final int SIX = 6;

        /**
         * 升级超时限制：300
         */
        public static final int TIMEOUT_LIMIT = 300;

        /**
         * 常量：11
         */
        public static final int ELEVEN = 11;

        /**
         * 打开更新引擎属性次数
         */
        public static final String PROP_TIMES_KEY = "mscw.tallavex.update_engine.times";

        /**
         * 更新引擎是否启动的属性
         */
        public static final String PROP_UP_KEY = "mscw.tallavex.update_engine.up";

        /**
         * 属性值：true
         */
        public static final String PROP_TRUE = "true";

        /**
         * 属性值：false
         */
        public static final String PROP_FALSE = "false";

        /**
         * 最大尝试次数
         */
        public static final int MAX_ATTEMPTS = 10;

        /**
         * 休眠步长
         */
        public static final long SLEEP_STEP_MS = 200L;

        /**
         * 重试次数
         */
        public static final int RETRY_LIMIT = 3;

        /**
         * 等待引擎关闭的最大尝试次数：10
         */
        public static final int MAX_WAIT_ATTEMPTS = 10;
    }

    /**
     * ErrorCode
     */
    public static final class ErrorCode {
        /**
         * 错误码：-1
         */
        public static final int ERROR_UNKNOWN = -1;

        /**
         * 错误码：0
         */
        public static final int ERROR_NONE = 0;

        /**
         * 错误码：1
         */
        public static final int ERROR_ONE = 1;

        /**
         * 错误码：4
         */
        public static final int ERROR_FOUR = 4;

        /**
         * 错误码：5
         */
        public static final int ERROR_FIVE = 5;

        /**
         * 错误码：6
         */
        public static final int ERROR_SIX = 6;

        /**
         * 错误码：7
         */
        public static final int ERROR_SEVEN = 7;

        /**
         * 错误码：8
         */
        public static final int ERROR_EIGHT = 8;

        /**
         * 错误码：9
         */
        public static final int ERROR_NINE = 9;

        /**
         * 错误码：10
         */
        public static final int ERROR_TEN = 10;

        /**
         * 错误码：11
         */
        public static final int ERROR_ELEVEN = 11;

        /**
         * 错误码：12
         */
        public static final int ERROR_TWELVE = 12;

        /**
         * 错误码：51
         */
        public static final int ERROR_FIFTY_ONE = 51;

        /**
         * 错误码：52
         */
        public static final int ERROR_FIFTY_TWO = 52;

        /**
         * 错误码：60
         */
        public static final int ERROR_SIXTY = 60;

        /**
         * 错误码：61
         */
        public static final int ERROR_SIXTY_ONE = 61;

        /**
         * 错误码：5005
         */
        public static final int ERROR_5005 = 5005;

        /**
         * 错误码：702
         */
        public static final int ERROR_702 = 702;

        /**
         * 错误码：1， 成功状态
         */
        public static final int ERROR_SUCCESS = 1;
    }

    /**
     * UpdateStatus
     */
    public static final class UpdateStatus {
        /**
         * 不是最新状态
         */
        public static final int STATE_INVALID = -1;

        /**
         * 闲置
         */
        public static final int STATE_IDLE = 0;

        /**
         * 准备中
         */
        public static final int STATE_PREPARING = 1;

        /**
         * 下载中
         */
        public static final int STATE_DOWNLOADING = 2;

        /**
         * 校验中
         */
        public static final int STATE_VERIFYING = 3;

        /**
         * 定稿
         */
        public static final int STATE_FINALIZING = 4;

        /**
         * 更新完成
         */
        public static final int STATE_UPDATED = 5;

        /**
         * 错误报告中
         */
        public static final int STATE_REPORTING_ERROR = 6;

        /**
         * 回滚状态
         */
        public static final int STATE_ROLLED_BACK = 7;
    }

    /**
     * Inner class, so it reads the outer engine field and calls initEngine and closeUpdateEngine
     * on the singleton.
     */
    private class BindThread implements Runnable {
        private final IUpdateEngineCallback callback;

        public BindThread(IUpdateEngineCallback callback) {
            this.callback = callback;
        }

        /**
         * Returns the service's bind result, or false when no engine is cached or the call throws.
         */
        private boolean bindEngine() {
            try {
                if (null == engine) {
                    OucLog.error(TAG_COMM, "mIUpdateEngine or mIUpdateEngineCallback is null, abort to bind.");
                    return false;
                }
                OucLog.info(TAG_COMM, "start to bind update engine service.");
                boolean bindResult = engine.bind(callback);
                OucLog.info(TAG_COMM, "binding update engine result is " + bindResult);
                return bindResult;
            } catch (Exception e) {
                OucLog.error(TAG_COMM, "bindService error");
            }
            return false;
        }

        @Override
        public void run() {
            OucLog.debug(TAG_COMM, "in update engine bind thread");
            if (null == callback) {
                OucLog.error(TAG_COMM, "VabUpdateEngineBindThread callback is null");
                return;
            }
            // Each round opens the engine, which adds one holder, and then tries to bind. A failed
            // bind is followed by closeUpdateEngine, which removes that holder again. A failed
            // initEngine has already removed its own share, so the thread returns without closing.
            // After a successful bind the count stays raised until someone calls
            // closeUpdateEngine.
            for (int bindCount = 0; bindCount < BIND_RETRY_COUNT; bindCount++) {
                if (!initEngine()) {
                    OucLog.error(TAG_COMM, "VabUpdateEngineBindThread openVabUpdateEngine failed!");
                    return;
                }
                boolean bindResult = bindEngine();
                OucLog.log("[BindThread] bindResult = " + bindResult);
                if (bindResult) {
                    OucLog.info(TAG_COMM, "UpdateEngine bind success.");
                    return;
                } else {
                    OucLog.warn(TAG_COMM, "UpdateEngine bind failed, bind time: " + bindCount + ", retry after: " + BIND_RETRY_DELAY_MS + "ms");
                    // Closing before the pause means that, when this thread was the only holder,
                    // the service is stopped, and the next initEngine starts it from a clean
                    // state.
                    closeUpdateEngine();
                    // 绑定失败，关闭服务端进程，10s之后再重试绑定
                    SystemClock.sleep(BIND_RETRY_DELAY_MS);
                }
            }
            OucLog.error(TAG_COMM, "UpdateEngine bind failed");
        }
    }
}
