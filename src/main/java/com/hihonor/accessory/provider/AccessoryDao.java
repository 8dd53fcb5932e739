/*
 * Reads and writes two stores of accessory data through operator objects. Device records go
 * through FirmwareProviderOperation and firmware rows through FirmwareOperator, and one delete
 * goes through ApkReportOperator. Nearly every method builds a fresh ContentValues of columns to
 * write and a second one as the equality condition, usually on device_mac. It also creates a new
 * operator from the caller's Context, so the class keeps no state beyond its singleton.
 * recoverInstallFailures resets stuck firmware rows and reports them, then hands off to the
 * download cleanup. Inserting, updating or deleting a device can notify AccessoryManager with
 * change code 0, 2 or 1.
 */
package com.hihonor.accessory.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import accessory2.AccessoryConfig;
import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.model.unzip.DeleteTask;
import com.hihonor.accessory.model.unzip.UnzipCallback;
import com.hihonor.accessory.model.unzip.UnzipInfo;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.provider.operation.ApkReportOperator;
import com.hihonor.accessory.provider.operation.BaseProviderOperation;
import com.hihonor.accessory.provider.operation.FirmwareOperator;
import com.hihonor.accessory.provider.operation.FirmwareProviderOperation;
import com.hihonor.accessory.ui.onekeyupdate.AccessoryManager;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.searchmodule.accessory.NewVersionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class AccessoryDao {
    /**
     * Created lazily by getInstance. The class has no other fields, so sharing this one object
     * carries no per-call data between callers.
     */
    private static AccessoryDao instance;

    private AccessoryDao() {
    }

    /**
     * Marked synchronized so two threads calling at the same time cannot both see null and build
     * separate instances.
     */
    public static synchronized AccessoryDao getInstance() {
        if (instance == null) {
            instance = new AccessoryDao();
        }
        return instance;
    }

    /**
     * Matches firmware rows on device_mac and returns the order value of the first row that
     * queryFirstByCondition yields.
     */
    public int countFirmwareByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareOperator(context).queryFirstByCondition(values, null).getOrder();
    }

    /**
     * Reads the record id of the first device record whose device_mac equals the argument.
     */
    public long queryDeviceLongByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null).getRecordId();
    }

    /**
     * Returns extra1 of the first matching device record, which is a device-table lookup, not a
     * firmware one.
     */
    public String queryDeviceStringByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getExtra1();
    }

    /**
     * Returns the version string of the first firmware row for this MAC.
     */
    public String queryFirmwareStringByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareOperator(context).queryFirstByCondition(values, null).getVersion();
    }

    /**
     * Returns the file size of the first firmware row for this MAC.
     */
    public long queryFirmwareLongByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareOperator(context).queryFirstByCondition(values, null).getFileSize();
    }

    /**
     * Reads device_polling_time back from the device record, the value that updatePollingTime
     * writes.
     */
    public long queryDeviceLongByMacAlt(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getPollingTime();
    }

    /**
     * Returns the auto-update switch of the device record, the flag that putAutoUpdateFlags and
     * updateAutoSwitch write.
     */
    public boolean isDeviceTrackedByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = new ContentValues();
        values.put("device_mac", deviceMac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getAutoUpdateSwitch();
    }

    /**
     * Unlike the other single-column lookups, a null context or an empty MAC returns false without
     * querying. Otherwise the forced flag of the first matching firmware row is returned.
     */
    public boolean hasFirmwareForMac(Context context, String deviceMac) {
        if (context != null && !TextUtils.isEmpty(deviceMac)) {
            ContentValues values = new ContentValues();
            values.put("device_mac", deviceMac);
            return new FirmwareOperator(context).queryFirstByCondition(values, null).getForced();
        }
        return false;
    }

    // Resets firmware left in an install state, then cleans up interrupted downloads.
    public void recoverInstallFailures(@NonNull Context context) {
        FirmwareOperator operator = new FirmwareOperator(context);
        // Rows to reset are every row with fw_state 185, plus rows with fw_state 180 only when
        // getForced is true. A row at 180 with forced false is left as it is.
        List<FirmwareFile> readyList = new ArrayList<>(32);
        List<FirmwareFile> readyInstall = operator.queryByCondition(
            buildIntValues("fw_state", 185), null);
        readyList.addAll(readyInstall);
        List<FirmwareFile> installing = operator.queryByCondition(
            buildIntValues("fw_state", 180), null);
        for (FirmwareFile firmwareFile : installing) {
            if (firmwareFile.getForced()) {
                readyList.add(firmwareFile);
            }
        }
        // Each collected row's file name is passed as the key that updateFirmwareState and
        // updateInstallProgress match against device_mac.
        for (FirmwareFile firmwareFile : readyList) {
            String path = firmwareFile.getFileName();
            // The state is set to 160 before progress is zeroed, and each row is reported with
            // code 200.
            updateFirmwareState(context, path, 160);
            updateInstallProgress(context, path, 0);
            ReportManager.getInstance()
                .reportVersionRecords(path, false, 200, "install exception ");
        }
        // Runs after the install reset. The states it queries (50, 90, 120, 150) do not include
        // 160, so rows just reset above are not touched again.
        handleDownloadFailures(context);
    }

    // Deletes leftover files of unfinished firmware and resets its state and progress.
    private void handleDownloadFailures(@NonNull Context context) {
        // Unfinished rows are those in fw_state 50, 90, 120 or 150, gathered by
        // queryUnfinishedFirmware.
        List<FirmwareFile> fileList = queryUnfinishedFirmware(context);
        ArrayList<UnzipInfo> unzipInfos = new ArrayList<>(32);
        for (FirmwareFile firmwareFile : fileList) {
            // The error code picks the cleanup. With 90, the code is in isKnownState, so the
            // description path is deleted in the background. With 150, an UnzipInfo is queued
            // using releaseNote as file name, description as unzip directory and model as version
            // id. With any other code, for example 0, no file is deleted, but the row is still
            // reported and reset.
            int downloadFailReason = firmwareFile.getErrorCode();
            if (isKnownState(downloadFailReason)) {
                AccessoryUtils.deleteFileInBackground(firmwareFile.getDescription(), true);
            } else if (downloadFailReason == 150) {
                UnzipInfo unzipInfo = new UnzipInfo();
                unzipInfo.setFileName(firmwareFile.getReleaseNote());
                unzipInfo.setUnzipDir(firmwareFile.getDescription());
                unzipInfo.setVersionId(firmwareFile.getModel());
                unzipInfos.add(unzipInfo);
            }
            // Every unfinished row is reported twice: once as update error 715 and once as report
            // record type 7. The reason is appended after a bar, for example "download exception
            // |150".
            ReportManager.getInstance().reportFwUpdateError(715, firmwareFile.getSelected(),
                firmwareFile.getFileName(), firmwareFile.getReleaseNote(),
                "download exception |" + downloadFailReason);
            ReportManager.getInstance().insertReportRecord(7, firmwareFile.getReleaseNote(),
                true, "download exception |" + downloadFailReason, null);
            String deviceMac = firmwareFile.getFileName();
            // Resets to fw_state 30, the same state buildFirmwareValues gives a new row, with
            // download progress back at 0.
            updateFirmwareState(context, deviceMac, 30);
            updateDownloadProgress(context, deviceMac, 0);
        }
        // DeleteTask starts only if at least one row had reason 150, and a single task handles the
        // whole list.
        if (unzipInfos.size() > 0) {
            new DeleteTask().execute(unzipInfos, new UnzipCallback() {
                @Override
                public void onResult(int code, boolean isSuccess,
                    HashMap<String, UnzipInfo> unzipHashMap) {
                    // Each queued unzip directory is deleted afterwards whether isSuccess is true
                    // or false. The code and map arguments are not read.
                    OucLog.debug("ACC_OUC",
                        "deleteUnzipDir isSuccess = " + isSuccess);
                    for (UnzipInfo unzipInfo : unzipInfos) {
                        AccessoryUtils.deleteFileInBackground(unzipInfo.getUnzipDir(), true);
                    }
                }
            });
        }
    }

    /**
     * Membership test against eight codes, 60 through 140, in a set rebuilt on every call. 150 is
     * not a member, so it reaches the separate unzip branch in handleDownloadFailures.
     */
    private boolean isKnownState(int downloadFailReason) {
        Set<Integer> downStatus = new HashSet<>();
        downStatus.add(60);
        downStatus.add(70);
        downStatus.add(90);
        downStatus.add(100);
        downStatus.add(110);
        downStatus.add(120);
        downStatus.add(130);
        downStatus.add(140);
        return downStatus.contains(downloadFailReason);
    }

    /**
     * Inserts one new device record. With isNeedNotify, code 0 is sent with the raw MAC (extends2)
     * and category read back from the same values just inserted.
     */
    public void saveAccessoryInfo(@NonNull Context context, @NonNull AccessoryInfo baseAccInfo,
        boolean isNeedNotify) {
        OucLog.debug("ACC_OUC", "saveAccessoryInfoToDb");
        ContentValues values = buildAccessoryValues(baseAccInfo);
        new FirmwareProviderOperation(context).insert(values);
        if (isNeedNotify) {
            AccessoryManager.getInstance().notifyDeviceChange(
                0, values.getAsString("extends2"),
                values.getAsString("device_category"));
        }
    }

    /**
     * device_mac holds the hashed MAC while extends2 keeps the raw MAC. Lookups and updates by
     * device_mac, such as updateAccessoryInfo, therefore use the hashed form.
     */
    private ContentValues buildAccessoryValues(AccessoryInfo baseAccInfo) {
        ContentValues values = new ContentValues();
        // The two auto-update flags are filled first, from config or from an existing record of
        // the same category group.
        putAutoUpdateFlags(baseAccInfo, values);
        values.put("device_connect_state", 1);
        values.put("device_mac", baseAccInfo.getDeviceMacHash());
        values.put("device_id", baseAccInfo.getDeviceIdHash());
        values.put("device_category", baseAccInfo.getCategory());
        values.put("device_version", baseAccInfo.getPackageVersionCode());
        // -1 is also written by buildUpdateValues when the reported version changes, and
        // updateAfterInstall later replaces it with the unzip size.
        values.put("device_version_size", -1);
        values.put("device_name", baseAccInfo.getDeviceName());
        values.put("device_general_name", baseAccInfo.getDeviceGeneralName());
        values.put("fw_package_type", "full");
        values.put("fw_auth_response", "");
        values.put("dialog_remind_time", 0);
        values.put("auto_update_mode",
            AccessoryConfig.getInstance().getMode(baseAccInfo.getDeviceName(),
                baseAccInfo.getCategory()));
        // first_pair_time is set only on insert. buildUpdateValues does not write it, so later
        // updates keep the original pairing time.
        values.put("first_pair_time",
            Long.valueOf(System.currentTimeMillis()));
        // A null sub-model id is stored as an empty string, the same rule buildUpdateValues
        // applies.
        values.put("extends1", baseAccInfo.getDeviceSubModelId() != null
            ? baseAccInfo.getDeviceSubModelId() : "");
        values.put("extends2", baseAccInfo.getDeviceMac());
        values.put("extends3", baseAccInfo.getDeviceOtaServerType());
        values.put("extends4", baseAccInfo.getDeviceProdId());
        return values;
    }

    // A stored device of the same category overrides the configured defaults.
    private void putAutoUpdateFlags(AccessoryInfo baseAccInfo, ContentValues values) {
        boolean isChoose =
            AccessoryConfig.getInstance().isChooseSettingOn(baseAccInfo.getDeviceName(),
                baseAccInfo.getCategory());
        boolean isAutoUpdate =
            AccessoryConfig.getInstance().isSwitchSettingOn(baseAccInfo.getDeviceName(),
                baseAccInfo.getCategory());
        List<DeviceFirmwareRecord> records =
            queryByCategory(baseAccInfo.getCategory());
        // Only the first matching record is consulted. Example: config gives choose true and
        // switch false, but a stored record in the same group has choose false and switch true, so
        // the insert gets false and true.
        if (!records.isEmpty()) {
            DeviceFirmwareRecord tmpRecord = records.get(0);
            isChoose = tmpRecord.getAutoUpdateChoose();
            isAutoUpdate = tmpRecord.getAutoUpdateSwitch();
            OucLog.info("ACC_OUC",
                " setIsChooseAndIsAutoUpdate has same category : "
                    + tmpRecord.getDeviceCategory());
        }
        OucLog.info("ACC_OUC",
            " setIsChooseAndIsAutoUpdate insert ToDb isChoose : " + isChoose
                + "isAutoUpdate : " + isAutoUpdate);
        values.put("auto_update_choose", isChoose);
        values.put("auto_update_switch", isAutoUpdate);
    }

    // Earphone and keyboard categories match as groups; others need an exact category match.
    private List<DeviceFirmwareRecord> queryByCategory(String category) {
        // Uses the application-wide context because the callers putAutoUpdateFlags and
        // updateAutoChoose pass only a category here.
        List<DeviceFirmwareRecord> records = queryAllAccessories(TallaVexApplication.getInstance());
        List<DeviceFirmwareRecord> ret = new ArrayList<>();
        // Returns an empty list, never null, when there are no records or the category is empty.
        // putAutoUpdateFlags can then call isEmpty and updateAutoChoose can call forEach without
        // checks.
        if (records == null || records.isEmpty() || TextUtils.isEmpty(category)) {
            return ret;
        }
        // Example: an earphone category returns every stored earphone-group record, even one whose
        // exact category string differs from the requested one.
        if (AccessoryUtils.isEarphoneCategory(category)) {
            return records.stream().filter(c -> isWatchCategory(c)).collect(Collectors.toList());
        } else if (AccessoryUtils.isKeyboardCategory(category)) {
            return records.stream().filter(c -> isBandCategory(c)).collect(Collectors.toList());
        } else {
            return records.stream().filter(c -> matchesCategory(category, c))
                .collect(Collectors.toList());
        }
    }

    /**
     * Exact, case-sensitive comparison, with the stored category as the receiver of equals.
     */
    private static boolean matchesCategory(String category,
        DeviceFirmwareRecord record) {
        return record.getDeviceCategory().equals(category);
    }

    /**
     * Used when the requested category is in the keyboard group; keeps records whose own category
     * is also in that group.
     */
    private static boolean isBandCategory(DeviceFirmwareRecord c) {
        return AccessoryUtils.isKeyboardCategory(c.getDeviceCategory());
    }

    /**
     * Used when the requested category is in the earphone group; keeps records whose own category
     * is also in that group.
     */
    private static boolean isWatchCategory(DeviceFirmwareRecord c) {
        return AccessoryUtils.isEarphoneCategory(c.getDeviceCategory());
    }

    /**
     * One-entry builders like this serve both as columns to write and as the equality condition
     * passed to the operators.
     */
    private ContentValues buildBooleanValues(String column, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private ContentValues buildLongValues(String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private ContentValues buildStringValues(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }

    /**
     * Each version is inserted with its own insert call. An empty list inserts nothing, and a
     * failure partway through leaves the earlier rows inserted.
     */
    public void saveNewVersions(@NonNull Context context,
        @NonNull List<NewVersionInfo> versionList) {
        OucLog.debug("ACC_OUC", "saveNewVersionToDb");
        // A single operator instance is reused for every insert in the loop.
        BaseProviderOperation operation = new FirmwareOperator(context);
        for (NewVersionInfo versionInfo : versionList) {
            final ContentValues valuesFile = buildFirmwareValues(versionInfo);
            operation.insert(valuesFile);
        }
    }

    /**
     * Writes the same valuesRecord to the device whose device_mac equals tmpRecord's MAC.
     * updateAutoChoose calls it once per record.
     */
    private void updateMacValues(FirmwareProviderOperation operation,
        ContentValues valuesRecord, DeviceFirmwareRecord tmpRecord) {
        operation.updateByValues(valuesRecord,
            buildStringValues("device_mac",
                tmpRecord.getDeviceMac()));
    }

    private ContentValues buildFirmwareValues(@NonNull NewVersionInfo versionInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("fw_name", versionInfo.getName());
        contentValues.put("fw_version", versionInfo.getVersion());
        contentValues.put("fw_version_id", versionInfo.getVersionId());
        contentValues.put("fw_version_type", versionInfo.getVersionType());
        contentValues.put("fw_changelog_hash",
            versionInfo.getChangelogHash());
        contentValues.put("fw_changelog_size",
            Long.valueOf(versionInfo.getChangelogSize()));
        contentValues.put("fw_changelog_url",
            versionInfo.getChangelogUrl());
        contentValues.put("fw_description",
            versionInfo.getDescription());
        contentValues.put("fw_download_url", versionInfo.getPackageUrl());
        // In firmware rows extends1 holds the dispatch download URL, whereas in device records it
        // holds the sub-model id.
        contentValues.put("extends1", versionInfo.getDispatchDownloadUrl());
        contentValues.put("fw_size",
            Long.valueOf(versionInfo.getPackageSize()));
        contentValues.put("fw_hash", versionInfo.getPackageCheckSum());
        // fw_storePath and fw_fileName both start from getAccessoryFilePath(mac, versionId).
        // fw_fileName adds a slash and the update file name, so store path P and file name f.bin
        // give P/f.bin.
        String filePath = AccessoryUtils.getAccessoryFilePath(versionInfo.getDeviceMac(),
            versionInfo.getVersionId());
        contentValues.put("fw_storePath", filePath);
        // New firmware rows start at fw_state 30, the state handleDownloadFailures also resets
        // them to.
        contentValues.put("fw_state", 30);
        contentValues.put("fw_fileName",
            AccessoryUtils.getAccessoryFilePath(versionInfo.getDeviceMac(),
                versionInfo.getVersionId()) + "/" + versionInfo.getUpdateFileName());
        contentValues.put("device_mac", versionInfo.getDeviceMac());
        contentValues.put("device_id", versionInfo.getDeviceId());
        return contentValues;
    }

    /**
     * Writes the int column dialog_remind_times, which is separate from the long
     * dialog_remind_time that updateDialogRemindTime writes.
     */
    public void updateDialogRemindTimes(@NonNull Context context,
        @NonNull String deviceMac, int dialogRemindTimes) {
        ContentValues values =
            buildIntContentValues("dialog_remind_times", dialogRemindTimes);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareProviderOperation(context).updateByValues(values, valuesRecord);
    }

    public void updateDialogRemindTime(@NonNull Context context, @NonNull String deviceMac,
        long dialogRemindTime) {
        ContentValues values =
            buildLongValues("dialog_remind_time", dialogRemindTime);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareProviderOperation(context).updateByValues(values, valuesRecord);
    }

    /**
     * Stores the polling time that queryDeviceLongByMacAlt reads back.
     */
    public void updatePollingTime(@NonNull Context context, @NonNull String deviceMac,
        long pollingTime) {
        ContentValues values =
            buildLongValues("device_polling_time", pollingTime);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareProviderOperation(context).updateByValues(values, valuesRecord);
    }

    /**
     * Returns true only when at least one device row with the hashed MAC was updated. Zero rows,
     * or a security, argument or SQL exception, return false and skip notification.
     */
    public boolean updateAccessoryInfo(@NonNull Context context, @NonNull DeviceFirmwareRecord deviceRecord,
        @NonNull AccessoryInfo accessoryInfo, boolean isNeedNotify) {
        try {
            ContentValues contentValues = buildUpdateValues(deviceRecord, accessoryInfo);
            ContentValues valuesRecord =
                buildStringValues("device_mac",
                    accessoryInfo.getDeviceMacHash());
            int ret = new FirmwareProviderOperation(context).updateByValues(contentValues,
                valuesRecord);
            OucLog.debug("ACC_OUC", "updateAccessoryInfoToDb = " + ret);
            if (ret > 0) {
                // Code 2 carries an empty MAC and category, unlike an insert (code 0) and a delete
                // (code 1).
                if (isNeedNotify) {
                    AccessoryManager.getInstance().notifyDeviceChange(
                        2, "", "");
                }
                return true;
            }
            return false;
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error("ACC_OUC", "updateAccessoryInfoToDb exception");
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "updateAccessoryInfoToDb error");
        }
        return false;
    }

    private ContentValues buildUpdateValues(DeviceFirmwareRecord deviceRecord,
        AccessoryInfo accessoryInfo) {
        ContentValues contentValues = new ContentValues();
        String deviceVersion = deviceRecord.getDeviceVersion();
        // The version and its size are rewritten only when the stored version is non-null and
        // differs ignoring case. Stored "1.0.2" against reported "1.0.2" leaves both alone.
        // "1.0.2" against "1.0.3" writes 1.0.3 with size -1. A null stored version never triggers
        // the rewrite.
        if (deviceVersion != null && !deviceVersion.equalsIgnoreCase(
            accessoryInfo.getPackageVersionCode())) {
            contentValues.put("device_version",
                accessoryInfo.getPackageVersionCode());
            contentValues.put("device_version_size", -1);
        }
        contentValues.put("device_category", accessoryInfo.getCategory());
        contentValues.put("device_connect_state", 1);
        contentValues.put("device_name", accessoryInfo.getDeviceName());
        contentValues.put("device_general_name", accessoryInfo.getDeviceGeneralName());
        // An empty or null package type is stored as "full", the same default used on insert.
        contentValues.put("fw_package_type",
            TextUtils.isEmpty(accessoryInfo.getPackageType()) ? "full"
                : accessoryInfo.getPackageType());
        contentValues.put("extends1", accessoryInfo.getDeviceSubModelId() == null ? ""
            : accessoryInfo.getDeviceSubModelId());
        contentValues.put("extends2", accessoryInfo.getDeviceMac());
        contentValues.put("extends3", accessoryInfo.getDeviceOtaServerType());
        contentValues.put("extends4", accessoryInfo.getDeviceProdId());
        return contentValues;
    }

    private ContentValues buildIntValues(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private ContentValues buildIntContentValues(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    private ContentValues buildStringContentValues(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * Writes the unzip size, version list and new version in one update on the device row.
     * Exceptions are logged and swallowed, so the caller gets no sign of failure.
     */
    public void updateAfterInstall(@NonNull Context context, @NonNull String deviceMac,
        @NonNull String version, long unzipSize, @NonNull String versionCode) {
        OucLog.debug("ACC_OUC",
            "updateAfterInstall mac :" + deviceMac + " version =" + version);
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("device_version_size", unzipSize);
            contentValues.put("last_update_version_list", versionCode);
            contentValues.put("device_version", version);
            ContentValues valuesRecord =
                buildStringValues("device_mac", deviceMac);
            new FirmwareProviderOperation(context).updateByValues(contentValues, valuesRecord);
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error("ACC_OUC", "updateAfterInstall exception");
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "updateAfterInstall error");
        }
    }

    /**
     * Matches on device_id instead of device_mac, so serialNumber has to equal the stored
     * device_id, which insert fills from getDeviceIdHash.
     */
    public void updateAuthResponse(@NonNull Context context, @NonNull String serialNumber,
        @NonNull String authResponse) {
        ContentValues values = buildStringContentValues("fw_auth_response", authResponse);
        ContentValues valuesRecord =
            buildStringValues("device_id", serialNumber);
        new FirmwareProviderOperation(context).updateByValues(values, valuesRecord);
    }

    /**
     * Code 1 is sent after the delete without checking how many rows were removed. The MAC sent is
     * read back from the condition values.
     */
    public void deleteAccessoryByMac(@NonNull Context context, @NonNull String mac) {
        OucLog.info("ACC_OUC", " deleteAccessoryByMac mac :" + mac);
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_mac", mac);
        new FirmwareProviderOperation(context).deleteByValues(contentValues);
        AccessoryManager.getInstance().notifyDeviceChange(
            1,
            contentValues.getAsString("device_mac"), "");
    }

    public void updateAutoSwitch(@NonNull Context context, @NonNull String deviceMac,
        boolean isAuto) {
        OucLog.info("ACC_OUC",
            " updateAutoSettingsValue mac :" + deviceMac + " isAuto=" + isAuto);
        // Sets only the switch column on the device record; the choose flag is changed separately
        // through updateAutoChoose.
        ContentValues values =
            buildBooleanValues("auto_update_switch", isAuto);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareProviderOperation(context).updateByValues(values,
            valuesRecord);
    }

    /**
     * Deletes the matching firmware rows one at a time. Each delete uses an _id condition taken
     * from that row's getStatus value, not a single delete on device_mac.
     */
    public void deleteFirmwareByMac(@NonNull Context context, @NonNull String deviceMac) {
        OucLog.info("ACC_OUC", " deleteFirmwareByMac mac :" + deviceMac);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        FirmwareOperator operation = new FirmwareOperator(context);
        List<FirmwareFile> records = operation.queryByCondition(valuesRecord, null);
        for (FirmwareFile record : records) {
            ContentValues valuesDeleteFile = buildIntValues("_id", record.getStatus());
            operation.deleteByValues(valuesDeleteFile);
        }
    }

    /**
     * The choose flag is written to every record returned by queryByCategory, one update per
     * record MAC. The deviceMac parameter is not read.
     */
    public void updateAutoChoose(@NonNull Context context, String category, boolean isChoose,
        String deviceMac) {
        // An empty or unmatched category gives an empty list, so nothing is written.
        List<DeviceFirmwareRecord> records = queryByCategory(category);
        ContentValues valuesRecord =
            buildBooleanValues("auto_update_choose", isChoose);
        FirmwareProviderOperation operation = new FirmwareProviderOperation(context);
        records.forEach(c -> updateMacValues(operation, valuesRecord, c));
    }

    /**
     * This delete goes through ApkReportOperator, not the firmware or device operators, with an
     * _id condition.
     */
    public void deleteFirmwareById(@NonNull Context context, int deviceRecordId) {
        ContentValues values = buildIntValues("_id", deviceRecordId);
        new ApkReportOperator(context).deleteByValues(values);
    }

    /**
     * Insert and buildUpdateValues both set the connect state to 1; this method can write any
     * other value.
     */
    public void updateConnectState(@NonNull Context context, @NonNull String deviceMac,
        int connectState) {
        ContentValues values =
            buildIntContentValues("device_connect_state", connectState);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareProviderOperation(context).updateByValues(values, valuesRecord);
    }

    /**
     * Returns whatever queryAll yields. queryByCategory guards against null or empty before
     * filtering.
     */
    public List<DeviceFirmwareRecord> queryAllAccessories(@NonNull Context context) {
        return new FirmwareProviderOperation(context).queryAll();
    }

    /**
     * Writes progress on firmware rows. handleDownloadFailures resets it to 0 together with
     * fw_state 30.
     */
    public void updateDownloadProgress(@NonNull Context context, @NonNull String deviceMac,
        int downloadProgress) {
        ContentValues values =
            buildIntContentValues("fw_download_progress", downloadProgress);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareOperator(context).updateByValues(values,
            valuesRecord);
    }

    /**
     * Returns fw_auth_response of the first device record with this device_id. The insert stores
     * an empty string there until updateAuthResponse writes a value.
     */
    public String queryDeviceIdAuth(@NonNull Context context, @NonNull String deviceId) {
        ContentValues values = buildStringValues("device_id", deviceId);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getFwAuthResponse();
    }

    /**
     * recoverInstallFailures resets this to 0 together with fw_state 160.
     */
    public void updateInstallProgress(@NonNull Context context, @NonNull String deviceMac,
        int installProgress) {
        ContentValues values =
            buildIntContentValues("fw_install_progress", installProgress);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareOperator(context).updateByValues(values,
            valuesRecord);
    }

    /**
     * Returns the device_version column of the device record, the column buildUpdateValues and
     * updateAfterInstall write.
     */
    public String queryDeviceStringByMacFw(@NonNull Context context, @NonNull String mac) {
        ContentValues values = buildStringValues("device_mac", mac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getDeviceVersion();
    }

    private List<FirmwareFile> queryUnfinishedFirmware(Context context) {
        FirmwareOperator operator = new FirmwareOperator(context);
        List<FirmwareFile> queryList = new ArrayList<>(32);
        // Runs one query per state, in the order 50, 90, 120, 150, and appends the results, so
        // rows come out grouped by state in that order.
        int[] statuses = {50, 90, 120, 150};
        for (int status : statuses) {
            List<FirmwareFile> statusList = operator.queryByCondition(
                buildIntValues("fw_state", status), null);
            queryList.addAll(statusList);
        }
        return queryList;
    }

    public void updateOtaMode(Context context, String mac, boolean isFrontMode) {
        OucLog.info("ACC_OUC",
            "updateOtaModeToDb mac:" + mac + ",isFrontMode:" + isFrontMode);
        // The log call comes before this guard, so a null context or empty MAC is still logged but
        // writes nothing.
        if (context == null || TextUtils.isEmpty(mac)) {
            return;
        }
        ContentValues values =
            buildBooleanValues("ota_mode", isFrontMode);
        ContentValues valuesRecord =
            buildStringValues("device_mac", mac);
        new FirmwareOperator(context).updateByValues(values,
            valuesRecord);
    }

    /**
     * The deviceId argument is matched against device_mac, and the int from getPackageType of the
     * first device record is returned.
     */
    public int countDeviceByMac(@NonNull Context context, @NonNull String deviceId) {
        ContentValues values = buildStringContentValues("device_mac",
            deviceId);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getPackageType();
    }

    public void updateStateAndFailTime(@NonNull Context context, @NonNull String deviceMac,
        int fwStatus, boolean isFirstFail) {
        OucLog.info("ACC_OUC", "updateStateToDb mac:" + deviceMac + ", status:"
            + fwStatus + ", isFirstFail:" + isFirstFail);
        ContentValues values = new ContentValues();
        values.put("fw_state", fwStatus);
        // The current time in milliseconds is written as a string into the firmware row's extends2
        // only when isFirstFail is true. Later failures therefore keep the first timestamp.
        if (isFirstFail) {
            values.put("extends2", String.valueOf(System.currentTimeMillis()));
        }
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareOperator(context).updateByValues(values,
            valuesRecord);
    }

    /**
     * recoverInstallFailures and handleDownloadFailures use this to move rows to 160 and 30.
     */
    public void updateFirmwareState(@NonNull Context context, @NonNull String deviceMac,
        int fwStatus) {
        OucLog.info("ACC_OUC",
            "updateStateToDb mac:" + deviceMac + ",status:" + fwStatus);
        ContentValues values =
            buildIntContentValues("fw_state", fwStatus);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareOperator(context).updateByValues(values,
            valuesRecord);
    }

    public void updateStateAndAutoDownload(@NonNull Context context, @NonNull String deviceMac,
        int fwStatus, boolean isAutoDownload) {
        OucLog.debug("ACC_OUC",
            "updateStateToDb mac:" + deviceMac + ",isAutoDownload:" + isAutoDownload);
        // The state and the auto_update flag are written together in one update, so they cannot be
        // left half-applied by separate calls.
        ContentValues values = buildIntContentValues("fw_state", fwStatus);
        values.put("auto_update", isAutoDownload);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareOperator(context).updateByValues(values, valuesRecord);
    }

    public void updateTaskId(@NonNull Context context, @NonNull String deviceMac,
        int taskId) {
        // Only the task id changes; the state and progress columns are left as they are.
        OucLog.info("ACC_OUC",
            "updateTaskIdToDb mac:" + deviceMac + ",taskId:" + taskId);
        ContentValues values =
            buildIntContentValues("task_id", taskId);
        ContentValues valuesRecord =
            buildStringValues("device_mac", deviceMac);
        new FirmwareOperator(context).updateByValues(values,
            valuesRecord);
    }

    /**
     * Returns getErrorCode of the first firmware row, the value handleDownloadFailures branches
     * on.
     */
    public int queryFirmwareIdByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = buildStringContentValues("device_mac", deviceMac);
        return new FirmwareOperator(context).queryFirstByCondition(values, null).getErrorCode();
    }

    /**
     * Goes through queryDeviceByMac and returns that record's category.
     */
    public String queryFirmwareNameByMac(@NonNull Context context, @NonNull String deviceMac) {
        return queryDeviceByMac(context, deviceMac).getDeviceCategory();
    }

    /**
     * Goes through queryDeviceByMac and returns that record's general name.
     */
    public String queryFirmwareIdByMacName(@NonNull Context context, @NonNull String deviceMac) {
        return queryDeviceByMac(context, deviceMac).getDeviceGeneralName();
    }

    /**
     * Returns the first device record whose device_mac equals the argument, as chosen by
     * queryFirstByValues.
     */
    public DeviceFirmwareRecord queryDeviceByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = buildStringContentValues("device_mac", deviceMac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null);
    }

    /**
     * Reads back the int that updateDialogRemindTimes stores.
     */
    public int queryDeviceIntByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = buildStringContentValues("device_mac", deviceMac);
        return new FirmwareProviderOperation(context).queryFirstByValues(values, null)
            .getDialogRemindTimes();
    }

    /**
     * Returns the priority of the first firmware row for this MAC.
     */
    public int queryFirmwareIntByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = buildStringContentValues("device_mac", deviceMac);
        return new FirmwareOperator(context).queryFirstByCondition(values, null).getPriority();
    }

    public FirmwareFile queryFirmwareByMac(@NonNull Context context, @NonNull String deviceMac) {
        ContentValues values = buildStringContentValues("device_mac", deviceMac);
        return new FirmwareOperator(context).queryFirstByCondition(values, null);
    }

    /**
     * Matches on fw_version_id, the column buildFirmwareValues fills from getVersionId.
     */
    public FirmwareFile queryFirmwareByVersionId(@NonNull Context context,
        @NonNull String versionId) {
        ContentValues values = buildStringContentValues("fw_version_id", versionId);
        return new FirmwareOperator(context).queryFirstByCondition(values, null);
    }

    /**
     * Returns every firmware row for the MAC, whereas queryFirmwareByMac keeps only the first.
     */
    public List<FirmwareFile> queryFirmwareListByMac(@NonNull Context context,
        @NonNull String deviceMac) {
        ContentValues values = buildStringContentValues("device_mac", deviceMac);
        return new FirmwareOperator(context).queryByCondition(values, null);
    }
}
