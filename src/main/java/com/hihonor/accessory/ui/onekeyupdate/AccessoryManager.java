/*
 * Keeps one shared list of stored accessories, works out which ones are reachable, and runs the
 * new-version check for them. initAccessoryInfo clears the three lists, reloads every device
 * record from AccessoryDao and then walks the pending list one record at a time through
 * connectNextDevice. Each record is either taken as connected from its stored firmware row or
 * queried through tryConnect, and each result moves the chain to the next record. When the pending
 * list is empty the stored InitCallback fires, and checkNewVersion then checks the connected
 * accessories and passes any new versions to their controllers. A content observer on the device
 * table starts this whole sequence again on a pool thread when the stored rows and the tracked
 * lists disagree.
 */
package com.hihonor.accessory.ui.onekeyupdate;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.model.check.CheckCallback;
import com.hihonor.accessory.model.check.UpdateCheckManager;
import com.hihonor.accessory.model.install.InstallManager;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.AccessoryContract;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.tallavex.mvp.model.mainentrance.AccessoryItem;
import com.hihonor.searchmodule.accessory.AccessorySearchTask;
import com.hihonor.searchmodule.accessory.NewVersionInfo;

import app.broadcast.BroadcastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 管理配件列表和固件信息的获取
 *
 */
public class AccessoryManager {
    /**
     * Values for the updateType argument of notifyDeviceChange; only CHANGE_NEW_VERSION has its
     * own branch, the other two fall through to the device-table notification.
     */
    public static final int CHANGE_DEVICE = 0; //设备变化
    public static final int CHANGE_CONNECT = 1; //连接状态变化
    public static final int CHANGE_NEW_VERSION = 2;
    /**
     * Sent as the data of every refresh broadcast from this class, so receivers can tell these
     * refreshes apart.
     */
    public static final String CHECK_BUTTON_TAG = "accessory_check_button"; //检测按钮点击tag

    /**
     * How long tryConnect waits for a device-info reply before it reports the record as not
     * connected.
     */
    private static final int TIMEOUT_MS = 500;

    /**
     * Built eagerly, so the constructor's observer registration runs once, when the class is first
     * used.
     */
    private static final AccessoryManager INSTANCE = new AccessoryManager();

    /**
     * Set by initAccessoryInfo and fired by connectNextDevice once the pending list is empty; a
     * later init call replaces it.
     */
    private InitCallback initCallback;

    /**
     * 监听设备信息状态变化
     */
    private ContentObserver accessoryObserver;

    /**
     * 待处理连接的设备
     */
    private List<DeviceFirmwareRecord> deviceModelList = new ArrayList<>();

    /**
     * 连接上的蓝牙信息
     */
    private List<AccessoryInfo> connectedList = new ArrayList<>();

    /**
     * 未连接上的设备
     */
    private List<DeviceFirmwareRecord> unConnectModelList = new ArrayList<>();

    /**
     * 是否需要刷新查询数据库
     */
    private boolean needRefresh = true;

    /**
     * 私有构造方法
     */
    private AccessoryManager() {
        // Registering here means only this single instance ever observes the device table.
        registerDeviceObserver();
    }

    /**
     * 获取单例实例
     *
     * @return 单例实例
     */
    public static AccessoryManager getInstance() {
        return INSTANCE;
    }


    /**
     * 新版本检测回调接口
     */
    public interface NewVersionCallback {
        /**
         * 检测完成回调
         *
         * @param hasNewVersion 是否有新版本可用
         */
        void onNewVersionChecked(boolean hasNewVersion);
    }

    /**
     * 完成初始化数据的回调接口
     */
    public interface InitCallback {
        /**
         * 初始化完成回调
         */
        void onInitFinished();
    }



