/*
 * Holds the outcome of one COTA check (component items, an app list, vendor, country and target
 * values) and, in saveResult, writes it into the CotaSettings singleton, CotaUtils storage, the
 * application config and IntTypeConfigEnum entries. Callers fill the object through the
 * constructor and setters, then call saveResult. A flag of 1 only records a network error. Any
 * other flag stores vendor data and, when a new version exists, walks each item: file-list
 * settings, version value, reserve URL, notify level and finally the version id. The notify level
 * must be saved before the version id, because saveNotifyLevel skips a version that already
 * matches the stored id.
 */
package com.hihonor.android.tallavex.check.model.result;

import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import tallavex.download.notify.CotaDownloadNotifier;

import java.util.ArrayList;
import java.util.List;

public class CotaCheckResult extends ComponentResultBase {
    private static final String TAG = "COTA_OUC";

    /**
     * Empty-string defaults for vendor and the other text fields mean saveResult stores "" rather
     * than null when no setter was called.
     */
    protected String vendor = "";

    /**
     * Stored verbatim by saveResult if setCountry is never called.
     */
    private String country = "DEFAULT";

    private String vendorExpiredTime = "";

    /**
     * Never null: both the constructor and setItems substitute an empty list for null input.
     */
    private List<CotaXmlParser.AutoVersionInfo.ComponentInfo> items = new ArrayList<>();

    private AppList appList;

    private String opkeyInfo = "";

    private String operatorTarget = "";

    private String versionTarget = "";

    /**
     * saveResult treats exactly 1 as a network error; 0 and every other value take the success
     * path.
     */
    private int flag = 0;

    /**
     * Copies the elements into this object's own list, so later changes to the caller's list are
     * not seen; null or empty input leaves items empty.
     */
    public CotaCheckResult(List<CotaXmlParser.AutoVersionInfo.ComponentInfo> items) {
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
    }

    /**
     * 保存按照组件类型Filelist字段中信息
     */
    private void saveCotaInfo(CotaXmlParser.FileList fileList) {
        // A null fileList saves nothing, including the restart settings saved at the end.
        if (fileList != null) {
            CotaSettings.getInstance().setLogoForAtl(fileList.logo);
            OucLog.info(TAG, "dataFreeOpkeyList:" + fileList.dataFreeOpkeyList);
            CotaSettings.getInstance().setDataFreeOpkeyList(fileList.dataFreeOpkeyList);
            OucLog.info(TAG, "CUSTOM_VERSION_NUMBER:" + fileList.customVersionNumber);
            CotaSettings.getInstance().setNewCustomVersionNumber(fileList.customVersionNumber);
            CotaSettings.getInstance().setNextInstallRemindTimes(fileList.nextInstallRemindTimes);
            OucLog.info(TAG, "COTA_AUTO_CHECK_NOTIFICATION_TIME:" + fileList.cotaAutoCheckNotificationTime);
            CotaSettings.getInstance().setCheckNotificationTime(fileList.cotaAutoCheckNotificationTime);
            GooglePaiCota.setCotaTypeForPai(fileList.cotaApkInstallType);
            OucLog.info(TAG, "COTA_FORCE_INSTALL: " + fileList.cotaForceInstall);
            CotaSettings.getInstance().setForceInstall(fileList.cotaForceInstall);
            OucLog.info(TAG, "COTA_OPERATOR_NAME: " + fileList.cotaOperatorName);
            CotaSettings.getInstance().setCotaOperatorName(fileList.cotaOperatorName);
            OucLog.info(TAG, "ALLOW_WIFI_CONTINUE_DOWNLOAD: " + fileList.allowWifiContinueDownload);
            CotaSettings.getInstance().setAllowWifiContinueDownload(fileList.allowWifiContinueDownload);
            OucLog.info(TAG, "SECOND_COTA_UPGRADE: " + fileList.secondCotaUpgrade);
            CotaSettings.getInstance().setSecondCotaUpgrade(fileList.secondCotaUpgrade);
            OucLog.info(TAG, "COTA_INSTALL_TYPE: " + fileList.cotaInstallType);
            CotaSettings.getInstance().setInstallType(fileList.cotaInstallType);
            OucLog.info(TAG, "COTA_OPKEY_FORM_FILELIST: " + fileList.opkey);
            CotaSettings.getInstance().setOpkeyFormFileList(fileList.opkey);
            OucLog.info(TAG, "COTA_VERSION_FORM_FILELIST: " + fileList.cotaVersion);
            CotaSettings.getInstance().setVersionFormFileList(fileList.cotaVersion);
            OucLog.info(TAG, "COTA_VDF_TARGET_OPERATOR: " + fileList.targetOperator);
            CotaSettings.getInstance().setVdfTargetOperator(fileList.targetOperator);
            OucLog.info(TAG, "COTA_BRAND_TARGET_OPERATOR: " + fileList.brand);
            CotaSettings.getInstance().setBrandTargetOperator(fileList.brand);
            OucLog.info(TAG, "COTA_MAX_DOWNLOAD_LIMITSIZE : " + fileList.maxDownloadLimitSizeCota);
            CotaSettings.getInstance().setMaxDownloadLimitSize(fileList.maxDownloadLimitSizeCota);
            OucLog.info(TAG, "IS_EMPTY_COTA : " + fileList.isEmptyCota);
            // TextUtils.isEmpty covers null and "", both giving false. Otherwise only a
            // case-insensitive "true" gives true; for example, "TRUE" is true and "yes" is false.
            if (!TextUtils.isEmpty(fileList.isEmptyCota)) {
                CotaSettings.getInstance().setEmptyCota("true".equalsIgnoreCase(fileList.isEmptyCota));
            } else {
                CotaSettings.getInstance().setEmptyCota(false);
            }
            OucLog.info(TAG, "COTA_UPDATE_ENGINE_TIMEOUT : " + fileList.updateEngineTimeout);
            CotaSettings.getInstance().setUpdateEngineTimeout(fileList.updateEngineTimeout);
            OucLog.info(TAG, "COTA_PROP_RESULT_RETRY_TIMES : " + fileList.propResultRetryTimes);
            CotaSettings.getInstance().setPropResultRetryTimes(fileList.propResultRetryTimes);
            OucLog.info(TAG, "COTA_PMS_RESULT_TIMEOUT : " + fileList.pmsResultTimeout);
            CotaSettings.getInstance().setPmsResultTimeout(fileList.pmsResultTimeout);
            OucLog.info(TAG, "COTA_RESULT_RETRY_TIMES : " + fileList.cotaResultRetryTimes);
            CotaSettings.getInstance().setResultRetryTimes(fileList.cotaResultRetryTimes);
            saveRestartSettings(fileList);
        }
    }

