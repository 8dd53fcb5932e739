/*
 * Serialises installation of downloaded parameter packages through a singleton queue. install()
 * registers the listener and queues components under LOCK and, if nothing is running, starts the
 * first one. startUpdate checks readiness and register info, then unpackAndInstall calls the
 * update center synchronously and posts a success or failure message to a main-looper handler. The
 * handler saves state 8 or 9 and calls finishItem, which drops that item and starts the next. Once
 * the queue empties, finishItem moves leftover state-5 records to 11, dispatches one batch result
 * to all listeners and resets the shared lists, listeners and failure codes.
 */
package com.hihonor.android.tallavex.para.install;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import para.alarm.scheduler.AlarmScheduler;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ParaInstallJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.report.ParaReportHelper;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.result.ParaResultDispatcher;
import com.hihonor.android.tallavex.para.result.ParaResultHandler;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.UpdateCenterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 包安装管理
 */
public class PackageInstaller2 {
    /**
     * Guards pendingComponents, pendingList and the batch finish sequence across install,
     * getPendingList and finishItem.
     */
    private static final Object LOCK = new Object();
    private static final String ITEM_ID_KEY = "itemId";
    private static final int MSG_UNPACK_OK = 100;

    private static final int MSG_UNPACK_FAILED = 200;
    private static PackageInstaller2 instance;
    /**
     * Bound to the main looper, so every unpack result is handled on the main thread, even when
     * posted from another thread.
     */
    private InstallHandler handler = new InstallHandler(Looper.getMainLooper());
    private Context context = TallaVexApplication.getInstance();

    /**
     * Item id to component, in insertion order; getFirstComponent relies on this order to install
     * items first-in, first-out.
     */
    private HashMap<String, ParaComponent> pendingComponents = new LinkedHashMap<>();

    /**
     * Register info per item id, reloaded on each install call and lazily loaded if still null.
     */
    private volatile HashMap<String, ParaRegisterInfo> registerInfos;

    /**
     * Item id to unpack result code for failed items in the current batch; stays null while no
     * item has failed.
     */
    private volatile HashMap<String, String> failureCodes;
    /**
     * All components handed to install in the current batch, including ones filtered out of the
     * queue; passed to the result dispatcher.
     */
    private List<ParaComponent> pendingList = new ArrayList<>();

    /**
     * Static, so listeners survive across batches until finishItem clears them after dispatching.
     */
    private static List<InstallListener> listeners = new ArrayList<InstallListener>();

    private PackageInstaller2() {
    }

    /**
     * Skips nulls, ids already queued and components isUpdateEnabled rejects; for a duplicate id
     * the first object stays.
     */
    private void addPendingComponents(List<ParaComponent> components) {
        for (ParaComponent info : components) {
            if (info != null && !pendingComponents.containsKey(info.getItemId())) {
                if (isUpdateEnabled(info)) {
                    OucLog.info("PARA_OUC", "addInfo info:" + info.getItemId());
                    pendingComponents.put(info.getItemId(), info);
                }
            }
        }
    }

    /**
     * Returns the first non-null value in iteration order, that is, the earliest queued item.
     * Returns null for an empty map or one holding only nulls.
     */
    @Nullable
    private static ParaComponent getFirstComponent(HashMap<String, ParaComponent> components) {
        ParaComponent component = null;
        for (Map.Entry<String, ParaComponent> entry : components.entrySet()) {
            component = entry.getValue();
            if (component != null) {
                break;
            }
        }
        return component;
    }

    public static synchronized PackageInstaller2 getInstance() {
        if (instance == null) {
            instance = new PackageInstaller2();
        }
        return instance;
    }

    /**
     * itemId is null when install queued nothing; removing null then changes nothing. startUpdate
     * for the next item runs while LOCK is held, and its failures post handler messages rather
     * than calling back here directly.
     */
    private void finishItem(String itemId) {
        synchronized (LOCK) {
            pendingComponents.remove(itemId);
            if (!pendingComponents.isEmpty()) {
                startUpdate(getFirstComponent(pendingComponents));
            } else {
                // With the queue empty, every record still in state 5 is moved to state 11 before
                // results go out.
                List<ParaComponent> queuedComponents =
                        ParaInfoManager.getInstance().getComponentsByRelatedId(5);
                for (ParaComponent component : queuedComponents) {
                    ParaInfoManager.getInstance()
                            .updateStateByItemId(component.getItemId(), 11,
                                    context);
                }
                // The dispatcher sees both the components given to install and those the database
                // reports as pending, appended without removing duplicates.
                pendingList.addAll(ParaInfoManager.getInstance().getPendingComponents());
                ParaResultDispatcher dispatcher = new ParaResultDispatcher(context, pendingList);
                dispatcher.dispatchInstallResult(listeners, failureCodes);
                // Each registered listener gets one result per batch and must register again for
                // the next.
                listeners.clear();
                if (ParaPreferences.getInstance().isNightUpdate()) {
                    ParaPreferences.getInstance().setNightUpdate(false);
                }
                // Resetting all batch state lets the next install call start a fresh batch.
                pendingComponents.clear();
                pendingList.clear();
                failureCodes = null;
            }
        }
    }

