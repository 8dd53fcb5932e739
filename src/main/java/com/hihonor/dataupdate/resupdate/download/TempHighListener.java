/*
 * Reacts to thermal level changes; startDownload registers it in auto mode. Each change is handled
 * on the thread pool. If the auto switch is off, the listener unregisters itself. If the level
 * does not support downloading, resources with status 200 are reported and then paused. Otherwise,
 * unless a download is running, items with status 201 are reported with the TEMP_HIGH reason and
 * changeDownloadToResume is queued.
 */
package com.hihonor.dataupdate.resupdate.download;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.IntCallback;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.ThermalRegisterUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;

import app.version3.VersionDetail;
import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Pauses automatic downloads when the device gets too hot and resumes them when it cools down.
 */
public class TempHighListener implements IntCallback {
    /**
     * A single shared instance, so register and unregister calls refer to the same object.
     */
    private static final TempHighListener INSTANCE=new TempHighListener();
    private TempHighListener(){}
    /**
     * Returns the single instance.
     *
     * @return the listener instance
     */
    public static TempHighListener getInstance(){return INSTANCE;}
    @Override
    public void onChanged(int newLevel) {
        // Moves the work to the pool, keeping preference reads and service calls off the thread
        // that delivers the level.
        ThreadPoolManager.getInstance().execute(()->onThermalLevelChanged(newLevel));
    }
    /**
     * Handles a thermal level change.
     *
     * @param level the new temperature level
     */
    private void onThermalLevelChanged(int level) {
        boolean isAutoDownload=PreferenceUtils.getBoolean(ResDownloadManager.AUTO_DOWNLOAD_KEY,true);
        LogUtil.logInfo("RES_OUC","thermalLevelChanged temperatureLevel:"+level+",isAutoDownload:"+isAutoDownload);
        if(!isAutoDownload){
            ThermalRegisterUtils.getInstance().unregister(this);
        }else if (!ResUpdateUtils.isTempSupportDownload(level)){
            TempStatusReporter.reportTempStatus(200);
            notifyTempHighDownloads();
        }else{
            resumeIfCool();
        }
    }
    private static boolean isStatus200(VersionDetail item) {
        return item.getVersionStatus()==200;
    }
    private void notifyTempHighDownloads() {
        List<VersionDetail> componentList = ResUpdateUtils.getResInfoList();
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            return;
        }
        // Only items with status 200 are collected, so nothing is paused when none are
        // downloading.
        List<String> downloadingComponentIds = componentList.stream()
                .filter(TempHighListener::isStatus200)
                .map(VersionDetail::getLocalVersionId)
                .collect(Collectors.toList());
        if (!SystemInfoUtils.isListNotEmpty(downloadingComponentIds)) {
            return;
        }
        DataUpdateClient dataUpdateClient = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        if (null != dataUpdateClient) {
            dataUpdateClient.pauseDownload(downloadingComponentIds, "temp high");
        }
    }
    private void resumeIfCool() {
        if(ResUpdateState.getInstance().isDownloadRunning()){
            return;
        }
        // The reason is set before the report, which consumes it, so this 201 report carries
        // TEMP_HIGH.
        TempStatusReporter.setPendingStatus(TempStatusReporter.StatusCode.TEMP_HIGH);
        TempStatusReporter.reportTempStatus(201);
        // Resuming is queued as its own task and does not wait for the report.
        ThreadPoolManager.getInstance().execute(ResDownloadManager::changeDownloadToResume);
    }
}