    /**
     * Chains a full reload and a version check: init must finish first so that connectedList is
     * filled before checkNewVersion reads it.
     */
    private void refreshNewVersionAfterInit() {
        // 完成后通过回调触发newVersionRefresh
        initAccessoryInfo(new InitCallback() {
            @Override
            public void onInitFinished() {
                // Runs on whatever thread finished the connect chain, which may be the main looper
                // thread of a timeout handler.
                checkNewVersion(new NewVersionCallback() {
                    @Override
                    public void onNewVersionChecked(boolean hasNewVersion) {
                        LogUtil.logInfo("ACC_OUC", "init accessory newVersionRefresh hasAccessoryNewVersion " + hasNewVersion);
                        // 通知UI刷新
                        BroadcastUtil.sendLocalBroadcastWithData("com.hihonor.tallavex.action.ACTION_REFRESH_NEW_VERISON_LIST", CHECK_BUTTON_TAG);
                    }
                });
            }
        });
    }

    private void scheduleNewVersionRefresh() {
        LogUtil.logInfo("ACC_OUC", "init accessory newVersionRefresh");
        // Moved onto a pool thread because init queries the database and starts device queries,
        // and onChange arrives on the main thread.
        ThreadPoolManager.getInstance().execute(() -> refreshNewVersionAfterInit());
    }

