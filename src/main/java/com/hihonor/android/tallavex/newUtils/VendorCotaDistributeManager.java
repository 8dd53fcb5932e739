/*
 * Writes a vendor COTA identifier to data/update/vendorcota/vendorcota.prop and drives a
 * distribution-id refresh whose progress lives in system properties. The distribute status
 * property moves from default to updating when refreshDistributeId starts. It moves to done when
 * the Timer poll sees a terminal init result or gives up. A refresh starts only from the default
 * status, or in enableDistributeId when the prop file had to be written first. The poll records
 * its outcome in the CotaSettings refresh-client-id flag, and shouldRefreshClientId reads that
 * flag, so both entry points stop early once the flag is true or OEM info already holds a VC.
 */
package com.hihonor.android.tallavex.newUtils;

import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.manager.CheckManager;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.ui.activities.RequestPermissionsActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.utils.OvmodeStateReader;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

public class VendorCotaDistributeManager {
    /**
     * Config key read with a default of true, so the vendor COTA check stays allowed until the key
     * is stored as false.
     */
    private static final String NEED_CHECK_VC_KEY = "IS_NEED_CHECK_VENDORCOTA_NOW";

    private static final long INIT_POLL_INTERVAL_MS = 2 * 1000;

    private static final int INIT_CHECK_LIMIT = 3;

    private static final int MAX_INIT_RETRY = 3;

    private static final int VERSION_CHECK_COUNT = 2;

    private static final int MAX_SAVE_RETRIES = 3;

    /**
     * Octal 0644: the owner can read and write, while group and others can only read.
     */
    private static final int FILE_PERMISSION_MODE = 0644;

    /**
     * Counts polls of the current timer run; it is reset to 0 each time scheduleInitStatusCheck
     * starts a new timer.
     */
    private int initCheckCount;

    private Timer initTimer;

    private void scheduleInitStatusCheck() {
        initCheckCount = 0;
        initTimer = new Timer();
        TimerTask initTask = new TimerTask() {
            @Override
            public void run() {
                // An unset init property reads as start, which is neither terminal nor fail, so
                // the poll keeps waiting.
                String initStatus = SystemPropertiesEx.get("mscw.tallavex.update.distribute.init", "start");
                initCheckCount++;
                OucLog.info("COTA_OUC", "checkInitProcessStatus, still START count is " + initCheckCount);
                // success, path_not_exist and vc_format_error all end polling and set the refresh
                // flag to true, so later shouldRefreshClientId calls return false.
                if ("success".equalsIgnoreCase(initStatus) || "path_not_exist"
                        .equalsIgnoreCase(initStatus) || "vc_format_error".equalsIgnoreCase(initStatus)) {
                    CotaSettings.getInstance().setRefreshClientIdStatus(true);
                    SystemPropertiesEx.set("mscw.tallavex.update.distribute.status", "done");
                    OucLog.info("COTA_OUC", "checkInitProcessStatus：" + initStatus);
                    initTimer.cancel();
                } else {
                    if ("fail".equalsIgnoreCase(initStatus)) {
                        // A fail is reset to start for the next poll to observe; the count still
                        // advances, so a fail does not extend the three-poll limit.
                        SystemPropertiesEx.set("mscw.tallavex.update.distribute.init", "start");
                        OucLog.info("COTA_OUC", "checkInitProcessStatus, FAILED. RETRY");
                    }
                    // The count is reset when a new timer is scheduled. Each run gives up
                    // on its third poll, about 4 s after starting (polls at 0, 2 and 4 s).
                    if (initCheckCount >= MAX_INIT_RETRY) {
                        CotaSettings.getInstance().setRefreshClientIdStatus(false);
                        SystemPropertiesEx.set("mscw.tallavex.update.distribute.status", "done");
                        OucLog.info("COTA_OUC", "checkInitProcessStatus, FAILED.");
                        initTimer.cancel();
                    }
                }
            }
        };
        // A delay of 0 runs the first poll at once on the timer thread, then repeats every
        // INIT_POLL_INTERVAL_MS.
        initTimer.schedule(initTask, 0, INIT_POLL_INTERVAL_MS);
    }

