/*
 * A client-side facade that reaches the update service's two function binders through a BinderPool
 * supplied by the caller's provider. Each public method fetches either the download function or
 * the accessory function and forwards its arguments to one remote call. A RemoteException becomes
 * a log line plus a fallback result: false, -1 or nothing. Each function interface is looked up
 * lazily from the pool and then cached in a field, so later calls reuse the same proxy.
 */
package com.hihonor.updatemanager;

import static com.hihonor.updatemanager.HnUpdateService.TAG;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.AccGetDeviceInfoCallback;
import com.hihonor.accessory.install.AccInstallCallback;
import com.hihonor.accessory.install.GetDeviceVersionInfoCallback;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetParament;
import com.hihonor.downloadmodule.IDownloadCallback;
import com.hihonor.searchmodule.DownloadCallback;
import com.hihonor.searchmodule.SearchListener;
import com.hihonor.searchmodule.changelog.Request;
import com.hihonor.updatemanager.function.AccessoryFunction;
import com.hihonor.updatemanager.function.ICommonFunction;

import java.util.List;

/**
 * App接入下载升级配件升级、安装文件校验等功能的接口
 */
public class UpdateManager {
    /**
     * The provider is asked for the pool on every lookup, so it can return null until the service
     * is bound and a live pool afterwards.
     */
    private BinderPoolProvider poolProvider;

    /**
     * This is cached after the first successful lookup and never cleared here. Later calls keep
     * using this proxy even if the provider starts returning a different pool.
     */
    private ICommonFunction downloadService;

    private AccessoryFunction accessoryService;

    /**
     * 构造函数
     *
     * @param binderPoolProvider BinderPool 提供者
     */
    public UpdateManager(BinderPoolProvider binderPoolProvider) {
        poolProvider = binderPoolProvider;
    }

    @Nullable
    private ICommonFunction getDownloadFunction() {
        // The pool is fetched before the cache is checked. With a null pool this returns null even
        // when downloadService is already set, so once the provider drops the pool, every download
        // call does nothing.
        BinderPool binderPool = poolProvider.getBinderPool();
        if (binderPool != null) {
            try {
                if (downloadService == null) {
                    // If queryBinder throws, the field stays null and the next call retries the
                    // lookup.
                    downloadService = ICommonFunction.Stub.asInterface(
                            binderPool.queryBinder(HnUpdateService.TYPE_DOWNLOAD));
                }
                return downloadService;
            } catch (RemoteException ex) {
                // A failed query falls through to the error log below and returns null, so one
                // failure produces two log lines.
                LogUtil.logInfo(TAG, "getAccessoryFunction remote e");
            }
        }
        LogUtil.logError(TAG, "can not get pool");
        return null;
    }

    @Nullable
    private AccessoryFunction getAccessoryFunction() {
        BinderPool binderPool = poolProvider.getBinderPool();
        if (binderPool != null) {
            try {
                if (accessoryService == null) {
                    // This uses the same lazy caching as getDownloadFunction, with code 1, which
                    // HnUpdateService's pool maps to its accessory binder.
                    accessoryService = AccessoryFunction.Stub.asInterface(binderPool.queryBinder(
                            HnUpdateService.TYPE_ACCESSORY));
                }
                return accessoryService;
            } catch (RemoteException ex) {
                LogUtil.logError(TAG, "getAccessoryFunction remote e");
            }
        }
        LogUtil.logInfo(TAG, "can not get pool");
        return null;
    }

