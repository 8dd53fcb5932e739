/*
 * Controls the update of one accessory: it holds the accessory's live connection info and cached
 * copies of its firmware and device rows, and drives search, download, authorisation and install
 * through an AccessoryController. Every state change goes through setState, which writes the
 * firmware row, reloads both cached rows with refreshCache and then posts the new state to every
 * registered callback on the main thread. Results arrive in controller callbacks, and a successful
 * download with isInstallAfter chains straight into a silent install. Screens register callbacks
 * and visibility flags; the flags decide whether compareVersionList raises the new-version dialog.
 */
package com.hihonor.accessory.controller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.install.bean.AccInstallInputBean;
import com.hihonor.accessory.install.bean.CallbackInfo;
import com.hihonor.accessory.model.changelog.ChangelogListener;
import com.hihonor.accessory.model.download.DownloadListener;
import com.hihonor.accessory.model.install.InstallCallback;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.ui.dialog.DialogManager;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.searchmodule.accessory.NewVersionInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The update of one accessory, keyed by its MAC hash: search for a new version, download it, hand
 * it to the install service, and tell the screens about every change through their callbacks.
 * The firmware row of the accessory provider holds the state (fw_state):
 * 30 new version, 50 downloading, 160 downloaded, 170 installing, 185 transferring to the device,
 * 190 installed, 200 failed.
 */
public class AccessoryUpdateManager {
    /**
     * States of the firmware row.
     */
    public static final int STATE_NEW_VERSION = 30;

    public static final int STATE_DOWNLOADING = 50;

    public static final int STATE_DOWNLOADED = 160;

    public static final int STATE_INSTALLING = 170;

    public static final int STATE_TRANSFERRING = 185;

    public static final int STATE_INSTALLED = 190;

    public static final int STATE_FAILED = 200;

    /**
     * Path of the accessory search on the update server.
     */
    public static final String CHECK_PATH = "/accessory/check";

    private static final String TAG = "ACC_OUC";

    /**
     * Each instance creates its own DefaultAccessoryController, and search, download,
     * authorisation and install all go through it.
     */
    private final AccessoryController controller = new DefaultAccessoryController();

    /**
     * Concurrent maps, so adding or removing an entry while notifyResult or notifyProgress
     * iterates does not throw ConcurrentModificationException.
     */
    private final Map<String, ProgressCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * Keyed by screen; a true value for any screen stops compareVersionList from posting the
     * new-version dialog.
     */
    private final Map<String, Boolean> autoNotify = new ConcurrentHashMap<>();

    /**
     * Empty until a MAC hash is known; while it is empty, refreshCache does nothing and the cached
     * rows stay the blank objects.
     */
    private String mac = "";

    private AccessoryInfo accessoryInfo = new AccessoryInfo();

    /**
     * Never null: these start as empty objects and are replaced by new empty ones whenever a query
     * finds no row, so getters call into them without null checks.
     */
    private FirmwareFile firmwareModel = new FirmwareFile();

    private DeviceFirmwareRecord deviceRecord = new DeviceFirmwareRecord();

    /**
     * One list per changelog section; fetchChangelogDetail puts in at most one, and
     * compareVersionList empties it when new versions are stored.
     */
    private List<List<FeatureModule>> changelogModules = new ArrayList<>();

    /**
     * Set only from install status 240 with callback info, and 0 until then.
     */
    private int batteryThreshold;

    private int sourceType;

    private boolean upgradeFlag;

    /**
     * volatile, so a change made by markOffline or setAccessoryInfo on one thread is seen by
     * install and getConnectState on another without locking.
     */
    private volatile boolean isOffline;

    /**
     * Has an empty mac, so nothing is loaded until a MAC hash arrives through setAccessoryInfo or
     * initAccessoryInfo; only initAccessoryInfo reloads the rows at once.
     */
    public AccessoryUpdateManager() {
    }

    public AccessoryUpdateManager(@NonNull String mac) {
        this.mac = mac;
        // Loads the stored rows right away, so the getters show the last known state before any
        // search.
        refreshCache();
    }