    /**
     * Only called from saveCotaInfo after its null check, so fileList is non-null here.
     */
    private void saveRestartSettings(CotaXmlParser.FileList fileList) {
        OucLog.info(TAG, "COTA_NOTIFY_PHONE_TO_RESTART : " + fileList.notifyPhoneToRestart);
        CotaSettings.getInstance().setNotifyPhoneToRestart(fileList.notifyPhoneToRestart);

        OucLog.info(TAG, "COTA_DOWNLOAD_LIMIT_2G : " + fileList.cotaDownloadLimit2G);
        CotaSettings.getInstance().setDownloadLimit2g(fileList.cotaDownloadLimit2G);
        OucLog.info(TAG, "IS_ALLOW_COTA_CANCEL : " + fileList.allowCotaCancel);
        CotaSettings.getInstance().setAllowCotaCancel(fileList.allowCotaCancel);
    }

    /**
     * The reserve download address of a COTA version (the group name carries it).
     */
    private void saveReserveUrl(String versionId, String reserveUrl) {
        // Keyed per version: versionId "V1" writes cota_reserve_url_V1, so each version keeps its
        // own entry and a repeated id overwrites it.
        TallaVexApplication.getConfig().putString("cota_reserve_url_" + versionId, reserveUrl);
    }

    /**
     * versionId must be non-null since equalsIgnoreCase is called on it. The match ignores case,
     * so "v1" after a stored "V1" neither cancels the alarm nor stores anything.
     */
    private void saveVersion(String versionId) {
        // 仅在versionId与上一次保存的不一致时处理
        if (!versionId.equalsIgnoreCase(CotaSettings.getInstance().getVersionId())) {
            // Runs before the new id is stored, so every version change cancels the current
            // download alarm.
            CotaDownloadNotifier.cancelDownloadAlarm();
            // 保存新的versionId
            CotaSettings.getInstance().setVersionId(versionId);
        }
    }

    /**
     * Writes a notify level only for a version that differs from the stored id, so it must run
     * before saveVersion stores that id; version must be non-null.
     */
    private void saveNotifyLevel(String notifyLevelStr, String version) {
        if (version.equalsIgnoreCase(CotaSettings.getInstance().getVersionId())) {
            OucLog.info(TAG, "saveNotifyLevel save version return.");
            return;
        }
        // -1 marks an unparsable level. "3" gives 3 and resets the notification count, while "abc"
        // or null throws NumberFormatException, leaves -1 and skips the reset.
        int notifyLevel = -1;
        try {
            notifyLevel = Integer.parseInt(notifyLevelStr);
        } catch (NumberFormatException exception) {
            OucLog.error(TAG, "saveNotifyLevel exception is " + exception.getMessage());
        }
        if (notifyLevel != -1) {
            CotaSettings.getInstance().resetNotificationCount();
        }

        OucLog.info(TAG, "saveNotifyLevel notifyLevel " + notifyLevelStr);
        // -1 is still written when parsing fails, so a bad value replaces the previous level
        // instead of keeping it.
        IntTypeConfigEnum.COTA_NOTIFY_LEVEL.writeValue(notifyLevel);
    }