    /**
     * read local vendorcota.prop
     *
     * @return vendorcota.prop HashMap.
     */
    private HashMap<String, String> readLocalVendorCotaProps() {
        HashMap<String, String> localVendorCotaProps = new HashMap<>(3);
        BufferedReader reader = null;
        FileInputStream fileInputStream = null;
        StringBuilder propBuilder = new StringBuilder();
        // The path has no leading slash, so Java File resolves it against the process working
        // directory.
        File localVendorCotaFile = new File("data/update/vendorcota/vendorcota.prop");
        if (localVendorCotaFile.exists()) {
            InputStreamReader inputStreamReader = null;
            try {
                fileInputStream = new FileInputStream(localVendorCotaFile);
                inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
                reader = new BufferedReader(inputStreamReader);
                String line = CommonUtils.readLine(reader);
                // Reading stops at the first line TextUtils treats as empty (null or ""), so
                // entries after a blank line are not loaded.
                while (!TextUtils.isEmpty(line)) {
                    propBuilder.append(line);
                    String[] element = line.split("=");
                    // Only lines that split into exactly two parts are kept. "a=b=c" gives three
                    // parts and "a=" gives one (split drops trailing empty parts), so both are
                    // dropped. A later duplicate key overwrites an earlier one.
                    if (element.length == 2) {
                        localVendorCotaProps.put(element[0], element[1]);
                    }
                    line = CommonUtils.readLine(reader);
                }
                OucLog.debug("COTA_OUC", "DistributeID vendor.prop = " + propBuilder.toString());
            } catch (IOException | PatternSyntaxException e) {
                OucLog.error("COTA_OUC", "getLocalVendorCota Exception ", e);
            } finally {
                CommonUtils.closeQuietly(reader, "reader");
                CommonUtils.closeQuietly(fileInputStream, "fileInputStream");
                CommonUtils.closeQuietly(inputStreamReader, "inputStreamReader");
            }
        } else {
            OucLog.info("COTA_OUC", "DistributeID vendorcota.prop not exist");
        }
        return localVendorCotaProps;
    }

    private boolean isVendorCotaPropExist() {
        boolean exist = false;
        HashMap<String, String> localVendorCotaProps = readLocalVendorCotaProps();
        // True only when the key is present with a non-empty value; a missing file yields an empty
        // map and therefore false.
        if (localVendorCotaProps.get("msc.sys.target.vendorcota") != null && !TextUtils
                .isEmpty(localVendorCotaProps.get("msc.sys.target.vendorcota").toString())) {
            exist = true;
        }
        OucLog.info("COTA_OUC", "DistributeID vendorcota.prop isExist : " + exist);
        return exist;
    }

    private boolean shouldRefreshClientId() {
        // The flag is set by the poll's outcome or by the OEM-info check below.
        if (CotaSettings.getInstance().isRefreshClientIdStatus()) {
            OucLog.info("COTA_OUC", "no need refresh client id");
            return false;
        }
        if (isOemInfoContainVc()) {
            // Finding a VC in OEM info also sets the flag, so later calls return at the first
            // check without reading OEM info again.
            CotaSettings.getInstance().setRefreshClientIdStatus(true);
            OucLog.info("COTA_OUC", "OEMINFO VC already exists");
            return false;
        }
        return true;
    }

    /**
     * whether the vendor cota should be checked now
     */
    private boolean isNeedToCheckVendorCotaNow() {
        boolean isNeedToCheckVendorCotaNowInSp =
                TallaVexApplication.getConfig().getBooleanOrDefault(NEED_CHECK_VC_KEY, true);
        // All four conditions must hold: the stored flag is true, no MMI test is running, no
        // permission dialog is pending, and CommonUtils allows checks.
        boolean isNeedToCheckVendorCotaNow = isNeedToCheckVendorCotaNowInSp && !CotaManager.isMmiTestRunning()
                && !RequestPermissionsActivity.shouldShowDialog(TallaVexApplication.getInstance())
                && CommonUtils.isCheckAllowed(TallaVexApplication.getInstance());
        OucLog.info("COTA_OUC", "isNeedToCheckVendorCotaNowInSp is : "
                + isNeedToCheckVendorCotaNowInSp + "isNeedToCheckVendorCotaNow is : "
                + isNeedToCheckVendorCotaNow);
        return isNeedToCheckVendorCotaNow;
    }