    public AccessoryUpdateManager(@NonNull AccessoryInfo accessoryInfo) {
        // A null MAC hash becomes an empty string, so the chained refreshCache returns early
        // instead of querying.
        this(accessoryInfo.getDeviceMacHash() == null ? "" : accessoryInfo.getDeviceMacHash());
        // Runs after refreshCache, and setAccessoryInfo then keeps the mac already set.
        setAccessoryInfo(accessoryInfo);
    }

    private static Context context() {
        return TallaVexApplication.getInstance();
    }

    public void setAccessoryInfo(AccessoryInfo info) {
        // A null info is ignored and leaves the offline flag as it was; a non-null one marks the
        // accessory as connected again.
        if (info != null) {
            accessoryInfo = info;
            isOffline = false;
            // An existing mac is never overwritten here, so the instance stays bound to the first
            // MAC hash it got.
            if (TextUtils.isEmpty(mac) && info.getDeviceMacHash() != null) {
                mac = info.getDeviceMacHash();
            }
        }
    }

    public AccessoryInfo getAccessoryInfo() {
        return accessoryInfo;
    }

    /**
     * Takes the accessory of the given OTA package name from the connected ones.
     */
    public void initAccessoryInfo(String packageName) {
        // The first connected accessory whose package name matches wins; with no match, nothing
        // changes, including mac and the cached rows.
        for (AccessoryInfo info : com.hihonor.accessory.ui.onekeyupdate.AccessoryManager.getInstance()
                .getConnectedAccessoryList()) {
            if (info != null && TextUtils.equals(packageName, info.getPackageName())) {
                // mac is set before setAccessoryInfo, so its keep-existing-mac rule cannot block
                // the switch to this accessory.
                mac = info.getDeviceMacHash();
                setAccessoryInfo(info);
                refreshCache();
                return;
            }
        }
    }

    /**
     * Reloads the firmware row and the device row of the accessory.
     */
    public synchronized void refreshCache() {
        // Without a MAC hash there is nothing to query, so the cached rows keep their previous
        // objects.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        FirmwareFile file = AccessoryDao.getInstance().queryFirmwareByMac(context(), mac);
        // A missing row becomes a new empty object rather than null.
        firmwareModel = file == null ? new FirmwareFile() : file;
        DeviceFirmwareRecord record = AccessoryDao.getInstance().queryDeviceByMac(context(), mac);
        deviceRecord = record == null ? new DeviceFirmwareRecord() : record;
    }

    /**
     * Synchronized like refreshCache, so a reader on another thread sees the most recently
     * reloaded firmware row.
     */
    public synchronized FirmwareFile getFirmwareModel() {
        return firmwareModel;
    }

    public int getAccessoryState() {
        return getFirmwareModel().getStatus();
    }

    public int getState() {
        return getAccessoryState();
    }

    /**
     * 1 while the accessory is connected, 0 when it went offline.
     */
    public int getConnectState() {
        return isOffline ? 0 : 1;
    }

    /**
     * Whether the accessory belongs to the pencil manager (2), the system server (3) or iConnect (1).
     */
    public int getAccessoryType() {
        return com.hihonor.accessory.util.AccessoryUtils.getConnectType(getCategory());
    }

    public String getCategory() {
        // The live info wins, and the stored row is used only when the live category is null; an
        // empty string from the live info is still returned.
        return accessoryInfo.getCategory() == null ? deviceRecord.getDeviceCategory() : accessoryInfo.getCategory();
    }

    /**
     * Device model (its name as the accessory reports it).
     */
    public String getUpdateTag() {
        // Unlike getCategory, an empty live name also falls back to the stored row.
        return TextUtils.isEmpty(accessoryInfo.getDeviceName()) ? deviceRecord.getDeviceName()
                : accessoryInfo.getDeviceName();
    }

    /**
     * Name the user knows the accessory by.
     */
    public String getDownloadPath() {
        return TextUtils.isEmpty(accessoryInfo.getDeviceGeneralName()) ? deviceRecord.getDeviceGeneralName()
                : accessoryInfo.getDeviceGeneralName();
    }

