/*
 * Keeps one process-wide map of Cloud ROM extensions waiting for the user, keyed by task id.
 * getExtInfo looks the same key up as a session id. The ConcurrentHashMap lets several threads
 * add, find and remove entries without locking.
 */
package com.hihonor.android.tallavex.cloudrom.appbundle;

import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Cloud ROM extensions waiting for the user, by their install session id (the task id).
 */
public final class CloudRomExtInfoManager {
    private static final CloudRomExtInfoManager INSTANCE = new CloudRomExtInfoManager();

    private final Map<Integer, CloudRomExtInfo> extInfos = new ConcurrentHashMap<>();

    private CloudRomExtInfoManager() {
    }

    public static CloudRomExtInfoManager getInstance() {
        return INSTANCE;
    }

    public void addExtInfo(CloudRomExtInfo extInfo) {
        extInfos.put(extInfo.getTaskId(), extInfo);
    }

    public CloudRomExtInfo getExtInfo(int sessionId) {
        // Returns null when no extension holds that id.
        return extInfos.get(sessionId);
    }

    public void removeExtInfo(CloudRomExtInfo extInfo) {
        extInfos.remove(extInfo.getTaskId());
    }
}