    private boolean isOemInfoContainVc() {
        OucLog.info("COTA_OUC", "isOemInfoContainVc");
        String currentOemInfoVc = OvmodeStateReader.readOemInfo("CHANNEL_IDENTIFIED_VC");
        // The read-failure marker is treated like an empty value, so a failed read counts as no
        // VC.
        if (!TextUtils.isEmpty(currentOemInfoVc) && !"OEM_INFO_READ_FAILED".equals(currentOemInfoVc)) {
            return true;
        } else {
            OucLog.info("COTA_OUC", "isOemInfoContainVc no VC");
            return false;
        }
    }

    /**
     * enable distribution id.
     *
     * @param vendorCota distribution Id.
     */
    private void enableDistributeId(String vendorCota) {
        // The class-level lock serialises concurrent enableDistributeId calls, so two pool threads
        // cannot both pass the status check and start two refreshes.
        synchronized (VendorCotaDistributeManager.class) {
            OucLog.info("COTA_OUC", "enableDistributeId");
            if (!shouldRefreshClientId()) {
                OucLog.info("COTA_OUC", "enableDistributeId no need to refresh");
                return;
            }
            String distributeStatus = SystemPropertiesEx.get("mscw.tallavex.update.distribute.status", "default");
            // An existing prop file starts a refresh only from the default status. A missing file
            // is written first and then refreshes whatever the status is.
            if (isVendorCotaPropExist()) {
                if (distributeStatus.equalsIgnoreCase("default")) {
                    refreshDistributeId();
                } else { /* done or updating, do nothing now */
                    OucLog.debug("COTA_OUC", "enableDistributeId: no need to refresh now");
                }
            } else {
                if (saveLocalVendorCota(vendorCota)) {
                    refreshDistributeId();
                } else {
                    OucLog.debug("COTA_OUC", "vendorcota.prop save failed. wait for next time ... ");
                }
            }
        }
    }

    private boolean makeLocalVendorCotaDir() {
        boolean isLocalVendorCotaDirExist = true;
        File vendorLocalVendorFilePath = new File("data/update/vendorcota");
        /* create vendor dir if not exist */
        if (!vendorLocalVendorFilePath.exists()) {
            // Returns true when the directory already exists; otherwise it returns the result of
            // mkdirs, or false if mkdirs throws SecurityException.
            isLocalVendorCotaDirExist = false;
            try {
                isLocalVendorCotaDirExist = vendorLocalVendorFilePath.mkdirs();
                OucLog.info("COTA_OUC",
                        "makeLocalVendorCotaDir isMakeSuccess : " + isLocalVendorCotaDirExist);
            } catch (SecurityException e) {
                OucLog.error("COTA_OUC", "makeLocalVendorCotaDir SecurityException " + e.getMessage());
            }
        }
        OucLog.info("COTA_OUC", "DistributeID makeLocalVendorCotaDir return: " + isLocalVendorCotaDirExist);
        return isLocalVendorCotaDirExist;
    }

    private void refreshDistributeId() {
        OucLog.info("COTA_OUC", "refreshDistributeId");
        /* set status as updating */
        SystemPropertiesEx.set("mscw.tallavex.update.distribute.status", "updating");
        // Resetting init to start clears any terminal result from an earlier run, so the first
        // poll does not end at once on a stale value.
        SystemPropertiesEx.set("mscw.tallavex.update.distribute.init", "start");

        scheduleInitStatusCheck();
    }