    /**
     * Firmware version the accessory runs.
     */
    public String getFirmware() {
        return TextUtils.isEmpty(accessoryInfo.getFirmware()) ? deviceRecord.getDeviceVersion()
                : accessoryInfo.getFirmware();
    }

    public String getSubModelId() {
        return accessoryInfo.getDeviceSubModelId();
    }

    /**
     * Name of the new firmware version.
     */
    public String getFirmwareName() {
        return getFirmwareModel().getVersion();
    }

    /**
     * Version number of the new firmware.
     */
    public String getTargetVersion() {
        return getFirmwareModel().getChecksum();
    }

    /**
     * Auto update mode of the device ("all": download and install new versions by itself).
     */
    public String getFirmwareTag() {
        return deviceRecord.getAutoUpdateMode();
    }

    /**
     * Key of the custom message shown with an error.
     */
    public String getErrorMessage() {
        return "remind";
    }

    /**
     * Size of the new firmware package in bytes.
     */
    public long getPollingTime() {
        return getFirmwareModel().getFileSize();
    }

    /**
     * Download progress in percent.
     */
    public int getRetryCount() {
        return getFirmwareModel().getPriority();
    }

    /**
     * Install progress in percent.
     */
    public int getInstallProgress() {
        return getFirmwareModel().getOrder();
    }

    /**
     * Progress of the running step: download or install.
     */
    public int getUpdateProgress() {
        // Returns download progress only in state 50; every other state, even 30 or 0, returns the
        // install progress field.
        return getAccessoryState() == STATE_DOWNLOADING ? getRetryCount() : getInstallProgress();
    }

    /**
     * Battery level in percent the accessory needs for an update (from its last refusal).
     */
    public int getRetryLimit() {
        return batteryThreshold;
    }

    public List<List<FeatureModule>> getChangelogModules() {
        return changelogModules;
    }

    public boolean isAutoUpdateEnabled() {
        return deviceRecord.getAutoUpdateSwitch();
    }

    /**
     * A new version is there and waits for the user (not downloading or installing).
     */
    public boolean isUpdateWaiting() {
        int state = getAccessoryState();
        // States 30, 160 and 200 count as waiting; 50, 170, 185 and 190 do not.
        return state == STATE_NEW_VERSION || state == STATE_DOWNLOADED || state == STATE_FAILED;
    }

    public boolean isUpgradeFlag() {
        return upgradeFlag;
    }