    /**
     * 创建并注册ContentObserver，用于监听设备数据变化
     *
     */
    private void registerDeviceObserver() {
        // The handler uses the main looper, so onChange and its database query run on the main
        // thread.
        accessoryObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                List<DeviceFirmwareRecord> list = AccessoryDao.getInstance().queryAllAccessories(TallaVexApplication.getInstance());
                LogUtil.logInfo("ACC_OUC", "mAccessoryDeviceObserver onChange size ="
                        + list.size() + " mDeviceUnConnectModelList" + unConnectModelList.size() + " " + connectedList.size());
                // Example: 3 stored rows with 2 connected and 1 unconnected match in count, but
                // the unconnected entry still starts a refresh; 3 rows with 3 connected and 0
                // unconnected start nothing.
                if (list.size() != (unConnectModelList.size() + connectedList.size()) || unConnectModelList.size() > 0) {
                    // 安排新版本刷新 - 在后台线程执行
                    scheduleNewVersionRefresh();
                }
            }
        };
        // 注册ContentObserver
        TallaVexApplication.getInstance().getContentResolver().registerContentObserver(AccessoryContract.DeviceColumns.CONTENT_URI, true, accessoryObserver);
    }

    /**
     * 将连接结果回调接口
     */
    private interface ConnectCallback {
        /**
         * 连接结果回调
         *
         * @param model 设备型号和MAC地址
         * @param isConnect 是否连接成功
         * @param info 设备信息（连接成功时不为null）
         */
        void onConnectResult(DeviceFirmwareRecord model, boolean isConnect, AccessoryInfo info);
    }

    /**
     * 处理设备连接结果：在待连接列表中则移除并连接下一个设备，否则通知刷新
     *
     * @param deviceFirmwareRecord 设备记录
     */
    private synchronized void onDeviceConnected(DeviceFirmwareRecord deviceFirmwareRecord) {
        // Matched with equals against the pending list; only a pending record moves the chain
        // forward, so each record advances it at most once.
        if (deviceModelList.contains(deviceFirmwareRecord)) {
            LogUtil.logInfo("ACC_OUC", "callBackIsConnect remove =" + deviceModelList.remove(deviceFirmwareRecord));
            connectNextDevice();
        } else {
            // A result for a record that is no longer pending, such as one arriving after its
            // timeout already advanced the chain, only asks the UI to refresh.
            BroadcastUtil.sendLocalBroadcastWithData("com.hihonor.tallavex.action.ACTION_REFRESH_NEW_VERISON_LIST", CHECK_BUTTON_TAG);
        }
    }

    /**
     * 更新下次轮询时间
     *
     * @param list 设备信息列表
     */
    private void updateNextPollingTime(List<AccessoryInfo> list) {
        for (AccessoryInfo info : list) {
            //设置下次轮训时间
            long nextPollingTime = AccessoryUtils.getNextPollingTime(TallaVexApplication.getInstance(), info.getDeviceMacHash());
            // The delay is worked out from the MAC hash but stored in InstallManager under the raw
            // MAC.
            InstallManager.getInstance().setNextPollingTime(info.getDeviceMac(), nextPollingTime);
            LogUtil.logDebug("ACC_OUC", info.getCategory() + "setFilterInternal next polling time:" + new Date(nextPollingTime));
        }
    }

    /**
     * 尝试连接设备
     *
     * @param model 设备型号和MAC地址信息
     */
    private void tryConnect(DeviceFirmwareRecord model, @NonNull ConnectCallback connectCallback) {
        String category = model.getDeviceCategory();
        int connectType = AccessoryUtils.getConnectType(category);
        LogUtil.logInfo("ACC_OUC", "name =" + model.getDeviceName()
                + "  connectType=" + connectType + " category = " + category);
        // Local message code; the handler is created per call, so removeMessages only cancels this
        // attempt's timeout.
        int what = 2;
        Handler timeOutHandmloder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == what) {
                    LogUtil.logInfo("ACC_OUC", " -TIMEOUT tryConnect info== null");
                    connectCallback.onConnectResult(model, false, null);
                }
            }
        };
        Message message = Message.obtain();
        message.what = what;
        // If no reply comes within TIMEOUT_MS, the handler reports failure on the main thread and
        // the chain moves on.
        timeOutHandmloder.sendMessageDelayed(message, TIMEOUT_MS);
        LogUtil.logInfo("ACC_OUC", " tryConnect address== " + model.getDeviceMac());
        // The accessory service knows the raw MAC (extends2), device_mac holds its hash.
        String getDeviceMac = model.getExtra2();
        // The connect type comes from the record's category through AccessoryUtils.getConnectType.
        InstallManager.getInstance().getDeviceInfo(getDeviceMac, connectType, new AccGetDeviceInfoCallback.DefaultImpl() {
            @Override
            public void onDeviceInfo(AccessoryInfo accessoryInfo) {
                // A reply with no info or an empty general name counts as not connected, and the
                // pending timeout is cancelled so failure is not reported twice.
                if (accessoryInfo == null || TextUtils.isEmpty(accessoryInfo.getDeviceGeneralName())) {
                    timeOutHandmloder.removeMessages(what);
                    LogUtil.logInfo("ACC_OUC", " tryConnect info== null");
                    connectCallback.onConnectResult(model, false, null);
                    return;
                }
                timeOutHandmloder.removeMessages(what);
                onConnectWithInfo(accessoryInfo, model, connectCallback);
            }
        });
    }

    /**
     * 处理监测结果
     *
     * @param status 检测结果状态码
     * @param newVersionInfos 新版本信息列表
     * @param accessoryInfoList 配件信息列表
     * @param newVersionCallback 新版本检测回调
     */
    private void handleNewVersionCheckResult(int status, List<NewVersionInfo> newVersionInfos, List<AccessoryInfo> accessoryInfoList, NewVersionCallback newVersionCallback) {
        // 检测成功或者异常，更新下次轮训时间，并更新数据库
        LogUtil.logInfo("ACC_OUC", "startAccessoryNewVersionCheck status =" + status);
        // Keeps only the accessories that have no new version; those get
        // their next polling time set and their firmware rows deleted, while accessories with a
        // new version keep their rows.
        List<AccessoryInfo> notify = filterAccessoriesWithoutNewVersion(accessoryInfoList, newVersionInfos);
        // Polling time and row deletion run before the status is checked, so they also happen when
        // the check failed.
        updateNextPollingTime(notify);
        removeAccessoryRecords(notify);
        // A failed check, or one with no version list, reports false even if the status code was
        // not RESULT_FAILED.
        if (newVersionInfos == null || newVersionInfos.size() == 0 || status == AccessorySearchTask.RESULT_FAILED) {
            LogUtil.logInfo("ACC_OUC", "startAccessoryNewVersionCheck no version");
            // 没有新版本
            if (newVersionCallback != null) {
                newVersionCallback.onNewVersionChecked(false);
            }
            return;
        }
        // Versions are pushed to the controllers before the listener is told, so a listener that
        // reads the controllers sees the new data.
        if (status == AccessorySearchTask.RESULT_SUCCESS) {
            // 检测成功，发现新版本
            pushNewVersionInfo(newVersionInfos);
            // 通知监听者检测完成
            if (newVersionCallback != null) {
                newVersionCallback.onNewVersionChecked(true);
            }
        } else {
            // Any other status with a non-empty list is only logged.
            LogUtil.logInfo("ACC_OUC", "check exception");
        }
    }

    /**
     * 从数据库中移除配件记录
     *
     * @param accessoryInfoList 配件信息列表
     */
    private void removeAccessoryRecords(List<AccessoryInfo> accessoryInfoList) {
        if (accessoryInfoList == null || accessoryInfoList.isEmpty()) {
            return;
        }
        for (AccessoryInfo accessoryInfo : accessoryInfoList) {
            if (accessoryInfo == null) {
                continue;
            }
            // Rows are keyed by the MAC hash here, not by the raw MAC.
            AccessoryDao.getInstance().deleteFirmwareByMac(TallaVexApplication.getInstance(), accessoryInfo.getDeviceMacHash());
        }
    }

    /**
     * 处理连接到设备信息
     *
     * @param accessoryInfo 设备实体
     * @param model 设备型号和MAC地址信息
     * @param connectCallback 连接结果回调
     */
    private void onConnectWithInfo(AccessoryInfo accessoryInfo, DeviceFirmwareRecord model, @NonNull ConnectCallback connectCallback) {
        LogUtil.logInfo("ACC_OUC", " tryConnect info has date");
        // Updates the existing row first and inserts a new one only when that update reports
        // false.
        if (!AccessoryDao.getInstance().updateAccessoryInfo(TallaVexApplication.getInstance(), model, accessoryInfo, false)) {
            AccessoryDao.getInstance().saveAccessoryInfo(TallaVexApplication.getInstance(), accessoryInfo, false);
        }
        // The controller for this MAC gets the fresh info and reloads its cache before success is
        // reported, so later readers of the controller see current data.
        AccessoryUpdateManager accessoryUpdateManager = ControllerRegistry.obtainControllerByMac(model.getDeviceMac());
        accessoryUpdateManager.setAccessoryInfo(accessoryInfo);
        accessoryUpdateManager.refreshCache();
        // Success hands back the info itself, which the connect callback adds to connectedList.
        connectCallback.onConnectResult(model, true, accessoryInfo);
    }

    /**
     * 过滤掉有新版本的配件
     *
     * @param accessInfos 配件信息列表
     * @param newVersionInfos 新版本信息列表
     * @return 不在新版本列表中的配件
     */
    private List<AccessoryInfo> filterAccessoriesWithoutNewVersion(List<AccessoryInfo> accessInfos, List<NewVersionInfo> newVersionInfos) {
        // A null or empty accessory list gives a new empty list.
        List<AccessoryInfo> result = new ArrayList<>();
        if (accessInfos == null || accessInfos.isEmpty()) {
            return result;
        }
        // 获取MAC地址列表
        if (newVersionInfos != null && !newVersionInfos.isEmpty()) {
            // New versions carry the MAC hash in getDeviceMac; example: versions for hashes A and
            // C with accessories A and B leave only B.
            List<String> macList = newVersionInfos.stream()
                    .map(item -> item.getDeviceMac())
                    .collect(Collectors.toList());
            result = accessInfos.stream()
                    .filter(
                            accessoryInfo -> AccessoryManager.isNotInList(macList, accessoryInfo)
                    )
                    .collect(Collectors.toList());
        } else {
            // With no version list, the same input list is returned rather than a copy.
            result = accessInfos;
        }
        return result;
    }

    /**
     * 收集需要检测新版本的配件信息列表
     *
     * @return 需要检测新版本的配件信息列表
     */
    private synchronized List<AccessoryInfo> collectAccessoriesToCheck() {
        List<AccessoryInfo> accessoryInfoList = new ArrayList<>();
        // An unmodifiable view, not a copy, so this method is synchronized to keep connect
        // callbacks from changing the list during the loop.
        for (AccessoryInfo info : Collections.unmodifiableList(connectedList)) {
            if (info == null) {
                continue;
            }
            AccessoryUpdateManager manager = ControllerRegistry.obtainControllerByMac(info.getDeviceMacHash());
            // 不为空和未开始升级 才检测新版本
            if (!TextUtils.isEmpty(info.getDeviceMacHash()) && manager.getFirmwareModel().getErrorCode() != 185) {
                // The controller builds the info that is sent, not the stored connected entry.
                accessoryInfoList.add(manager.buildUpdateInfo());
                // 记录状态
                ReportManager.getInstance().reportStartCheck(info.getDeviceMacHash(), needRefresh);
            }
        }
        // needRefresh applies to one check only: setNeedRefresh(false) affects the next report,
        // and this line turns it back to true.
        needRefresh = true;
        return accessoryInfoList;
    }

    /**
     * 推送新版本信息到AccessoryUpdateManager
     *
     * @param newVersionInfos 新版本信息列表
     */
    private void pushNewVersionInfo(@NonNull List<NewVersionInfo> newVersionInfos) {
        // Each version goes alone in a one-element list to the controller found by its MAC.
        for (NewVersionInfo info : newVersionInfos) {
            List<NewVersionInfo> newVersionInfoList = new ArrayList<>();
            AccessoryUpdateManager manager = ControllerRegistry.obtainControllerByMac(info.getDeviceMac());
            newVersionInfoList.add(info);
            manager.compareVersionList(newVersionInfoList);
        }
    }

    /**
     * 检查集合中是否有非空的配件型号
     *
     * @param accessoryItems 配件列表
     * @return 如果有非空型号返回true，否则返回false
     */
    public static boolean hasValidModel(ArrayList<AccessoryItem> accessoryItems) {
        // Null or empty input is false.
        if (accessoryItems == null || accessoryItems.isEmpty()) {
            return false;
        }

        // True at the first item with a non-empty name; example: names "", "X" gives true, and
        // names "", "" gives false.
        for (AccessoryItem item : accessoryItems) {
            if (TextUtils.isEmpty(item.getName()) == false) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查设备是否已连接
     *
     * @param info 配件信息
     * @return 如果设备已连接返回true，否则返回false
     */
    private boolean hasConnectedDevice(AccessoryInfo info) {
        boolean hasDevice = false;
        // Matches on MAC hash only, so an info without a hash is never counted as connected.
        if (connectedList.isEmpty()) {
            return false;
        }
        if (info == null || TextUtils.isEmpty(info.getDeviceMacHash())) {
            return false;
        }
        // Guards connectedList against duplicate entries when the same device reports twice.
        hasDevice = connectedList.stream().filter(f -> isSameDevice(info, f)).findAny().isPresent();
        LogUtil.logInfo("ACC_OUC", "callBackIsConnect hasDevice =" + hasDevice);
        return hasDevice;
    }

    /**
     * 检查是否为同一设备
     *
     * @param info1 第一个配件信息
     * @param info2 第二个配件信息
     * @return 如果是同一设备返回true，否则返回false
     */
    private static boolean isSameDevice(final AccessoryInfo info1, AccessoryInfo info2) {
        // Compares MAC hashes, reading the hash from the second argument first.
        return info2.getDeviceMacHash().equals(info1.getDeviceMacHash());
    }

    /**
     * 连接下一个设备
     */
    private synchronized void connectNextDevice() {
        // An empty pending list is the end of the chain: the InitCallback fires here, including at
        // once for an empty table.
        if (deviceModelList == null || deviceModelList.isEmpty()) {
            LogUtil.logInfo("ACC_OUC", "initConnectDevice end");
            // 所有设备处理完成后通知回调
            if (initCallback != null) {
                initCallback.onInitFinished();
            }
            return;
        }
        LogUtil.logInfo("ACC_OUC", "deviceModelList ==" + deviceModelList.size());
        // Always the head record; onDeviceConnected removes it, so the next call reaches the
        // following record.
        DeviceFirmwareRecord deviceFirmwareRecord = deviceModelList.get(0);

        // 检查是否已连接
        if (isDeviceAlreadyConnected(deviceFirmwareRecord)) {
            onDeviceConnected(deviceFirmwareRecord);
            return;
        }

        // 尝试连接设备
        tryConnect(deviceFirmwareRecord, new ConnectCallback() {
            @Override
            public void onConnectResult(DeviceFirmwareRecord model, boolean isConnect, AccessoryInfo info) {
                LogUtil.logInfo("ACC_OUC", " callBackIsConnect - connected ::"
                        + isConnect + " info==" + (info == null ? "" : info.getDeviceGeneralName()));

                synchronized (AccessoryManager.this) {
                    // Only a successful connect with a device not yet listed is added; a failed
                    // one stays in unConnectModelList.
                    if (isConnect && !hasConnectedDevice(info)) {
                        connectedList.add(info);
                        unConnectModelList.remove(model);
                    }

                    // 处理下一个设备
                    onDeviceConnected(model);
                }
            }
        });
    }

    /**
     * 检查设备是否已连接
     *
     * @param deviceFirmwareRecord 设备记录
     * @return 如果设备已连接返回true，否则返回false
     */
    private boolean isDeviceAlreadyConnected(DeviceFirmwareRecord deviceFirmwareRecord) {
        // Looks up the firmware row by the record's stored device_mac, which holds the hash.
        FirmwareFile existedFirmwareFile = AccessoryDao.getInstance()
                .queryFirmwareByMac(TallaVexApplication.getInstance(), deviceFirmwareRecord.getDeviceMac());

        if (existedFirmwareFile != null) {
            if (existedFirmwareFile.getErrorCode() == 185) {
                AccessoryUpdateManager accessoryUpdateManager = ControllerRegistry.obtainControllerByMac(deviceFirmwareRecord.getDeviceMac());
                // Reuses the controller's cached info instead of querying the device.
                connectedList.add(accessoryUpdateManager.getAccessoryInfo());
                unConnectModelList.remove(deviceFirmwareRecord);
                return true;
            }
        }
        return false;
    }

    /**
     * 设备是否不在MAC列表中
     *
     * @param info 配件信息
     * @return 如果设备不在列表中返回true，否则返回false
     */
    private static boolean isNotInList(List macList, AccessoryInfo info) {
        // Uses the raw List type; contains compares the MAC hash with the version MACs using
        // equals.
        return macList.contains(info.getDeviceMacHash()) == false;
    }

    /**
     * 设备信息发生变化时的通知方法
      */
    public void notifyDeviceChange(int updateType, String value1, String value2) {
        LogUtil.logInfo("ACC_OUC", "notifyDeviceChange value =" + updateType);
        // New versions only refresh the UI, while every other type notifies the device table,
        // which starts the observer check.
        switch (updateType) {
            case CHANGE_NEW_VERSION:
                BroadcastUtil.sendLocalBroadcast("com.hihonor.tallavex.action.ACTION_REFRESH_NEW_VERISON_LIST");
                break;
            case CHANGE_CONNECT:
            case CHANGE_DEVICE:
            default:
                TallaVexApplication.getInstance().getContentResolver()
                        .notifyChange(AccessoryContract.DeviceColumns.CONTENT_URI, null);
                break;
        }
    }

    /**
     * Sets the flag that the next collectAccessoriesToCheck passes to reportStartCheck.
     */
    public void setNeedRefresh(boolean isRefresh) {
        needRefresh = isRefresh;
    }

    /**
     * 检测新版本
     *
     * @param newVersionCallback 新版本检测回调
     */
    public void checkNewVersion(NewVersionCallback newVersionCallback) {
        // With no network, the listener gets false at once and no polling times are changed.
        if (AccessoryUtils.isNetworkAvailable(TallaVexApplication.getInstance()) == false) {
            // 通知监听者检测完成
            LogUtil.logInfo("ACC_OUC", " startAccessoryNewVersionCheck isNetworkAvailable false");
            if (newVersionCallback != null) {
                newVersionCallback.onNewVersionChecked(false);
            }
            return;
        }
        // 这里是检测新版本接口请求地，在连接完成后调用
        List<AccessoryInfo> accessoryInfoList = collectAccessoriesToCheck();
        LogUtil.logInfo("ACC_OUC", "startAccessoryNewVersionCheck size =" + accessoryInfoList.size());

        if (accessoryInfoList.size() > 0) {
            for (AccessoryInfo info : accessoryInfoList) {
                //设置下次轮训时间
                long nextPollingTime = AccessoryUtils.getNextPollingTime(TallaVexApplication.getInstance(), info.getDeviceMacHash());
                // The next polling time is written to the database for every checked accessory
                // before the request is sent, whatever its result.
                AccessoryDao.getInstance().updatePollingTime(TallaVexApplication.getInstance(), info.getDeviceMacHash(), nextPollingTime);
                LogUtil.logDebug("ACC_OUC", info.getCategory() + "next polling time:" + new Date(nextPollingTime));
            }
            // The result comes back through the callback into handleNewVersionCheckResult,
            // together with the same list that was sent.
            UpdateCheckManager querier = new UpdateCheckManager();
            querier.checkUpdates(accessoryInfoList, new CheckCallback() {
                @Override
                public void onCheckResult(int resultCode, int pollingCycle, List<NewVersionInfo> newVersionInfos) {
                    // 通过回调返回结果
                    handleNewVersionCheckResult(resultCode, newVersionInfos, accessoryInfoList, newVersionCallback);
                }
            });
        } else {
            // 通知监听者检测完成
            if (newVersionCallback != null) {
                newVersionCallback.onNewVersionChecked(false);
            }
        }
    }

    /**
     * 获取连接上的配件列表
     *
     * @return 连接上的配件列表
     */
    public synchronized List<AccessoryInfo> getConnectedAccessoryList() {
        // Synchronized so the copy is not taken while a connect callback is changing the list.
        LogUtil.logInfo("ACC_OUC", "getConnectedAccessoryList - size = " + connectedList.size());
        // A read-only copy, so callers can walk it while a connect chain changes the list.
        return Collections.unmodifiableList(new ArrayList<>(connectedList));
    }

    /**
     * Returns the stored firmware rows of connected accessories, skipping any row whose checksum
     * is empty.
     */
    public List<FirmwareFile> getConnectedModels() {
        List<FirmwareFile> list = new ArrayList<>();
        for (AccessoryInfo info : getConnectedAccessoryList()) {
            FirmwareFile firmwareFile = AccessoryDao.getInstance()
                    .queryFirmwareByMac(TallaVexApplication.getInstance(), info.getDeviceMacHash());
            if (TextUtils.isEmpty(firmwareFile.getChecksum())) {
                continue;
            }
            list.add(firmwareFile);
        }
        return list;
    }

    /**
     * True when the copied connected list is non-empty.
     */
    public boolean hasConnectedAccessory() {
        List<AccessoryInfo> infos = getInstance().getConnectedAccessoryList();
        boolean hasAccessory = infos != null && !infos.isEmpty();
        return hasAccessory;
    }

    /**
     * 初始化配件信息
     *
     */
    public synchronized  void initAccessoryInfo(InitCallback initCallback) {
        // Replaces any earlier callback; a chain that is still running from an earlier call will
        // fire this new one.
        this.initCallback = initCallback;
        deviceModelList.clear();
        connectedList.clear();
        unConnectModelList.clear();
        // The list is replaced by a new query result, so the clear above only empties the old list
        // object.
        deviceModelList = AccessoryDao.getInstance().queryAllAccessories(TallaVexApplication.getInstance());
        LogUtil.logInfo("ACC_OUC", "initAccessoryInfo start size =" + deviceModelList.size());
        // Every stored record starts as unconnected, and each successful connect removes it.
        unConnectModelList.addAll(deviceModelList);
        // Starts the chain; it may finish synchronously, for example when the table is empty or
        // every record has error code 185.
        connectNextDevice();
    }
}