    public void setFlag(int value) {
        this.flag = value;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOperatorTarget(String operatorTarget) {
        this.operatorTarget = operatorTarget;
    }

    public void setVersionTarget(String versionTarget) {
        this.versionTarget = versionTarget;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVendorExpiredTime(String expiredTime) {
        this.vendorExpiredTime = expiredTime;
    }

    public void setOpkeyInfo(String opkeyInfo) {
        this.opkeyInfo = opkeyInfo;
    }

    @Override
    public void saveResult(boolean hasNewVersion, CheckConstants.Mode mode) {
        OucLog.info(TAG, "save, hasCotaNewVersion is " + hasNewVersion);
        // Runs on every call regardless of flag. It clears the need-query setting and saves the
        // SIM identity as operatorTarget + ";" + versionTarget + ";"; for example, "A" and "B"
        // give "A;B;" and the empty defaults give ";;".
        CotaSettings.getInstance().setNeedCotaQuery(false);
        CotaSettings.getInstance().saveLastSimIdentify(operatorTarget + ";" + versionTarget + ";");
        // With flag 1 only the network-error marker is set; vendor, country, expiry and any
        // new-version data are left untouched.
        if (this.flag == 1) {
            CotaSettings.getInstance().setCotaCheckNetError(true);
        } else {
            CotaSettings.getInstance().setCotaCheckNetError(false);
            // Vendor, country and expiry time are written twice: into CotaSettings and, under
            // fixed keys, through CotaUtils.storeValue.
            CotaSettings.getInstance().setVendorCota(vendor);
            CotaSettings.getInstance().setCountryCode(country);
            CotaSettings.getInstance().setVendorExpiredTime(vendorExpiredTime);
            CotaUtils.storeValue("VENDOR_COTA", vendor);
            CotaUtils.storeValue("COUNTRY", country);
            CotaUtils.storeValue("VENDOR_EXPIRED_TIME", vendorExpiredTime);
            TallaVexApplication.getConfig().setCotaCheckFlag(false);
            if (hasNewVersion) {
                // 只有仅有Apk
                if (items.size() == 0) {
                    // APK-only case applies when there are no component items but the app list has
                    // APKs. The temporary app-list version is used as the version id, the
                    // file-list-derived strings are cleared and the install type is set to "2".
                    if (appList != null && appList.hasApk()) {
                        // Notify level 6 is saved before saveVersion for the same reason as in the
                        // item loop; reversed, saveNotifyLevel would always see a matching id and
                        // return.
                        saveNotifyLevel(String.valueOf(6),
                                ApkDataAccess.getTempAppListVersion());
                        saveVersion(ApkDataAccess.getTempAppListVersion());
                        CotaSettings.getInstance().setVersionFormFileList("");
                        CotaSettings.getInstance().setNewCustomVersionNumber("");
                        CotaSettings.getInstance().setCotaOperatorName("");
                        CotaSettings.getInstance().setInstallType(String.valueOf(2));
                    }
                }
                // Items are processed in list order, and each one compares against the id the
                // previous item just stored. For ids V1 then V2 both get a notify level, but for
                // V1 twice the second item's level is skipped.
                for (CotaXmlParser.AutoVersionInfo.ComponentInfo item : items) {
                    saveCotaInfo(item.getFileList());
                    CotaManager.getInstance().saveCotaValue(item.getVersion());
                    saveReserveUrl(item.getVersionId(), item.getGroupName());
                    saveNotifyLevel(item.getExtra(), item.getVersionId());
                    saveVersion(item.getVersionId());
                }
                // 弹出的Cota升级信息对话框类型
                IntTypeConfigEnum.COTA_DIALOG_DETAILS_SHOWED_TYPE.writeValue(0);

                // Reached whenever hasNewVersion is true, even if items is empty and no APK was
                // found; the dialog type is reset to 0 just before and roaming download is turned
                // off.
                CotaSettings.getInstance().setRoamingAllowDownload(false);
            } else {
                OucLog.debug(TAG, "save, save nothing.");
            }
        }
    }

    public AppList getAppList() {
        return appList;
    }

    /**
     * Returns the live list, so changes made by the caller alter what saveResult iterates.
     */
    public List<CotaXmlParser.AutoVersionInfo.ComponentInfo> getItems() {
        return items;
    }

    public int getFlag() {
        return flag;
    }

    public String getCountry() {
        return country;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVendorExpiredTime() {
        return vendorExpiredTime;
    }

    public void setAppList(AppList appList) {
        this.appList = appList;
    }

    /**
     * Unlike the constructor, keeps the caller's list itself rather than a copy; null is replaced
     * by a new empty list.
     */
    public void setItems(List<CotaXmlParser.AutoVersionInfo.ComponentInfo> items) {
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }
}