    public void setUpgradeFlag(boolean upgradeFlag) {
        this.upgradeFlag = upgradeFlag;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Marks whether a screen of this accessory shows (it then tells the user itself).
     */
    public void setAutoNotify(String screen, boolean isShowing) {
        // The entry is only ever overwritten, never removed, so a screen must set false when it
        // hides or the dialog stays suppressed.
        autoNotify.put(screen, isShowing);
    }

    public void addCallback(String key, ProgressCallback callback) {
        // One callback per key; adding under an existing key replaces the earlier callback.
        callbacks.put(key, callback);
    }

    public void removeCallback(String key) {
        callbacks.remove(key);
    }

    public void setAutoUpdate(boolean isAuto) {
        AccessoryDao.getInstance().updateAutoSwitch(context(), mac, isAuto);
        // Reloads the rows, so isAutoUpdateEnabled reflects the new switch at once.
        refreshCache();
    }

    /**
     * Stores the user's choice for every accessory of the same category.
     */
    public void setChooseAndAutoUpdate(boolean isChoose) {
        // The category comes from getCategory, so the live category wins over the stored one; mac
        // is passed along with it.
        AccessoryDao.getInstance().updateAutoChoose(context(), getCategory(), isChoose, mac);
        refreshCache();
    }

    /**
     * The accessory went offline: a running download goes on, the screens are told.
     */
    public void markOffline(String macHash) {
        // Only the flag and the screens change; the firmware row keeps its state, and no download
        // is stopped here.
        isOffline = true;
        notifyResult(getAccessoryState());
    }

    public void unpair(String macHash) {
        // Works on the macHash passed in, not on this instance's mac, and leaves the cached rows
        // as they are.
        controller.cancelDownload(0);
        AccessoryDao.getInstance().deleteFirmwareByMac(context(), macHash);
        AccessoryDao.getInstance().deleteAccessoryByMac(context(), macHash);
    }

    /**
     * The search request for this accessory, aimed at the update server's accessory search.
     */
    public AccessoryInfo buildUpdateInfo() {
        // Changes and returns the held AccessoryInfo itself, so the URL stays set on it for later
        // callers.
        accessoryInfo.setUrl(TallaVexApplication.getSettings().getServerUrl() + CHECK_PATH);
        return accessoryInfo;
    }

    /**
     * Searches a new version now.
     */
    public void triggerCheck() {
        // Downloads a found version only when the auto update switch is on, and tells no one when
        // the search ends.
        checkForUpdates(false, null);
    }

    /**
     * Searches a new version; a found one is stored and, with isAutoDownload or the auto update
     * switch on, downloaded.
     *
     * @param isAutoDownload download a found version at once
     * @param completion told when the search is done, may be null
     */
    public void checkForUpdates(boolean isAutoDownload, CompletionCallback completion) {
        // Writes and reloads the device row first, so the auto update switch read in the callback
        // comes from the newest row.
        saveAccessory();
        controller.checkVersion(buildUpdateInfo(), (resultCode, pollingCycle, versions) -> {
            // resultCode and pollingCycle are not looked at; only a non-empty version list leads
            // to storing and to a possible download.
            if (versions != null && !versions.isEmpty()) {
                compareVersionList(versions);
                // A download started from a search always asks for an install afterwards.
                if (isAutoDownload || isAutoUpdateEnabled()) {
                    autoDownload(true);
                }
            }
            // completion is called whether or not a version was found, after any download has been
            // started.
            if (completion != null) {
                completion.onFinished();
            }
        });
    }

    /**
     * Stores the connected accessory in the device table: its row is updated, or added when it
     * has none yet.
     */
    private void saveAccessory() {
        // Without a MAC hash in the live info, nothing is written and the rows are not reloaded
        // either.
        if (TextUtils.isEmpty(accessoryInfo.getDeviceMacHash())) {
            return;
        }
        // A false result from the update leads to saving the accessory as a new row instead.
        if (!AccessoryDao.getInstance().updateAccessoryInfo(context(), deviceRecord, accessoryInfo, false)) {
            AccessoryDao.getInstance().saveAccessoryInfo(context(), accessoryInfo, false);
        }
        refreshCache();
    }

    /**
     * Stores the versions found for this accessory that it does not run yet.
     */
    public void compareVersionList(List<NewVersionInfo> versions) {
        List<NewVersionInfo> newer = new ArrayList<>();
        for (NewVersionInfo info : versions) {
            // A version counts as new only when it differs from both the running firmware and the
            // stored target; for example, running 1.0 with target 1.1 stored keeps only 1.2 from
            // the list 1.0, 1.1, 1.2.
            if (info != null && !TextUtils.equals(info.getVersion(), getFirmware())
                    && !TextUtils.equals(info.getVersion(), getTargetVersion())) {
                newer.add(info);
            }
        }
        // With nothing new, the stored row, its state and the changelog stay as they were, and no
        // one is told.
        if (newer.isEmpty()) {
            return;
        }
        // The old firmware rows of this accessory are deleted before the new ones are saved, so
        // only the latest search result remains.
        AccessoryDao.getInstance().deleteFirmwareByMac(context(), mac);
        AccessoryDao.getInstance().saveNewVersions(context(), newer);
        // the changelog of an earlier version no longer applies
        changelogModules = new ArrayList<>();
        refreshCache();
        // notifyResult is used rather than setState, so 30 is only told to the screens; the row's
        // state is not written here.
        notifyResult(STATE_NEW_VERSION);
        // While no screen of this accessory shows, the user is told by the new-version dialog.
        if (!autoNotify.containsValue(true)) {
            // Posted to the main thread; DialogManager decides whether the dialog really shows.
            ThreadPoolManager.getInstance().postToMain(() -> DialogManager.showNewVersionDialogIfAllowed(mac));
        }
    }

    /**
     * Downloads the new version; a downloaded one is installed when isInstallAfter is true.
     */
    public void autoDownload(boolean isInstallAfter) {
        FirmwareFile file = getFirmwareModel();
        // An empty region means no version is stored; the state is left unchanged and nothing is
        // downloaded.
        if (TextUtils.isEmpty(file.getRegion())) {
            OucLog.warn(TAG, "autoDownload: no new version");
            return;
        }
        // 50 is written and told before the controller starts, so screens see downloading before
        // any progress arrives.
        setState(STATE_DOWNLOADING);
        controller.startDownload(file, new DownloadListener() {
            @Override
            public void onProgress(int progress) {
                // Progress is written to the row and sent to the callbacks, but the cached row is
                // not reloaded here.
                AccessoryDao.getInstance().updateDownloadProgress(context(), mac, progress);
                notifyProgress(progress);
            }

            @Override
            public void onResult(boolean isSuccess, String filePath) {
                // A failed download ends at 200; an install follows only after a success with
                // isInstallAfter set, and it is always silent and not forced.
                setState(isSuccess ? STATE_DOWNLOADED : STATE_FAILED);
                if (isSuccess && isInstallAfter) {
                    install(true, false);
                }
            }
        });
    }

    public void cancelDownload() {
        // Moves back to 30 without checking that a download was running.
        controller.cancelDownload(0);
        setState(STATE_NEW_VERSION);
    }

    /**
     * Installs the downloaded version on the accessory, after checking the file and asking the
     * update-auth server; it fails when either refuses or the install service does not take it.
     *
     * @param isSilent the accessory takes it in the background (not in front mode)
     * @param isForced install even when the accessory is offline
     */
    public void install(boolean isSilent, boolean isForced) {
        FirmwareFile file = getFirmwareModel();
        // Offline without isForced, the screens are told 200 but the row keeps its state, because
        // notifyResult is used rather than setState.
        if (isOffline && !isForced) {
            notifyResult(STATE_FAILED);
            return;
        }
        List<FirmwareFile> files = Collections.singletonList(file);
        // The firmware row captured at the start is the one authorised and installed, even if the
        // cache is reloaded meanwhile.
        controller.authorize(deviceRecord.getDeviceId(), files, (isAuthorized, message) -> {
            if (!isAuthorized) {
                OucLog.warn(TAG, "install not authorized: " + message);
                setState(STATE_FAILED);
                return;
            }
            AccInstallInputBean input = new AccInstallInputBean();
            // The install service gets the plain MAC, while the rows are keyed by the MAC hash.
            input.setAddress(accessoryInfo.getDeviceMac());
            // The version comes from getChecksum, the same value getTargetVersion returns, and the
            // file path comes from getModel.
            input.setVersion(file.getChecksum());
            input.setPath(file.getModel());
            // Front mode and the silent trigger are always opposite values, both taken from
            // isSilent.
            input.setFrontMode(!isSilent);
            input.setTriggersBySilentUpgrade(isSilent);
            // 170 is written before installPackage is called, so screens see installing even when
            // the call returns -1 and the state then moves to 200.
            setState(STATE_INSTALLING);
            int taskId = controller.installPackage(input, new InstallCallback() {
                @Override
                public void onProgress(String deviceMacHash, int progress, CallbackInfo callbackInfo) {
                    AccessoryDao.getInstance().updateInstallProgress(context(), mac, progress);
                    notifyProgress(progress);
                }

                @Override
                public void onStatus(String deviceMacHash, int status, CallbackInfo callbackInfo) {
                    onInstallStatus(status, callbackInfo);
                }
            });
            // Any id other than -1 counts as accepted, and the id itself is not kept.
            if (taskId == -1) {
                // the install service was not reached or did not take the install
                setState(STATE_FAILED);
            }
        });
    }

    private void onInstallStatus(int status, CallbackInfo callbackInfo) {
        // Status 240 with info stores its power level, which getRetryLimit then returns; the state
        // still becomes 200 below.
        if (status == 240 && callbackInfo != null) {
            batteryThreshold = callbackInfo.getPowerLevel();
        }
        if (status == STATE_INSTALLED) {
            // The target version is written both as the new version and as the last argument,
            // together with the cached file size, before setState reloads the rows.
            AccessoryDao.getInstance().updateAfterInstall(context(), mac, getTargetVersion(), getFirmwareModel().getFileSize(),
                    getTargetVersion());
        }
        // Only 190 and 185 are stored as given; any other status, such as 170 or 240, becomes 200.
        setState(status == STATE_INSTALLED || status == STATE_TRANSFERRING ? status : STATE_FAILED);
    }

    /**
     * An install that ran out of time or broke off ends as failed.
     */
    public void handleUpgradeFailure(String reason) {
        OucLog.warn(TAG, "upgrade failure: " + reason);
        setState(STATE_FAILED);
    }

    /**
     * Goes back to waiting for the user, e.g. after a shown result.
     */
    public void resetToIdle() {
        // With no stored version (empty region), the state falls to 0; otherwise it falls to 30.
        setState(TextUtils.isEmpty(getFirmwareModel().getRegion()) ? 0 : STATE_NEW_VERSION);
    }

    /**
     * Records an install that did not finish.
     */
    public void reportInstallFailure(int state, String reason) {
        // The cached row's release note goes with the record, and the reason is prefixed with
        // "install fail |".
        ReportManager.getInstance().insertReportRecord(state, getFirmwareModel().getReleaseNote(), true,
                "install fail |" + reason, null);
    }

    /**
     * Records an error of a screen or a loader.
     */
    public void reportError(String type, String code, String message) {
        OucLog.error(TAG, "report error " + type + " " + code + " " + message);
        // The three parts are joined with "|", so type ui, code 3 and message x give "ui|3|x"; the
        // recorded state is always 200.
        ReportManager.getInstance().insertReportRecord(STATE_FAILED, getFirmwareModel().getReleaseNote(), true,
                type + "|" + code + "|" + message, null);
    }

    /**
     * Fetches the changelog of the new version and keeps its features (getChangelogModules).
     */
    public void fetchChangelogDetail(ChangelogListener listener) {
        // onStart runs on the caller's thread, while onFinish is always posted to the main thread,
        // even when nothing was fetched.
        listener.onStart();
        ThreadPoolManager.getInstance().execute(() -> {
            String url = getFirmwareModel().getRegion();
            // The changelog is fetched from beside the package: the region up to and including its
            // last slash, plus changelog.xml, so a/b/pkg.bin gives a/b/changelog.xml; with no
            // slash, or one only at index 0, nothing is fetched.
            int split = url == null ? -1 : url.lastIndexOf('/');
            byte[] xml = split > 0
                    ? NetworkHelper.getXmlBytes(url.substring(0, split + 1) + "changelog.xml", false, null, null, null)
                    : null;
            if (xml != null) {
                // Only the first section found is kept, wrapped in a one-element list that cannot
                // be changed; when parsing yields nothing, the earlier modules stay.
                FeatureChangeLogParser.getFeatureChangeLogOptional(context(), new String(xml, StandardCharsets.UTF_8))
                        .ifPresent(section -> changelogModules = Collections.singletonList(section.getModules()));
            }
            ThreadPoolManager.getInstance().postToMain(listener::onFinish);
        });
    }

    /**
     * Stops whatever the accessory is doing for the update: the download.
     */
    public void stopService() {
        // Stops only the download and leaves the state as it is, unlike cancelDownload, which
        // moves it to 30.
        controller.cancelDownload(0);
    }

    private void setState(int state) {
        // The order is write, reload, notify, so a callback that reads the getters sees the new
        // state.
        AccessoryDao.getInstance().updateFirmwareState(context(), mac, state);
        refreshCache();
        notifyResult(state);
    }

    private void notifyResult(int state) {
        for (ProgressCallback callback : callbacks.values()) {
            // Each callback gets its own posted task, in the map's iteration order, which
            // ConcurrentHashMap does not define.
            ThreadPoolManager.getInstance().postToMain(() -> callback.onResult(state));
        }
    }

    private void notifyProgress(int progress) {
        for (ProgressCallback callback : callbacks.values()) {
            ThreadPoolManager.getInstance().postToMain(() -> callback.onProgress(progress));
        }
    }
}
