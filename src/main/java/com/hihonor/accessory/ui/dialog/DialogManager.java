/*
 * Keeps one AccessoryDialogController and at most one NewVersionDialog per accessory MAC in two
 * maps, creates them on demand and reports whether any of them is showing. One static lock
 * serializes creation, lookup, removal and the showing checks. showNewVersionDialogIfAllowed shows
 * the new-version dialog only while the accessory is connected and the launcher is the top app;
 * otherwise it queues a launcher dialog request. NewVersionDialog removes its own entry when a
 * button is pressed, so the next show builds a fresh one.
 */
package com.hihonor.accessory.ui.dialog;

import android.text.TextUtils;

import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: dialog管理
 *
 */
public class DialogManager {
    private static final String ACCESSORY_TAG = "ACC_OUC";

    private DialogManager() {}

    /**
     * Makes the check-then-insert steps atomic, which the concurrent maps alone would not.
     */
    private static final Object lock = new Object();

    private static ConcurrentHashMap<String, AccessoryDialogController> accessoryDialogs =
            new ConcurrentHashMap<>(32);

    private static ConcurrentHashMap<String, NewVersionDialog> newVersionDialogs =
            new ConcurrentHashMap<>(32);

    /**
     * 获取{@link AccessoryDialogController}
     *
     * @param mac 配件Mac
     * @return {@link AccessoryDialogController}
     */
    public static AccessoryDialogController getAccessoryDialog(String mac) {
        // Under the lock the containsKey test means putIfAbsent always inserts. One controller is
        // built per MAC and returned on every later call until removeAccessoryDialog.
        synchronized (lock) {
            if (!accessoryDialogs.containsKey(mac)) {
                accessoryDialogs.putIfAbsent(mac, new AccessoryDialogController(mac));
            }
            return accessoryDialogs.get(mac);
        }
    }

    /**
     * Creation happens only from showNewVersionDialogIfAllowed, and a new instance builds its
     * dialog in its constructor.
     */
    private static NewVersionDialog getOrCreateNewVersionDialog(String mac) {
        synchronized (lock) {
            if (!newVersionDialogs.containsKey(mac)) {
                newVersionDialogs.putIfAbsent(mac, new NewVersionDialog(mac));
            }
            return newVersionDialogs.get(mac);
        }
    }

    /**
     * 获取新版本弹窗
     *
     * @param mac 配件mac
     * @return 新版本弹窗
     */
    public static NewVersionDialog getNewVersionDialog(String mac) {
        // Returns null when no dialog exists for the MAC, e.g. after a button press removed it.
        synchronized (lock) {
            return newVersionDialogs.get(mac);
        }
    }

    /**
     * 检查是否有配件逻辑弹控弹窗正在显示
     *
     * @return boolean
     */
    public static boolean hasShowingAccessoryDialog() {
        synchronized (lock) {
            if (accessoryDialogs.isEmpty()) {
                return false;
            }
            for (AccessoryDialogController value : accessoryDialogs.values()) {
                if (value != null && value.isAnyDialogShowing()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 检查是否有新版本弹窗正在显示
     *
     * @return boolean
     */
    public static boolean hasShowingNewVersionDialog() {
        synchronized (lock) {
            if (newVersionDialogs.isEmpty()) {
                return false;
            }
            for (NewVersionDialog value : newVersionDialogs.values()) {
                // Only dialogs still in the map are seen; one removed after a button press no
                // longer counts.
                if (value != null && value.isShowing()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 移除AccessoryDialog
     *
     * @param mac 配件mac
     */
    public static void removeAccessoryDialog(String mac) {
        synchronized (lock) {
            // Empty or null MACs are ignored; ConcurrentHashMap rejects null keys.
            if (!TextUtils.isEmpty(mac)) {
                accessoryDialogs.remove(mac);
            }
        }
    }

    /**
     * 移除NewVersionDialog
     *
     * @param mac 配件mac
     */
    public static void removeNewVersionDialog(String mac) {
        synchronized (lock) {
            if (!TextUtils.isEmpty(mac)) {
                newVersionDialogs.remove(mac);
            }
        }
    }

    /**
     * 配件可以显示时显示桌面更新弹窗
     *
     * @param mac 配件mac
     * @return 是否已显示
     */
    public static boolean showNewVersionDialogIfAllowed(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        TallaVexApplication context = TallaVexApplication.getInstance();
        // 0 表示配件离线
        if (AccessoryDao.getInstance().queryDeviceByMac(context, mac).getConnectState() == 0) {
            OucLog.info(ACCESSORY_TAG, "show LauncherDialog but accessory is offline");
            return false;
        }
        synchronized (lock) {
            // Showing happens under the lock, so creation and show do not interleave with a
            // removal.
            boolean canShow = UpgradeRemindDialogs.isLauncherTopApp(context);
            OucLog.debug(ACCESSORY_TAG, "can show dialog now: " + canShow);
            if (canShow) {
                getOrCreateNewVersionDialog(mac).show();
                return true;
            }
        }
        // When the launcher is not on top, an accessory request is queued and false is returned,
        // since nothing has been shown yet.
        new LauncherDialogManager().enqueue(LauncherDialogManager.Type.ACCESSORY);
        return false;
    }
}