    /**
     * Compares counts only: true when the batch has as many entries as the database has records in
     * state 5. A null query result gives false.
     */
    private boolean isAllQueued(List<ParaComponent> info) {
        List<ParaComponent> queuedComponents =
                ParaInfoManager.getInstance().getComponentsByRelatedId(5);
        if (queuedComponents == null) {
            return false;
        }
        return info.size() == queuedComponents.size();
    }

    /**
     * Synchronized on the instance, separately from LOCK. It sets state 7 in memory and in the
     * database, reports the start event and updates the notification before unpacking. An empty
     * store path, install path or cfgDir posts an immediate failure without calling the update
     * center.
     */
    private synchronized void unpackAndInstall(ParaComponent component, String installPath, String cfgDir) {
        String itemId = component.getItemId();
        component.setDownloadState(7);
        ParaInfoManager.getInstance().updateStateByItemId(itemId, 7, context);
        ParaStatusReporter.reportParaEventAsync(component, "paraStartInstall", null);
        if (ParaPreferences.getInstance().isFromDialogUpdate() || ParaPreferences.getInstance().isShowNotification()) {
            ParaNotifier.getInstance().showNotify(TallaVexApplication.getInstance(), NotifyConstant.NotifyType.INSTALLING);
        } else {
            ParaNotifier.getInstance().cancelNotification();
        }
        if (TextUtils.isEmpty(component.getStorePath()) || TextUtils.isEmpty(installPath)
                || TextUtils.isEmpty(cfgDir)) {
            sendDelayedMessage(handler, MSG_UNPACK_FAILED, 0L, itemId);
            return;
        }
        // The unpack runs on the caller's thread. A result of 0 is success; any other value is
        // stored in failureCodes and reported with code 130201.
        int result = UpdateCenterUtils.startUpdateParaZip(component.getStorePath(), installPath, cfgDir);
        OucLog.info("PARA_OUC",
                "startUnpack zipPath:" + component.getStorePath() + ",installPath:" + installPath + ",cfgDir:" + cfgDir
                        + ",result:" + result);
        if (result == 0) {
            // The register entry's restart delay is in seconds. For a delay of 5, the update
            // broadcast is sent at once and the success message waits 5000 ms, so the next item
            // starts about 5 s later. With no register entry or a delay of 0, no broadcast is sent
            // and the message posts immediately.
            long restartDelay = 0;
            if (registerInfos == null) {
                registerInfos = ParaRegisterManager.getInstance().loadInfoMap(true);
            }
            ParaRegisterInfo info = registerInfos.get(itemId);
            if (info != null) {
                long delaySeconds = info.getRestartDelay();
                restartDelay = delaySeconds * 1000L;
                if (restartDelay != 0) {
                    OucLog.info("PARA_OUC", "send broadcast delay " + restartDelay + "mills reboot");
                    ParaResultHandler.sendUpdateBroadcast(context, info);
                }
            }
            sendDelayedMessage(handler, MSG_UNPACK_OK, restartDelay, itemId);
        } else {
            if (failureCodes == null) {
                failureCodes = new HashMap<>();
            }
            failureCodes.put(itemId, String.valueOf(result));
            sendDelayedMessage(handler, MSG_UNPACK_FAILED, 0, itemId);
            ParaReportHelper.reportItemFailure(itemId, "130201",
                    String.valueOf(result));
        }
    }

    /**
     * Update mode 2 is always accepted. Any other component needs a register entry whose notice
     * type is not "Off" in any letter case, so an unregistered item is never queued.
     */
    private boolean isUpdateEnabled(ParaComponent component) {
        if (component == null) {
            OucLog.info("PARA_OUC", "updateEnable info is null");
            return false;
        }
        if (component.getUpdateMode() == 2) {
            OucLog.info("PARA_OUC", "updateEnable info is firmware");
            return true;
        }

        ParaRegisterInfo registerInfo =
                ParaRegisterManager.getInstance().getRegisterInfo(component.getItemId());
        if (registerInfo == null) {
            OucLog.info("PARA_OUC", "updateEnable registerInfo is null");
            return false;
        }
        return !"Off".equalsIgnoreCase(registerInfo.getNoticeType());
    }