    /**
     * initDownloadTask
     *
     * @param packageName 升级包名
     * @param listener 升级监听
     * @return 是否成功
     */
    public boolean initDownloadTask(String packageName, IDownloadCallback listener) {
        try {
            // This returns true only when the registration call completes. A missing pool or a
            // RemoteException gives false.
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                func.registerListener(packageName, listener);
                return true;
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "downloadTaskInit remote e");
        }
        return false;
    }

    /**
     * 获取配件设备信息
     *
     * @param packageNames 升级包名
     * @param flagType 升级包类型
     * @param callback 回调
     */
    public void getAccessoryDeviceInfo(String packageNames, int flagType, AccGetDeviceInfoCallback callback) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                // The accessory function's startInstall receives all three arguments unchanged.
                // When the function is unavailable, the callback is not invoked here.
                func.startInstall(packageNames, flagType, callback);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "getAccessoryDeviceInfo remote e");
        }
    }

    /**
     * 获取设备版本信息
     *
     * @param packageNames 升级包名
     * @param callback 回调
     */
    public void getDeviceVersionInfo(String packageNames, GetDeviceVersionInfoCallback callback) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                // This forwards to setProgressListener with the given callback, and nothing else
                // is done locally.
                func.setProgressListener(packageNames, callback);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "getDeviceVersionInfo remote e");
        }
    }

    /**
     * 获取特性变更日志
     *
     * @param list 升级信息集合
     * @param callback 回调
     */
    public void getFeatureChangelog(List<Request> list, DownloadCallback callback) {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // The whole request list goes in one call. With no pool, the callback is never
                // invoked from here.
                func.queryChangeLog(list, callback);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "getFeatureChangelog remote e");
        }
    }

    /**
     * 配件状态机是否在运行
     *
     * @param packageNames 升级包名
     * @return 是否在运行
     */
    public boolean isAccStateMachineRun(String packageNames) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                // A result of false covers both a function that reports false and an unreachable
                // service, so the two cannot be told apart here.
                return func.isInstalling(packageNames);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "isAccStateMachineRun remote e");
        }
        return false;
    }

    /**
     * BinderPool 是否可用
     *
     * @return 是否可用
     */
    public boolean isBinderPoolReady() {
        // Only this method tolerates a null provider. Every other public method calls poolProvider
        // directly, so the constructor must receive a non-null one. This check also does not fill
        // the cached function fields.
        return poolProvider != null && poolProvider.getBinderPool() != null;
    }

    /**
     * 服务是否需要保持存活
     *
     * @return 是否需要保持存活
     */
    public boolean isServiceNeedAlive() {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // The result is the download function's isAvailable, or false when the function
                // cannot be reached.
                return func.isAvailable();
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "isServiceNeedAlive remote e");
        }
        return false;
    }

    /**
     * 暂停下载
     *
     * @param packageNames  分组名
     * @param value value
     */
    public void pauseDownload(String packageNames, String value) {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // Both strings are passed unchanged to the download function's storeValue.
                func.storeValue(packageNames, value);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "pauseDownload remote e");
        }
    }

    /**
     * 查询配件新版本
     *
     * @param accessoryInfoList 配件信息集合
     * @param listener 监听回调
     */
    public void searchAccessoryNewVersion(List<AccessoryInfo> accessoryInfoList, SearchListener listener) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                func.searchAccessories(accessoryInfoList, listener);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "searchAccessoryNewVersion remote e");
        }
    }

    /**
     * 校验准备
     *
     * @param packageNames  分组名
     * @param value 入参
     */
    public void verifyCheckPrepare(String packageNames, String value) {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // Both strings are passed to storeValueWithTag, the tagged counterpart of the call
                // that pauseDownload makes.
                func.storeValueWithTag(packageNames, value);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "verifyCheckPrepare remote e");
        }
    }

    /**
     * 取消配件安装
     *
     * @param packageNames packageNames
     */
    public void cancelAccessoryInstall(String packageNames) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                // This forwards to the accessory function's cancelInstall.
                func.cancelInstall(packageNames);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "cancelAccessoryInstall remote e");
        }
    }

    /**
     * 取消下载
     *
     * @param packageNames packageNames
     */
    public void cancelDownload(String packageNames) {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // This forwards to the download function's remove call.
                func.remove(packageNames);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "cancelDownload remote e");
        }
    }

    /**
     * 取消过滤
     *
     * @param packageNames packageNames
     * @return 是否成功
     */
    public boolean cancelFilter(String packageNames) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                // The result is the accessory function's isAccessoryInstalled for the given names.
                return func.isAccessoryInstalled(packageNames);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "cancelFilterInternal remote e");
        }
        return false;
    }

    /**
     * 设置过滤
     *
     * @param packageNames packageNames
     * @param size size
     * @return 是否成功
     */
    public boolean setFilter(String packageNames, long size) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                // This returns the accessory function's checkInstallFile result for the names and
                // size.
                return func.checkInstallFile(packageNames, size);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "setFilterInternal remote e");
        }
        return false;
    }

    /**
     * 设置网络参数
     *
     * @param config 配置
     */
    public void setNetParam(NetParament config) {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // The config object goes to the remote setNetParament as it is.
                func.setNetParament(config);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "setNetParam remote e");
        }
    }

    /**
     * 开始配件升级方法
     *
     * @param accessoryInstallBean 实例
     * @param listener 监听回调
     * @return 安装结果，无法获取服务时返回 -1
     */
    public int startAccessoryInstall(AccInstallInputBean accessoryInstallBean, AccInstallCallback listener) {
        try {
            AccessoryFunction func = getAccessoryFunction();
            if (func != null) {
                return func.installAccessory(accessoryInstallBean, listener);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "startAccessoryInstall remote e");
        }
        // -1 is returned both when the function is unavailable and on a RemoteException. A
        // successful remote call returns its own code, which can also be any value.
        return -1;
    }

    /**
     * 开始下载
     *
     * @param packageNames packageNames
     */
    public void startDownload(String packageNames) {
        try {
            ICommonFunction func = getDownloadFunction();
            if (func != null) {
                // This forwards to the download function's cancel call.
                func.cancel(packageNames);
            }
        } catch (RemoteException ex) {
            LogUtil.logError(TAG, "startDownload remote e");
        }
    }

    /**
     * BinderPool 提供者
     */
    public interface BinderPoolProvider {
        /**
         * 获取 BinderPool
         *
         * @return BinderPool对象
         */
        BinderPool getBinderPool();
    }

}
