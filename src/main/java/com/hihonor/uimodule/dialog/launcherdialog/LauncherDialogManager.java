/*
 * Keeps a persisted queue of pending launcher dialogs and shows them one at a time, oldest first.
 * The queue is a JSON map from Type to queue time, stored under one preference key. addToQueue and
 * enqueue write to it; showNextDialog takes the oldest entry, removes it and shows the matching
 * dialog. tryShow shows only when 30 minutes have passed since the last successful show and
 * resolveUpgradeRemindState(0, false) returns true.
 */
package com.hihonor.uimodule.dialog.launcherdialog;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.uimodule.utils.UiAdaptUtils;

import dialog2.ConditionalLauncherDialog;
import dialog2.DialogCondition;

import ouc.update.UpdateServiceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Launcher dialog manager
 */
public class LauncherDialogManager {
    public enum Type {
        RES_DOWNLOAD,
        PARA_PUSH,
        PARAROLLBACK,
        ACCESSORY,
    }

    private static final long initialTime = 0;

    private static final Object queueLock = new Object();

    /**
     * Gives Gson the generic Map<Type, Long> type, which a plain class literal would lose to
     * erasure.
     */
    private static final TypeToken<Map<LauncherDialogManager.Type, Long>> queueType = new TypeToken<Map<Type, Long>>() {
    };

    /**
     * Passed as is to ConditionalLauncherDialog, including null if it was never set.
     */
    private DialogCondition dialogSource;

    /**
     * @param dialogSource sent to conditional launcher dialog
     */
    public LauncherDialogManager setDialogSource(DialogCondition dialogSource) {
        this.dialogSource = dialogSource;
        return this;
    }

    @Nullable
    private LauncherDialog createLauncherDialog(LauncherDialogManager.Type type) {
        // Only RES_DOWNLOAD has a dialog. For every other type, showNextDialog drops the queue
        // entry without showing anything.
        switch (type) {
            case RES_DOWNLOAD:
                return new ConditionalLauncherDialog(dialogSource);
            default:
                return null;
        }
    }

    private boolean canShowDialog() {
        // A missing value reads as -1, so a device that never showed a dialog is far past the
        // interval. Math.abs also blocks a stored time in the future. If the last show was at
        // 10:00 and it is now 10:10, 600000 < 1800000 and nothing is shown; at 10:31 the gap is
        // 1860000 and the remind-state check decides.
        long value = PreferenceUtils.getLong("new_last_launcher_dialog_time", -1L);
        long intervalTime = 1800000L; // 1800000ms is 30min
        if (Math.abs(System.currentTimeMillis() - value) < intervalTime) {
            LogUtil.logInfo("HnUpdateService", "isNeedShow time is not satisfied. intervalTime is " + intervalTime);
            return false;
        }
        boolean b = UiAdaptUtils.resolveUpgradeRemindState(0, false);
        return b;
    }

    private static void removeResDownload(Map<LauncherDialogManager.Type, Long> map) {
        map.remove(LauncherDialogManager.Type.RES_DOWNLOAD);
        PreferenceUtils.putString2("new_LAUNCHER_DIALOG_QUEUE", JsonUtils.toJson(map));
    }

    /**
     * Like enqueue, except the caller supplies the timestamp that decides queue order. Queuing a
     * type already present replaces its time rather than adding a second entry.
     */
    public void addToQueue(LauncherDialogManager.Type type, long addTime) {
        synchronized (queueLock) {
            String json = PreferenceUtils.getString("new_LAUNCHER_DIALOG_QUEUE", "");
            LogUtil.logInfo("HnUpdateService", "addQueue type is " + type + ", json is " + json);
            Map<LauncherDialogManager.Type, Long> map = (Map<LauncherDialogManager.Type, Long>) JsonUtils.fromJsonType(json,
                    queueType.getType());
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(type, addTime);
            PreferenceUtils.putString2("new_LAUNCHER_DIALOG_QUEUE", JsonUtils.toJson(map));
            UiAdaptUtils.resolveUpgradeRemindState(1, false);
        }
    }

