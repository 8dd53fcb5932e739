package com.hihonor.android.tallavex.cloudrom.manager.mode;

import androidx.annotation.Keep;

import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;

/**
 * Mode的执行回调
 *
 */
@Keep
public abstract class ExtCallback {
    /**
     * 更新回调
     *
     * @param cloudRomExtInfo 更新信息
     */
    public void onUpdate(CloudRomExtInfo cloudRomExtInfo) {
    }
}