    public void addListener(InstallListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Empty input ends at once: the listener gets onFinished(false) without onStart, and the job
     * service is finished.
     */
    public void install(List<ParaComponent> components, InstallListener listener) {
        if (components == null || components.isEmpty()) {
            OucLog.info("PARA_OUC", "install info is null or empty");
            if (listener != null) {
                listener.onFinished(false);
            }
            ParaInstallJobService.finishJob();
            return;
        }
        // The progress state notification and the CPU keep-alive request come before any queueing.
        DownloadProgressManager.getInstance().notifyState(true, true);
        PowerKitResourceManager.getInstance().applyCpuResource("keepAlive para install");

        // Reloaded on every call so startUpdate and unpackAndInstall see the current cfgDir,
        // install location and restart delay.
        registerInfos = ParaRegisterManager.getInstance().loadInfoMap(true);
        // When the batch matches the count of state-5 records, the reminder alarm is cancelled;
        // the scheduled install task is also cancelled unless this is a night update.
        if (isAllQueued(components)) {
            AlarmScheduler.getInstance().cancelAlarm("com.hihonor.android.tallavex.action.ACTION_REMIND_ALARM");
            if (!ParaPreferences.getInstance().isNightUpdate()) {
                VeldaRoUtils.cancelInstallTask();
            }
        }
        synchronized (LOCK) {
            addListener(listener);
            pendingList.addAll(components);
            // Every listener, including ones from an earlier call still waiting, receives onStart
            // again on each install call.
            for (InstallListener installListener : listeners) {
                installListener.onStart();
            }
            // An empty queue means no install is running, so this call starts one. Otherwise new
            // items are only appended, and finishItem picks them up after the current item ends.
            if (pendingComponents.isEmpty()) {
                //加入队列里并调用升级中心安装
                OucLog.info("PARA_OUC", "install add info and call updateCenter");
                addPendingComponents(components);
                // If every component was filtered out, finishItem(null) dispatches the batch
                // result right away.
                if (pendingComponents.isEmpty()) {
                    finishItem(null);
                } else {
                    startUpdate(getFirstComponent(pendingComponents));
                }
            } else {
                OucLog.info("PARA_OUC", "install only add info");
                addPendingComponents(components);
            }
        }
    }

    /**
     * Returns the shared list itself, which finishItem clears at the end of a batch.
     */
    public List<ParaComponent> getPendingList() {
        synchronized (LOCK) {
            return pendingList;
        }
    }

    public void removeListener(InstallListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * The item id travels in a Bundle under ITEM_ID_KEY, where InstallHandler reads it back. Even
     * with a delay of 0, handling happens later on the main looper, not inside this call.
     */
    public void sendDelayedMessage(Handler handler, int messageState, long delayTime, String itemId) {
        if (handler == null) {
            OucLog.warn("PARA_OUC", "para install sendMessage handler is null");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(ITEM_ID_KEY, itemId);
        Message message = Message.obtain();
        message.setData(bundle);
        message.what = messageState;
        handler.sendMessageDelayed(message, delayTime);
    }

    /**
     * A failed readiness check or empty store path posts a failure and reports code 130202. A
     * missing register entry, cfgDir or install location posts a failure without a report.
     */
    public void startUpdate(ParaComponent info) {
        if (info == null) {
            return;
        }
        OucLog.printSensitive("PARA_OUC", "callUpdateEngine", "应用软件热更新");
        if (!InstallPrecheck.isReadyToInstall(info) || TextUtils.isEmpty(info.getStorePath())) {
            sendDelayedMessage(handler, MSG_UNPACK_FAILED, 0L, info.getItemId());
            ParaReportHelper.reportItemFailure(info.getItemId(), "130202", "");
            return;
        }
        if (registerInfos == null) {
            registerInfos = ParaRegisterManager.getInstance().loadInfoMap(true);
        }
        ParaRegisterInfo registerInfo = registerInfos.get(info.getItemId());
        String cfgDir = null;
        String installLocation = null;
        if (registerInfo != null) {
            cfgDir = registerInfo.getCfgDir();
            installLocation = registerInfo.getInstallLocation();
        }
        if (cfgDir == null || installLocation == null) {
            OucLog.info("PARA_OUC", "cfgDir or installPath null");
            sendDelayedMessage(handler, MSG_UNPACK_FAILED, 0L, info.getItemId());
            return;
        }
        unpackAndInstall(info, installLocation, cfgDir);
    }

    public interface InstallListener {
        void onStart();

        void onFinished(boolean isNeedReboot);
    }

    /**
     * Maps MSG_UNPACK_OK to state 8 and any other code to 9, saves that state for the item, then
     * advances the queue through finishItem.
     */
    public class InstallHandler extends Handler {
        public InstallHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            int messageState = msg.what;
            Bundle data = msg.getData();
            if (data == null) {
                OucLog.info("PARA_OUC", "InstallHandler bundle is null, return");
                return;
            }
            String itemId = data.getString(ITEM_ID_KEY);
            OucLog.info("PARA_OUC", "Install what:" + messageState + ",itemId:" + itemId);
            int downloadState;
            if (messageState == MSG_UNPACK_OK) {
                downloadState = 8;
            } else {
                downloadState = 9;
            }
            ParaInfoManager.getInstance().updateStateByItemId(itemId, downloadState, context);
            finishItem(itemId);
            super.handleMessage(msg);
        }
    }
}
