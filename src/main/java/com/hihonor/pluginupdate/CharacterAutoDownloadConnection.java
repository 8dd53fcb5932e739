/*
 * Connection for the character download step. onBound passes the binder, the character versions
 * and the trigger mode to autoDownloadCharacterOnBinder, which starts one remote task per appId
 * and unbinds when the last one ends. The scheduler builds it with the download step, so if
 * binding yields a null binder, onBound throws or the service disconnects, the base class clears
 * the character downloading flag.
 */
package com.hihonor.pluginupdate;

import android.content.ServiceConnection;
import android.os.RemoteException;

import com.hihonor.dorreno.CharacterRemote;

import java.util.List;

/**
 * 角色插件静默下载绑定
 */
class CharacterAutoDownloadConnection extends PluginUpdateScheduler.CharacterServiceConnection {
    final PluginUpdateScheduler scheduler;
    final List characterInfos;
    final int triggerMode;

    /**
     * Create an instance.
     */
    CharacterAutoDownloadConnection(PluginUpdateScheduler scheduler,
                                    int step, int stepArg,
                                    List characterInfos, int triggerMode) {
        scheduler.super(step, stepArg);
        this.scheduler = scheduler;
        this.characterInfos = characterInfos;
        this.triggerMode = triggerMode;
    }

    /**
     * 下载任务
     *
     * @param conn 当前连接
     * @param binder  实体类 binder
     */
    @Override
    public void onBound(ServiceConnection conn, CharacterRemote binder) throws RemoteException {
        this.scheduler.autoDownloadCharacterOnBinder(conn, binder, this.characterInfos, this.triggerMode);
    }
}