    public void enqueue(LauncherDialogManager.Type requestType) {
        synchronized (queueLock) {
            String json = PreferenceUtils.getString("new_LAUNCHER_DIALOG_QUEUE", "");
            LogUtil.logInfo("HnUpdateService", "enqueue type is " + requestType + ", json is " + json);
            Map<LauncherDialogManager.Type, Long> map = (Map<LauncherDialogManager.Type, Long>) JsonUtils.fromJsonType(json,
                    queueType.getType());
            if (map == null) {
                map = new HashMap<>();
            }
            // The current time places this request after entries queued earlier, unless addToQueue
            // stored a later time.
            long currentTimeMillis = System.currentTimeMillis();
            map.put(requestType, currentTimeMillis);
            PreferenceUtils.putString2("new_LAUNCHER_DIALOG_QUEUE", JsonUtils.toJson(map));
            UiAdaptUtils.resolveUpgradeRemindState(1, false);
        }
    }

    @Nullable
    private LauncherDialogManager.Type pollNextType() {
        String json = PreferenceUtils.getString("new_LAUNCHER_DIALOG_QUEUE", "");
        Map<LauncherDialogManager.Type, Long> map = (Map<LauncherDialogManager.Type, Long>) JsonUtils.fromJsonType(json,
                queueType.getType());
        LauncherDialogManager.Type first = null;
        long firstTime = initialTime;
        if (map != null) {
            for (Map.Entry<Type, Long> entry : map.entrySet()) {
                // Keeps the entry with the smallest time, so {RES_DOWNLOAD=500, PARA_PUSH=300}
                // yields PARA_PUSH. Only a strictly smaller time replaces the current pick, so on
                // a tie the entry seen first in iteration order wins.
                if (firstTime == initialTime || firstTime > entry.getValue()) {
                    first = entry.getKey();
                    firstTime = entry.getValue();
                }
            }
        }
        return first;
    }

    public DialogCondition getDialogSource() {
        return dialogSource;
    }

    /**
     * Takes no lock itself; showNextDialog calls it while holding queueLock. If the stored queue
     * parses to null, nothing is written.
     */
    public void removeFromQueue(LauncherDialogManager.Type type) {
        String json = PreferenceUtils.getString("new_LAUNCHER_DIALOG_QUEUE", "");
        LogUtil.logInfo("HnUpdateService", "remove type is " + type + ", json is " + json);
        Map<LauncherDialogManager.Type, Long> map = (Map<LauncherDialogManager.Type, Long>) JsonUtils.fromJsonType(json,
                queueType.getType());
        if (map != null) {
            map.remove(type);
            PreferenceUtils.putString2("new_LAUNCHER_DIALOG_QUEUE", JsonUtils.toJson(map));
        }
    }

    public void clearResDownload() {
        String json = PreferenceUtils.getString("new_LAUNCHER_DIALOG_QUEUE", "");
        // Writes only when the stored queue parses: RES_DOWNLOAD is removed and the rest of the
        // map is saved back.
        Optional.ofNullable((Map<LauncherDialogManager.Type, Long>) JsonUtils.fromJsonType(json, queueType.getType())).ifPresent(LauncherDialogManager::removeResDownload);
    }

    public void tryShow() {
        // Direct calls to showNextDialog skip both the interval check and the remind-state check
        // applied here.
        if (canShowDialog()) {
            showNextDialog();
        }
    }

    public void showNextDialog() {
        synchronized (queueLock) {
            LauncherDialogManager.Type currentType = pollNextType();
            LogUtil.logInfo("HnUpdateService", "show type is " + currentType);
            if (currentType == null) {
                UiAdaptUtils.resolveUpgradeRemindState(0, false);
                return;
            }
            LauncherDialog launcherDialog = createLauncherDialog(currentType);
            // Types without a dialog are removed; otherwise, as the oldest entry, they would come
            // back at the head on every later call.
            if (launcherDialog == null) {
                removeFromQueue(currentType);
                return;
            }
            // When the launcher check fails, the entry stays queued, so the same type is tried
            // again on the next call.
            if (!launcherDialog.canShow(UpdateServiceHelper.getApplication())) {
                LogUtil.logInfo("HnUpdateService", "type filter true");
                UiAdaptUtils.resolveUpgradeRemindState(1, false);
                return;
            }
            // Removed before showing, so a dialog that fails to show is not retried.
            removeFromQueue(currentType);
            boolean show = launcherDialog.show();
            LogUtil.logInfo("HnUpdateService", "dialog show status: " + show);

            // Only a successful show restarts the 30-minute interval that canShowDialog checks.
            if (show) {
                PreferenceUtils.putLong2("new_last_launcher_dialog_time", System.currentTimeMillis());
            }
            UiAdaptUtils.resolveUpgradeRemindState(0, false);
        }
    }
}