    /*
     * 1. create local vendor path
     * 2. save local 'vendorcota.prop'
     */
    private boolean saveLocalVendorCota(String vendorCota) {
        OucLog.info("COTA_OUC", "DistributeID vendorcota.prop saving vendorcota = " + vendorCota);
        OutputStreamWriter outputStreamWriter = null;
        OutputStream outputStream = null;
        boolean isSaveVendorCotaSuccess = false;
        if (TextUtils.isEmpty(vendorCota)) {
            OucLog.error("COTA_OUC", "empty vendorcota, return");
            return false;
        }
        if (!makeLocalVendorCotaDir()) {
            return false;
        }

        /* save distributeID to file path */
        File localVendorCotaFile = new File("data/update/vendorcota/vendorcota.prop");
        // Makes up to MAX_SAVE_RETRIES attempts. A failed createNewFile or an IOException moves on
        // to the next attempt, and three failures return false.
        for (int i = 0; i < MAX_SAVE_RETRIES; i++) {
            try {
                if (localVendorCotaFile.exists()) {
                    OucLog.debug("COTA_OUC", "DistributeID file.exists");
                    // The old file is deleted first because createNewFile returns false when the
                    // file already exists.
                    localVendorCotaFile.delete();
                }
                boolean fileCreateResult = localVendorCotaFile.createNewFile();
                if (!fileCreateResult) {
                    continue;
                }
                // Underscores become slashes, so vendorCota "abc_xy" is written as
                // msc.sys.target.vendorcota=abc/xy, the key that isVendorCotaPropExist later looks
                // up.
                String saveVendorCota = "msc.sys.target.vendorcota" + "=" + vendorCota.replace("_", "/");
                outputStream = new FileOutputStream(localVendorCotaFile);
                outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
                // Permissions are applied to the freshly created file before any content is
                // written.
                FileUtilsEx.setPermissions(localVendorCotaFile.getPath(), FILE_PERMISSION_MODE, -1, -1);
                outputStreamWriter.write(saveVendorCota);
                outputStreamWriter.flush();
                outputStream.flush();
                isSaveVendorCotaSuccess = true;
                break;
            } catch (IOException e) {
                OucLog.error("COTA_OUC", "saveLocalVendorCota IOException ", e);
            } finally {
                // Streams are closed after every attempt, including the successful one that breaks
                // out of the loop.
                CommonUtils.closeQuietly(outputStreamWriter, "outputStreamWriter");
                CommonUtils.closeQuietly(outputStream, "outputStream");
            }
        }
        return isSaveVendorCotaSuccess;
    }

    /**
     * enable distribution id in async way.
     *
     * @param vendorCota distribution id.
     */
    public void enableDistributeIdAsync(final String vendorCota) {
        // Returns at once; the file and property work runs on a pool thread under the class lock
        // in enableDistributeId.
        ThreadPoolManager.getInstance().execute(() -> enableDistributeId(vendorCota));
    }

    /**
     * 如果需要，保存 google Client id 到 google service .
     */
    public void enableDistributeIdIfNeed() {
        OucLog.info("COTA_OUC", "enableDistributeIdIfNeed");
        if (!shouldRefreshClientId()) {
            return;
        }
        String distributeStatus = SystemPropertiesEx.get("mscw.tallavex.update.distribute.status", "default");
        // Any status other than default, such as updating or done, means a refresh has already run
        // or is running.
        if (!"default".equalsIgnoreCase(distributeStatus)) { /* not default status */
            OucLog.debug("COTA_OUC", "Not default status. No need to START now!");
            return;
        }
        if (!CotaSettings.getInstance().isCotaSystemPropEnabled()) {
            OucLog.debug("COTA_OUC", "No need to save google client id cause cota is not open.");
            return;
        }
        // With the prop file present, the refresh starts directly. Otherwise, when checks are
        // allowed, a DISTRIBUTE check is started asynchronously with null as its first argument.
        if (isVendorCotaPropExist()) { /* start now */
            refreshDistributeId();
        } else if (isNeedToCheckVendorCotaNow()) {
            CheckManager checkManager = new CheckManager();
            checkManager.checkAsyncByMode(null, CheckConstants.Mode.DISTRIBUTE);
        } else {
            OucLog.debug("COTA_OUC", "enableDistributeIdIfNeed do nothing");
        }
    }

    /**
     * 查看 google Client id 刷新状态
     *
     * @return Client id 刷新状态
     */
    public boolean isDistributeIdUpdating() {
        String distributeStatus = SystemPropertiesEx.get("mscw.tallavex.update.distribute.status", "default");
        // An unset status reads as default, so this is false until refreshDistributeId runs, and
        // false again after the poll sets done.
        return "updating".equalsIgnoreCase(distributeStatus);
    }
}
