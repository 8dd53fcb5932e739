/*
 * Gets the HwhfService system binder by name and keeps a system start property in step with it.
 * The property is set to "1" before the lookup and back to "0" when the binder dies, when release
 * is called or when the lookup fails. initService polls the service manager up to five times and
 * links a death recipient on success. On failure it appends an install record for the caller's
 * cache type. getHwhfService returns the current binder, which is null until initService succeeds.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.util.InstallRecords;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.hwhf.HwhfService;

/**
 * HwhfServiceManager
 */
public class HwhfServiceManager {

    private static final String TAG = "P_OUC";

    private static final String HWHF_SERVICE_NAME = "com.hihonor.hwhf.IHwhfService";

    private static HwhfServiceManager instance;

    private HwhfService hwhfService;

    /**
     * Unlinks and clears the binder when its process dies, so the next initService looks it up
     * again.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            OucLog.warn(TAG, "HwhfService binderDied");
            if (hwhfService == null) {
                return;
            }
            hwhfService.asBinder().unlinkToDeath(deathRecipient, 0);
            hwhfService = null;
            setStartProp("0");
        }
    };

    private HwhfServiceManager() {
    }

    /**
     * 获取 HwhfServiceManager 实例
     *
     * @return HwhfServiceManager 实例
     */
    public static synchronized HwhfServiceManager getInstance() {
        if (instance == null) {
            instance = new HwhfServiceManager();
        }
        return instance;
    }

    private void setStartProp(String propValue) {
        OucLog.info(TAG, "setHwhfdStartOrClose-> prop value = " + propValue);
        SystemPropertiesEx.set("mscw.tallavex.hnhfd.start", propValue);
    }

    /**
     * 返回 HwhfService 对象
     *
     * @return HwhfService 对象
     */
    public HwhfService getHwhfService() {
        return hwhfService;
    }

    /**
     * 初始化 服务
     *
     * @param cacheType 缓存类型
     */
    public void initService(int cacheType) {
        // The class lock serialises initialisation, and the null check inside it makes a second
        // caller skip polling once the first has succeeded.
        synchronized (HwhfServiceManager.class) {
            boolean isConnected = false;
            if (hwhfService == null) {
                OucLog.info(TAG, "mHwhfService is null, init it");
                // The start property is raised before the first lookup.
                setStartProp("1");
                ConfigStore config = TallaVexApplication.getConfig();
                int retryTimes = 0;
                int retryCount = 5;
                while (retryTimes < retryCount) {
                    retryTimes++;
                    // The sleep comes before every attempt, including the first. With a configured
                    // timeout of 1000 ms the thread blocks at least 1 s on success and about 5 s
                    // when all five attempts fail.
                    SystemClock.sleep(config.getIhwhfBindTimeout());
                    hwhfService = HwhfService.Stub.asInterface(ServiceManagerEx.getService(HWHF_SERVICE_NAME));
                    if (hwhfService != null) {
                        try {
                            // A failure to link is only logged, and the binder is still kept and
                            // counted as connected.
                            hwhfService.asBinder().linkToDeath(deathRecipient, 0);
                        } catch (RemoteException | SecurityException e) {
                            OucLog.warn(TAG, "installPatch exception " + e.getMessage());
                        }
                        isConnected = true;
                        break;
                    }
                }
                if (!isConnected) {
                    OucLog.info(TAG, "init failed, retry: " + retryTimes);
                    setStartProp("0");
                    // The failure is recorded with code "103" against the given cache type.
                    InstallRecords.appendRecord(cacheType, "103");
                }
            }
        }
    }

    /**
     * HwhfService 对象直接置null
     */
    public void release() {
        hwhfService = null;
        setStartProp("0");
    }
}
