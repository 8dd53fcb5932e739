/*
 * Stores COTA update state in two SharedPreferences stores: the app's default store and the
 * private "user_settings" store. It also forwards configuration questions to the app's ConfigStore
 * and its OucConfig helper. One lazily created singleton owns both stores and a few in-memory
 * flags that reset when the process restarts. The pending operator name and custom version are
 * saved with a "new::" prefix. They are later copied without the prefix into the "current" keys,
 * either by setCurrentVersionAndOperator or on demand by the current-value getters once
 * CotaManager reports an upgrade. The class also hands out fixed update-package argument prefixes
 * and keeps a Base64 ATL logo under a key derived from the SIM's opkey.
 */
package com.hihonor.android.tallavex.newUtils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.utils.UpgradeCheckUtils;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.OucConfig;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.ouc.R;

import com.hihonor.basemodule.utils.StringUtils;

/**
 * COTA 相关的偏好设置及配置项
 */
public class CotaSettings {

    /**
     * Log tag passed to every OucLog call in this class.
     */
    private static final String COTA_TAG = "COTA_OUC";

    /**
     * The update-package argument prefixes come in groups. Each group has a bare key ending in '='
     * and, for most kinds, the same key already joined to a /sdcard or /HWUserData root. They are
     * reachable only through the static getters below.
     */
    private static final String PACKAGE_ARG = "--update_package=";

    private static final String FULL_PACKAGE_ARG = "--update_fullpackage=";

    private static final String SIMPLE_PACKAGE_ARG = "--update_simplepackage=";

    private static final String PARA_PACKAGE_ARG = "--update_parapackage=";

    private static final String PACKAGE_SDCARD_ARG =
            "--update_package=/sdcard";

    private static final String FULL_PACKAGE_SDCARD_ARG =
            "--update_fullpackage=/sdcard";

    private static final String SIMPLE_PACKAGE_SDCARD_ARG =
            "--update_simplepackage=/sdcard";

    private static final String PARA_PACKAGE_SDCARD_ARG =
            "--update_parapackage=/sdcard";

    private static final String PACKAGE_HWUSERDATA_ARG =
            "--update_package=/HWUserData";

    private static final String ATL_PACKAGE_HWUSERDATA_ARG =
            "--update_atlpackage=/HWUserData";

    private static final String FULL_PACKAGE_HWUSERDATA_ARG =
            "--update_fullpackage=/HWUserData";

    private static final String SIMPLE_PACKAGE_HWUSERDATA_ARG =
            "--update_simplepackage=/HWUserData";

    private static final String PARA_PACKAGE_HWUSERDATA_ARG =
            "--update_parapackage=/HWUserData";

    private static final String ATL_PACKAGE_ARG =
            "--update_atlpackage=";

    private static final String ATL_PACKAGE_SDCARD_ARG =
            "--update_atlpackage=/sdcard";

    /**
     * Kept in the "user_settings" store, not the default store, so it must be read through
     * mColorPreferences.
     */
    private static final String DATA_FREE_OPKEY_LIST_KEY =
            "DATA_FREE_OPKEY_LIST";

    /**
     * 本地cota版本
     */
    private static final String CUSTOM_VERSION_KEY =
            "CUSTOM_VERSION";

    /**
     * Holds the pending operator name. setCotaOperatorName always writes it with the "new::"
     * prefix; readers strip or test that prefix.
     */
    private static final String cotaOperatorNameKey = "COTA_OPERATOR_NAME";

    /**
     * Holds the operator name that is in effect. setCurrentCotaOperatorName passes the value
     * through removePrefix with "new::" before storing it.
     */
    private static final String CURRENT_OPERATOR_NAME_KEY =
            "CURRENT_COTA_OPERATOR_NAME";

    private static final String SAVE_NOTIFICATION = "SAVE_NOTIFICATION";

    private static final String VERSION_ID_OF_ALLSET_KEY =
            "VERSIONID_OF_ALLSET";

    private static final String VENDOR_COTA_KEY =
            "VENDOR_COTA";

    private static final String VENDOR_EXPIRED_TIME_KEY =
            "VENDOR_EXPIRED_TIME";

    /**
     * 记录cota包的大小
     */
    private static final String CURRENT_PACKAGE_SIZE_KEY =
            "CURRENT_COTA_PACKAGE_SIZE";

    private static final String LATER_DOWNLOAD_COUNT_KEY =
            "COTALITE_LATER_DOWNLOAD_COUNT";

    private static final String CARD_SLOT_ONE_CHECK_KEY =
            "check_for_card_slot_one";

    private static final String OPKEY_FORM_FILELIST_KEY =
            "COTA_OPKEY_FORM_FILELIST";

    private static final String SIMPLE_OR_NORMAL_VERSION_KEY =
            "SIMPLE_OR_NORMAL_VERSION";

    private static final String VERSION_FORM_FILELIST_KEY =
            "COTA_VERSION_FORM_FILELIST";

    /**
     * Kept in the "user_settings" store, like the custom version keys and the data-free opkey
     * list.
     */
    private static final String LAST_SIM_IDENTIFY_KEY =
            "LAST_SIM_IDENTIFY";

    private static final String SHORTCUT_FILE_NAME_KEY =
            "shortcut_file_name";

    private static final String SHORTCUT_INFO_KEY =
            "COTA_SHORTCUT_INFO";

    private static final String ALL_SET_STARTUP_GUIDE_KEY =
            "ALL_SET_FROM_STARTUP_GUIDE";

    private static final String DELAY_AUTO_CHECK_TIME_KEY =
            "DELAY_AUTO_CHECK_RECORD_TIME";

    private static final String TARGET_OPERATOR_KEY =
            "COTA_VDF_TARGET_OPERATOR";

    private static final String REFRESH_CLIENT_ID_KEY =
            "REFRESH_CLIENT_ID_STATUS";

    private static final String PROP_RESULT_RETRY_TIMES_KEY =
            "COTA_PROP_RESULT_RETRY_TIMES";

    private static final String PMS_RESULT_TIMEOUT_KEY =
            "COTA_PMS_RESULT_TIMEOUT";

    private static final String RESULT_RETRY_TIMES_KEY =
            "COTA_RESULT_RETRY_TIMES";

    private static final String COTA2_APP_LIST_INSTALL_STATUS_KEY =
            "COTA2_APP_LIST_INSTALL_STATUS";

    private static final String COUNTRY_CODE_KEY = "COUNTRY_CODE";

    private static final String BRAND_TARGET_OPERATOR_KEY =
            "COTA_BRAND_TARGET_OPERATOR";

    private static final String DOWNLOAD_TYPE_KEY = "cota_download_type";

    /**
     * 保存当前更新的版本号
     */
    private static final String versionIdKey = "versionId";

    private static final String QUERY_FIRMWARE_PARA_KEY =
            "QUERY_UPDATE_FIRMWARE_PARA";

    private static final String AUTO_DOWNLOAD_REMIND_TIMES_KEY =
            "COTA_AUTO_DOWNLOAD_INSTALL_REMIND_TIMES";

    private static final String AUTO_DOWNLOAD_WAIT_INTERVAL_KEY =
            "COTA_AUTO_DOWNLOAD_WAIT_INTERVAL_INFO";

    private static final String HOT_HAS_NOTIFY_HWCFG_KEY =
            "COTA_HOT_HAS_NOTIRY_HWCFG";

    private static final String CHECK_NOTIFICATION_TIME_KEY =
            "COTA_CHECK_NOTIFICATION_TIME";

    private static final String IS_EMPTY_COTA_KEY = "IS_EMPTY_COTA";

    private static final String COTA_HOT_INSTALL_TYPE_KEY =
            "COTA_HOT_INSTALL_TYPE";

    private static final String HOT_INSTALL_STATUS_KEY =
            "cota_hot_install_status";

    private static final String HOT_INSTALL_COMPLETE_KEY =
            "cota_hot_install_complete";

    private static final String LIVE_UPDATE_FAILED_KEY =
            "cota_live_update_failed";

    private static final String LIVE_UPDATE_WARNING_KEY =
            "cota_live_update_warning";

    private static final String INSTALL_IN_PROGRESS_KEY =
            "cota_install_ing";

    /**
     * Kept in the "user_settings" store. It holds the promoted version after removePrefix, as
     * opposed to the pending CUSTOM_VERSION_KEY value.
     */
    private static final String CURRENT_CUSTOM_VERSION_KEY =
            "CURRENT_CUSTOM_VERSION";

    /**
     * 强制安装 Cota
     */
    private static final String FORCE_INSTALL_KEY =
            "COTA_FORCE_INSTALL";

    /**
     * The install type is stored as a decimal string, not an int. getCotaInstallType parses it
     * back and falls back to 3 when parsing fails.
     */
    private static final String INSTALL_TYPE = "COTA_INSTALL_TYPE";

    private static final String NOTIFY_PHONE_TO_RESTART_KEY =
            "COTA_NOTIFY_PHONE_TO_RESTART";

    private static final String UPDATE_ENGINE_TIMEOUT_KEY =
            "COTA_UPDATE_ENGINE_TIMEOUT";

    /**
     * 记录是否允许2G限网下载
     */
    private static final String DOWNLOAD_LIMIT_2G_KEY =
            "COTA_DOWNLOAD_LIMIT_2G";

    /** 是否可以取消cota下载 */
    private static final String ALLOW_COTA_CANCEL_KEY =
            "is_allow_cota_cancel";

    private static final String NEXT_INSTALL_REMIND_TIMES_KEY =
            "NEXT_INSTALL_REMIND_TIMES";

    private static final String ALLOW_WIFI_CONTINUE_KEY =
            "ALLOW_WIFI_CONTINUE_DOWNLOAD";

    private static final String MAX_DOWNLOAD_LIMIT_SIZE_KEY =
            "COTA_MAX_DOWNLOAD_LIMIT_SIZE";

    private static final String WIFI_CONTINUE_DOWNLOAD_KEY =
            "IS_WIFI_CONTINUE_DOWNLOAD";

    private static final String SECOND_COTA_UPGRADE_KEY =
            "SECOND_COTA_UPGRADE";

    private static final String ROAMING_ALLOW_DOWNLOAD_KEY =
            "cota_roaming_allow_download";

    private static final String LITE_DIALOG_NEVER_REMIND_KEY =
            "COTA_LITE_DIALOG_NEVER_REMIND";

    private static final String DIALOG_SHOW_TYPE_KEY =
            "COTA_DIALOG_SHOW_TYPE";

    /**
     * Created and read only inside synchronized blocks on LOCK in getInstance.
     */
    private static CotaSettings instance;

    private static final Object LOCK = new Object();

    private static final String NET_CHG_CHECK_TIMES_KEY =
            "NET_CHG_CHECK_TIMES";

    private static final String COTA2_WAIT_REBOOT_INSTALL_KEY =
            "COTA2_APP_LIST_WAIT_FOR_REBOOT_INSTALL";

    private static final String APK_DATA_ACCESS_APK_SELECT_RESULT_KEY =
            "cabe_apk_select_result";

    private static final String IS_2G_LIMIT_PAUSE_KEY =
            "IS_2G_LIMIT_DOWNLOAD_PAUSE";

    private static final String INSTALL_DIALOG_CONFIRMED_KEY =
            "INSTALL_DIALOG_CONFIRMED";

    private static final String APK_DATA_ACCESS_APK_UPDATE_IGNORE_KEY =
            "cabe_apk_ignore_update";

    private static final String COTA2_APP_LIST_VERSION_KEY =
            "cota2_apk_list_version";

    private static final String CHECK_NET_ERROR_KEY =
            "COTA_CHECK_NETERROR";

    private static final String LAYOUT_INFO = "COTA_LAYOUT_INFO";

    /**
     * Held in memory only, like pendingFlag, startupFlag, recordedCode and cachedVersion. These
     * values return to their initial values when the process restarts, and no locking guards them.
     */
    private boolean silentMode = false;

    private static final String NEED_COTA_QUERY_KEY =
            "NEED_COTA_QUERY";

    /**
     * Suffix appended to the SIM opkey to form the preference key of the ATL logo.
     */
    private static final String COTA_FOR_ATL_LOGO = "_ATL";

    /**
     * Default SharedPreferences of the application context. Most keys in this class live here.
     */
    private SharedPreferences prefs;

    /**
     * Private "user_settings" store. It holds the custom version keys, the last SIM identity and
     * the data-free opkey list.
     */
    private SharedPreferences mColorPreferences;

    private PendingIntent pendingIntent;

    /**
     * Initial value -1 marks "not recorded yet". It is kept only in memory.
     */
    private int recordedCode = -1;

    private boolean pendingFlag;

    /**
     * Starts as true for each new process until setStartupFlag changes it.
     */
    private boolean startupFlag = true;

    private OucConfig configInfo;

    private ConfigStore config;

    /**
     * In-memory value, unrelated to the persisted versionId key.
     */
    private String cachedVersion;

    /**
     * Private, so getInstance is the only way to build the object. The application instance and
     * its config must exist before the first getInstance call, because both stores and configInfo
     * come from them here.
     */
    private CotaSettings() {
        Context appContext = TallaVexApplication.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        mColorPreferences = appContext.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
        config = TallaVexApplication.getConfig();
        configInfo = config.getOrCreateAccessoryHelper();
    }

    /**
     * Synchronizing on LOCK for each call ensures two threads racing on first use still share one
     * instance. Later calls only take the lock and return the cached object.
     */
    public static CotaSettings getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new CotaSettings();
            }
            return instance;
        }
    }

    /**
     * Each static getter in this run returns one constant unchanged. The sdcard and HWUserData
     * forms differ from the bare forms only by the root path written after '='.
     */
    public static String getParaPackageHwUserDataArg() {
        return PARA_PACKAGE_HWUSERDATA_ARG;
    }

    public static String getSimplePackageArg() {
        return SIMPLE_PACKAGE_ARG;
    }

    public static String getSimplePackageSdcardArg() {
        return SIMPLE_PACKAGE_SDCARD_ARG;
    }

    public static String getSimplePackageHwUserDataArg() {
        return SIMPLE_PACKAGE_HWUSERDATA_ARG;
    }

    public static String getAtlPackageArg() {
        return ATL_PACKAGE_ARG;
    }

    public static String getAtlPackageSdcardArg() {
        return ATL_PACKAGE_SDCARD_ARG;
    }

    public static String getPackageArg() {
        return PACKAGE_ARG;
    }

    public static String getPackageSdcardArg() {
        return PACKAGE_SDCARD_ARG;
    }

    public static String getPackageHwUserDataArg() {
        return PACKAGE_HWUSERDATA_ARG;
    }

    public static String getAtlPackageHwUserDataArg() {
        return ATL_PACKAGE_HWUSERDATA_ARG;
    }

    public static String getFullPackageArg() {
        return FULL_PACKAGE_ARG;
    }

    public static String getFullPackageSdcardArg() {
        return FULL_PACKAGE_SDCARD_ARG;
    }

    public static String getFullPackageHwUserDataArg() {
        return FULL_PACKAGE_HWUSERDATA_ARG;
    }

    public static String getParaPackageArg() {
        return PARA_PACKAGE_ARG;
    }

    public static String getParaPackageSdcardArg() {
        return PARA_PACKAGE_SDCARD_ARG;
    }

    // ATL logo 的存储键：当前卡的 opkey 加 "_ATL" 后缀
    private String getAtlLogoForAtl() {
        // Because the key includes the SIM's opkey, a logo saved while one SIM was read is not
        // found while a different opkey is returned.
        return CotaManager.getOpkeyFromSim(false) + COTA_FOR_ATL_LOGO;
    }

    private boolean isLiveUpdateEnabled() {
        // Reads the boolean system property, defaulting to false. Both live-update install-type
        // checks depend on it, so with the property absent they always return false.
        return SystemPropertiesEx.getBoolean("ro.config.cota_live_update", false);
    }

    /**
     * 获取ATL logo图片
     *
     * @return bitmap
     */
    @Nullable
    public Bitmap getLogoBitmapIfExists() {
        // The presence check comes first, so an empty stored string is never handed to the Base64
        // decoder. The result is null when no logo is stored for the current opkey.
        if (hasAtlLogo()) {
            return getLogoBitmap();
        } else {
            return null;
        }
    }

    /**
     * 获取ATL logo图片
     *
     * @return bitmap
     */
    private Bitmap getLogoBitmap() {
        // The key is recomputed from the SIM here, separately from hasAtlLogo. The full Base64
        // text is written to the debug log.
        String base64strLogo = prefs.getString(getAtlLogoForAtl(), "");
        OucLog.debug(COTA_TAG, " get base64strLogo: " + base64strLogo);
        byte[] bitmapArray = Base64.decode(base64strLogo, Base64.DEFAULT);
        Bitmap bitmap;
        try {
            // BitmapFactory returns null when the bytes are not a decodable image. An
            // OutOfMemoryError from a large image is caught here as well, so callers only ever see
            // a Bitmap or null.
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (OutOfMemoryError error) {
            OucLog.error(COTA_TAG, "getLogoForAtl error");
            bitmap = null;
        } catch (Exception e) {
            OucLog.error(COTA_TAG, "getLogoForAtl Exception");
            bitmap = null;
        }
        return bitmap;
    }

    private boolean hasAtlLogo() {
        String logo = prefs.getString(getAtlLogoForAtl(), "");
        // Only the exact empty string counts as missing. Any other stored text, even text that
        // cannot be decoded, reports a logo.
        if (("").equals(logo)) {
            OucLog.debug(COTA_TAG, " isLogoExistsForAtl: false");
            return false;
        } else {
            OucLog.debug(COTA_TAG, " isLogoExistsForAtl: true");
            return true;
        }
    }

    public void setLogoForAtl(String base64strLogo) {
        // A null argument leaves any earlier logo in place. commit writes synchronously, so an
        // immediate hasAtlLogo call sees the new value.
        if (base64strLogo != null) {
            prefs.edit().putString(getAtlLogoForAtl(), base64strLogo).commit();
        }
        OucLog.debug(COTA_TAG, " setLogoForAtl, Object hashCode is:" + hashCode());
    }

    // 新值以 "new::" 前缀存储，isNew 为 true 时去掉前缀
    private String defCotaOperatorName(boolean cropOld, boolean isNew) {
        // Picks a display name from the pending key. An empty value or any case of "Operator"
        // falls back to a default; otherwise the stored text is returned, with the prefix kept
        // when isNew is false. Example: stored "new::operator" with isNew true becomes "operator",
        // which matches the literal, so the fallback is used.
        String defaultName = "Operator";
        String cotaOperatorName = defaultName;
        String currentName = prefs.getString(cotaOperatorNameKey, "");
        if (isNew) {
            currentName = CotaManager.removePrefix(currentName, "new::");
        }
        Context appContext = TallaVexApplication.getInstance();
        // cropOld false uses the localized R.string.cota_operator_name as the fallback. cropOld
        // true uses the literal "Operator", so callers asking for raw names get an unlocalized
        // value.
        if (!cropOld) {
            if (TextUtils.isEmpty(currentName) || defaultName.equalsIgnoreCase(currentName)) {
                String defaultNameText = appContext.getString(R.string.cota_operator_name);
                cotaOperatorName = defaultNameText;
            } else {
                cotaOperatorName = currentName;
            }
        } else {
            if (TextUtils.isEmpty(currentName) || defaultName.equalsIgnoreCase(currentName)) {
                String defaultNameText = defaultName;
                cotaOperatorName = defaultNameText;
            } else {
                cotaOperatorName = currentName;
            }
        }
        return cotaOperatorName;
    }

    private String getNewCustomVersionNumber(boolean isNew) {
        // Reads the pending version from the "user_settings" store, with "" when it was never set.
        String newCustomVersionNumber = mColorPreferences.getString(CUSTOM_VERSION_KEY, "");
        if (isNew) {
            newCustomVersionNumber = CotaManager.removePrefix(newCustomVersionNumber, "new::");
        }
        OucLog.debug(COTA_TAG, "getNewCustomVersionNumber, newCustomVersionNumber: " + newCustomVersionNumber);
        return newCustomVersionNumber;
    }

    public int getLaterDownloadCount() {
        // Defaults to 0 until setLaterDownloadCount stores a value.
        return prefs.getInt(LATER_DOWNLOAD_COUNT_KEY, 0);
    }

    public boolean isCotaDownloadAllowed() {
        return config.isCotaDownloadAllowed();
    }

    public String getOpkeyFormFileList() {
        return prefs.getString(OPKEY_FORM_FILELIST_KEY, "");
    }

    public String getVendorCota() {
        return prefs.getString(VENDOR_COTA_KEY, "");
    }

    public void saveNotificationState(int countNotification, String versionId) {
        // The literal "versionId" is the same key as versionIdKey, so this overwrites what
        // getVersionId returns. The two commits are separate writes, so a failure between them can
        // leave the count updated without the id.
        prefs.edit().putInt("countNotification", countNotification).commit();
        prefs.edit().putString("versionId", versionId).commit();
    }

    public String getNewCustomVersion() {
        // Returns the pending version with the "new::" prefix removed, or "" when none is stored.
        String customVersionNum = getNewCustomVersionNumber(true); // 新版本号
        OucLog.debug(COTA_TAG, "setNewCustomVersionNumber, customVersionNum: " + customVersionNum);
        return customVersionNum;
    }

    public int getMaxDownloadLimitSize() {
        // -1 means no limit size has been stored. isLiteWithoutLimit treats that, and any value up
        // to 0, as no limit.
        return prefs.getInt(MAX_DOWNLOAD_LIMIT_SIZE_KEY, -1);
    }

    public void setMaxDownloadLimitSize(String size) {
        // The parsed value is stored as-is. Unlike the timeout setters below, it gets no
        // substitute default.
        int intSize = StringUtils.parseIntOrDefault(size);
        prefs.edit().putInt(MAX_DOWNLOAD_LIMIT_SIZE_KEY, intSize).commit();
    }

    /**
     * Promotes the pending version and operator name into the current keys, version first. The
     * raw-name check decides whether an unset pending name becomes the literal "Operator" or the
     * localized default.
     */
    public void setCurrentVersionAndOperator() {
        Context context = TallaVexApplication.getInstance();
        String cotaVersion = getNewCustomVersion();
        setCurrentCustomVersionNumber(cotaVersion);
        boolean isRawName = CommonUtils.isRawOperatorNameNeeded(context);
        String cotaOperator = getNewCotaOperatorName(isRawName);
        setCurrentCotaOperatorName(cotaOperator);
        OucLog.debug(COTA_TAG, "setCurrentVersionAndOperator, versionNumber: " + cotaVersion
                + ", opName: " + cotaOperator);
    }

    public void saveLastSimIdentify(String imsi) {
        // Stored in "user_settings" with commit, so the write is on disk when this returns.
        mColorPreferences.edit().putString(LAST_SIM_IDENTIFY_KEY, imsi).commit();
    }

    public String getLastSimIdentify() {
        return mColorPreferences.getString(LAST_SIM_IDENTIFY_KEY, "");
    }

    /**
     * Only this field is changed; nothing is persisted.
     */
    public void setCachedVersion(String cachedVersion) {
        this.cachedVersion = cachedVersion;
    }

    public String getCachedVersion() {
        return this.cachedVersion;
    }

    /**
     * -1 means no download type has been stored yet.
     */
    public int getDownloadType() {
        return prefs.getInt(DOWNLOAD_TYPE_KEY, -1);
    }

    public void setDownloadType(int downloadType) {
        // apply updates the in-memory map at once and writes to disk in the background. An
        // immediate read sees the value, but a process killed right away may lose it.
        prefs.edit().putInt(DOWNLOAD_TYPE_KEY, downloadType).apply();
    }

    public String getVersionId() {
        return prefs.getString(versionIdKey, "");
    }

    public void setVersionId(String versionId) {
        prefs.edit().putString(versionIdKey, versionId).commit();
    }

    /**
     * Shares the "countNotification" key with saveNotificationState and getNotificationCount.
     */
    public void resetNotificationCount() {
        prefs.edit().putInt("countNotification", 0).commit();
    }

    public int getNotificationCount() {
        return prefs.getInt("countNotification", 0);
    }

    public String getSaveNotification() {
        return prefs.getString(SAVE_NOTIFICATION, "");
    }

    public void setSaveNotification(String save) {
        prefs.edit().putString(SAVE_NOTIFICATION, save).commit();
    }

    public boolean isTmeCustomSwitchOn() {
        // A missing setting returns null from Settings.Global. equalsIgnoreCase on null is false,
        // so the switch counts as off unless the value is "true" in any case.
        return "true".equalsIgnoreCase(Settings.Global.getString(
                TallaVexApplication.getInstance().getContentResolver(), "tme_custom_switch"));
    }

    public void setOpkeyFormFileList(String opkey) {
        prefs.edit().putString(OPKEY_FORM_FILELIST_KEY, opkey).commit();
    }

    public void setVersionFormFileList(String version) {
        prefs.edit().putString(VERSION_FORM_FILELIST_KEY, version).commit();
    }

    public String getVersionFormFileList() {
        return prefs.getString(VERSION_FORM_FILELIST_KEY, "");
    }

    /**
     * Returns the pending operator name with the "new::" prefix removed.
     */
    public String getCotaOperatorName() {
        return CotaManager.removePrefix(prefs.getString(cotaOperatorNameKey, ""), "new::");
    }

    public void setCotaOperatorName(String cotaOperatorName) {
        // The "new::" prefix marks the name as pending. The current-value getters will not promote
        // a value that still carries it.
        prefs.edit().putString(cotaOperatorNameKey, "new::" + cotaOperatorName).commit();
    }

    /**
     * Passes isNew true, so the returned name never keeps the "new::" prefix. An empty value or
     * any case of "Operator" yields the default chosen by cropOld.
     */
    public String getNewCotaOperatorName(boolean cropOld) {
        String operatorName = defCotaOperatorName(cropOld, true);
        OucLog.info(COTA_TAG, "getNewCotaOperatorName cotaOperatorName:" + operatorName);
        return operatorName;
    }

    public void setNewCustomVersionNumber(String customVersionNum) {
        OucLog.debug(COTA_TAG, "setNewCustomVersionNumber, customVersionNum: " + customVersionNum);
        // Stored with the "new::" prefix in "user_settings", next to the current version key.
        mColorPreferences.edit().putString(CUSTOM_VERSION_KEY, "new::" + customVersionNum).commit();
    }

    /**
     * Reads the current name and, if it is empty, may fill it once from the pending key. Example:
     * pending "new::Acme" with the current value empty keeps the prefix check true, so "" is
     * returned. Pending "Acme" after an upgrade is copied and returned.
     */
    public String getCurrentCotaOperatorName() {
        String opkeyName = prefs.getString(CURRENT_OPERATOR_NAME_KEY, "");
        // Built with isNew false so the "new::" prefix survives into the check below. A
        // still-pending name is then recognized and not promoted.
        String defaultOpkeyName = defCotaOperatorName(
                CommonUtils.isRawOperatorNameNeeded(TallaVexApplication.getInstance()), false);
        if (TextUtils.isEmpty(opkeyName)) {
            // Promotion happens only when CotaManager reports an upgrade and
            // CotaManager.startsWithValue does not report the "new::" prefix. The copy is
            // committed, so later calls return it directly.
            if (CotaManager.isCotaUpgraded(TallaVexApplication.getInstance())
                    && !CotaManager.startsWithValue(defaultOpkeyName, "new::")) {
                setCurrentCotaOperatorName(defaultOpkeyName);
                opkeyName = defaultOpkeyName;
            }
        }
        OucLog.info(COTA_TAG, "getCurrentCotaOperatorName currentCotaOperatorName:" + opkeyName);
        return opkeyName;
    }

    public void setCurrentCotaOperatorName(String cotaOperatorName) {
        OucLog.info(COTA_TAG, "setCurrentCotaOperatorName cotaOperatorName:" + cotaOperatorName);
        // The prefix is removed before storing, so the current key holds a plain name even when
        // handed a pending value.
        prefs.edit().putString(CURRENT_OPERATOR_NAME_KEY, CotaManager.removePrefix(cotaOperatorName, "new::")).commit();
    }

    /**
     * Works like getCurrentCotaOperatorName for the version. The pending value is read with its
     * prefix kept, so a version still marked "new::" is not copied into the current key.
     */
    public String getCurrentCustomVersionNumber() {
        String versionNumber = mColorPreferences.getString(CURRENT_CUSTOM_VERSION_KEY, "");
        String customVersionNum = getNewCustomVersionNumber(false);
        if (TextUtils.isEmpty(versionNumber)) {
            if (CotaManager.isCotaUpgraded(TallaVexApplication.getInstance())
                    && !CotaManager.startsWithValue(customVersionNum, "new::")) {
                // Saves the promoted version, so later calls read it from
                // CURRENT_CUSTOM_VERSION_KEY without this check.
                setCurrentCustomVersionNumber(customVersionNum);
                versionNumber = customVersionNum;
            }
        }
        OucLog.debug(COTA_TAG, "getCurrentCustomVersionNumber, currentCustomVersionNumber: " + versionNumber);
        return versionNumber;
    }

    public void setCurrentCustomVersionNumber(String customVersionNum) {
        OucLog.debug(COTA_TAG, "setCurrentCustomVersionNumber, customVersionNum: " + customVersionNum);
        mColorPreferences.edit().putString(CURRENT_CUSTOM_VERSION_KEY,
                CotaManager.removePrefix(customVersionNum, "new::")).commit();
    }

    public void setVendorCota(String setVendorCota) {
        prefs.edit().putString(VENDOR_COTA_KEY, setVendorCota).commit();
    }

    public String getVendorExpiredTime() {
        // Returns the string "0" until an expiry time is stored.
        return prefs.getString(VENDOR_EXPIRED_TIME_KEY, "0");
    }

    public void setVendorExpiredTime(String setVendorExpiredTime) {
        prefs.edit().putString(VENDOR_EXPIRED_TIME_KEY, setVendorExpiredTime).commit();
    }

    public String getCurrentPackageSize() {
        return prefs.getString(CURRENT_PACKAGE_SIZE_KEY, "");
    }

    /***
     * 存储当前版本的大小
     *
     * @param currentPackageSize  当前版本的大小
     */
    public void setCurrentPackageSize(String currentPackageSize) {
        prefs.edit().putString(CURRENT_PACKAGE_SIZE_KEY, currentPackageSize).commit();
    }

    public void setLaterDownloadCount(int laterDownloadCount) {
        prefs.edit().putInt(LATER_DOWNLOAD_COUNT_KEY, laterDownloadCount).commit();
    }

    public boolean isCheckForCardSlotOne() {
        // Defaults to true when the key was never written.
        return prefs.getBoolean(CARD_SLOT_ONE_CHECK_KEY, true);
    }

    public void setCheckForCardSlotOne(boolean isNet) {
        prefs.edit().putBoolean(CARD_SLOT_ONE_CHECK_KEY, isNet).commit();
    }

    public void setEmptyCota(boolean isEmptyCota) {
        prefs.edit().putBoolean(IS_EMPTY_COTA_KEY, isEmptyCota).commit();
    }

    /**
     * Reflects only this process's memory; each process starts with true.
     */
    public boolean isStartupFlag() {
        return startupFlag;
    }

    public void setStartupFlag(boolean startupFlag) {
        this.startupFlag = startupFlag;
    }

    public String getCheckNotificationTime() {
        return prefs.getString(CHECK_NOTIFICATION_TIME_KEY, "");
    }

    public void setCheckNotificationTime(String checkNotificationTime) {
        prefs.edit().putString(CHECK_NOTIFICATION_TIME_KEY, checkNotificationTime).commit();
    }

    public void setVersionIdOfAllSet(String versionId) {
        prefs.edit().putString(VERSION_ID_OF_ALLSET_KEY, versionId).commit();
    }

    public String getVersionIdOfAllSet() {
        return prefs.getString(VERSION_ID_OF_ALLSET_KEY, "");
    }

    public void setAllSetFromStartupGuide(boolean allSetStartupGuide) {
        prefs.edit().putBoolean(ALL_SET_STARTUP_GUIDE_KEY, allSetStartupGuide).commit();
    }

    public boolean isAllSetFromStartupGuide() {
        return prefs.getBoolean(ALL_SET_STARTUP_GUIDE_KEY, false);
    }

    public String getShortcutXmlName() {
        // Splits on the literal ".xml". Example: "brand_shortcut.xml_v2" becomes
        // "brand_shortcut.xml". Empty info gives [""], so the result is "". Info with no ".xml" at
        // all, such as "foo", becomes "foo.xml".
        String[] fileNameArray = getShortcutInfo().split("\\.xml");
        if (!TextUtils.isEmpty(fileNameArray[0])) {
            return fileNameArray[0] + ".xml";
        } else {
            return "";
        }
    }

    public String getShortcutXmlSuffix() {
        // Returns what follows the first ".xml". Example: "brand_shortcut.xml_v2" gives "_v2",
        // while "brand_shortcut.xml" gives "" because split drops trailing empty parts.
        String shortcutXmlSuffix = "";
        String caBrandName = getShortcutInfo();
        String[] infoName = caBrandName.split("\\.xml");
        if (infoName.length > 1) {
            shortcutXmlSuffix = infoName[1];
        }
        return shortcutXmlSuffix;
    }

    public String getShortcutInfo() {
        return prefs.getString(SHORTCUT_INFO_KEY, "");
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public boolean isSilentMode() {
        return silentMode;
    }

    public void setSilentMode(boolean silentMode) {
        this.silentMode = silentMode;
    }

    public int getNextInstallRemindTimes() {
        // The value is stored as a string. An empty or non-numeric value returns -1; the parse
        // error is logged, not thrown.
        String times = prefs.getString(NEXT_INSTALL_REMIND_TIMES_KEY, "");
        int result = -1;
        if (!TextUtils.isEmpty(times)) {
            try {
                result = Integer.parseInt(times);
            } catch (NumberFormatException e) {
                OucLog.error(COTA_TAG, "getNextInstallRemindTimes parseint NumberFormatException " + e.getMessage());
            }
        }
        OucLog.debug(COTA_TAG, "getNextInstallRemindTimes times : " + result);
        return result;
    }

    public void setNextInstallRemindTimes(String times) {
        prefs.edit().putString(NEXT_INSTALL_REMIND_TIMES_KEY, times).commit();
    }

    public int getConfigStatusCode() {
        return configInfo.getConnectionTimeout();
    }

    public boolean isContinueWhenUnpackFailed() {
        // This key is a literal string rather than a constant; the setter below uses the same
        // literal.
        return prefs.getBoolean("cota_continue_when_unpack_failed", false);
    }

    public void setContinueWhenUnpackFailed(boolean enabled) {
        prefs.edit().putBoolean("cota_continue_when_unpack_failed", enabled).commit();
    }

    /**
     * 实时升级时，热安装状态为4且引擎状态码为2，解包失败后需要重启
     *
     * @return 是否需要重启
     */
    public boolean needRebootWhenUnpackFailed() {
        // Always false when live update is off or the install type is neither 2 nor 3. Both a
        // hot-install status of 4 and an update status report of 2 are needed. The report is read
        // again for the log line, so the logged value comes from a second read.
        boolean rebootWhenUnpackFailed = false;
        if (isLiveUpdateInstallType2() || isLiveUpdateInstallType3()) {
            if (getHotInstallStatus() == 4
                    && CotaPropUtils.getUpdateStatusReport() == 2) {
                rebootWhenUnpackFailed = true;
            }
        }

        OucLog.info(COTA_TAG, "needRebootWhenUnpackFailed: " + rebootWhenUnpackFailed
                + " UpdateEngineStatusCode: " + CotaPropUtils.getUpdateStatusReport());
        return rebootWhenUnpackFailed;
    }

    public boolean isLiveUpdateInstallType2() {
        // Needs both the live-update system property and a stored install type of 2. The default
        // install type 3 matches isLiveUpdateInstallType3 instead.
        return isLiveUpdateEnabled()
                && CotaSettings.getInstance().getCotaInstallType() == 2;
    }

    public void setDelayAutoCheckRecordTime(long delayAutoCheckRecordTime) {
        prefs.edit().putLong(DELAY_AUTO_CHECK_TIME_KEY, delayAutoCheckRecordTime).commit();
    }

    public long getDelayAutoCheckRecordTime() {
        // -1 means no delayed auto-check time has been recorded.
        return prefs.getLong(DELAY_AUTO_CHECK_TIME_KEY, -1);
    }

    public void setBrandTargetOperator(String brandTargetOperator) {
        prefs.edit().putString(BRAND_TARGET_OPERATOR_KEY, brandTargetOperator).commit();
    }

    public String getBrandTargetOperator() {
        return prefs.getString(BRAND_TARGET_OPERATOR_KEY, "");
    }

    public void setNeedCotaQuery(boolean needCotaQuery) {
        prefs.edit().putBoolean(NEED_COTA_QUERY_KEY, needCotaQuery).commit();
    }

    public boolean isNeedCotaQuery() {
        // Defaults to true, so a query counts as needed until false is stored.
        return prefs.getBoolean(NEED_COTA_QUERY_KEY, true);
    }

    public void setQueryUpdateFirmwarePara(boolean queryFirmwarePara) {
        prefs.edit().putBoolean(QUERY_FIRMWARE_PARA_KEY, queryFirmwarePara).commit();
    }

    public boolean isQueryUpdateFirmwarePara() {
        return prefs.getBoolean(QUERY_FIRMWARE_PARA_KEY, false);
    }

    public void setLayoutInfo(String layoutInfo) {
        // Saved with apply, like the shortcut keys below, so the disk write is asynchronous.
        prefs.edit().putString(LAYOUT_INFO, layoutInfo).apply();
    }

    public String getLayoutInfo() {
        return prefs.getString(LAYOUT_INFO, "");
    }

    public String getLayoutXmlName() {
        // Uses the same ".xml" split as getShortcutXmlName. Example: "main.xml_2" gives
        // "main.xml", and an empty value gives "".
        String[] fileNameArray = getLayoutInfo().split("\\.xml");
        if (!TextUtils.isEmpty(fileNameArray[0])) {
            return fileNameArray[0] + ".xml";
        } else {
            return "";
        }
    }

    public String getLayoutXmlSuffix() {
        String[] infoName = getLayoutInfo().split("\\.xml");
        // Example: "main.xml_2" gives "_2". A value without a part after ".xml" gives "".
        return infoName.length > 1 ? infoName[1] : "";
    }

    public void setShortcutFileName(String shortcutFileName) {
        prefs.edit().putString(SHORTCUT_FILE_NAME_KEY, shortcutFileName).apply();
    }

    public String getShortcutFileName() {
        return prefs.getString(SHORTCUT_FILE_NAME_KEY, "");
    }

    public void setShortcutInfo(String shortcutInfo) {
        prefs.edit().putString(SHORTCUT_INFO_KEY, shortcutInfo).apply();
    }

    public void setUpdateEngineTimeout(String updateEngineTimeout) {
        // A parsed result of -1 is replaced by 300, the getter's default, so a -1 result never
        // reaches the store.
        int value = StringUtils.parseIntOrDefault(updateEngineTimeout);
        if (value == -1) {
            value = 300;
        }
        prefs.edit().putInt(UPDATE_ENGINE_TIMEOUT_KEY, value).commit();
    }

    public int getUpdateEngineTimeout() {
        return prefs.getInt(UPDATE_ENGINE_TIMEOUT_KEY, 300);
    }

    public void setPmsResultTimeout(String pmsResultTimeout) {
        // Same pattern with 30 as both the substitute and the getter's default.
        int value = StringUtils.parseIntOrDefault(pmsResultTimeout);
        if (value == -1) {
            value = 30;
        }
        prefs.edit().putInt(PMS_RESULT_TIMEOUT_KEY, value).commit();
    }

    public int getPmsResultTimeout() {
        return prefs.getInt(PMS_RESULT_TIMEOUT_KEY, 30);
    }

    public void setPropResultRetryTimes(String propResultRetryTimes) {
        // Same pattern with 5 as both the substitute and the getter's default.
        int value = StringUtils.parseIntOrDefault(propResultRetryTimes);
        if (value == -1) {
            value = 5;
        }
        prefs.edit().putInt(PROP_RESULT_RETRY_TIMES_KEY, value).commit();
    }

    public int getPropResultRetryTimes() {
        return prefs.getInt(PROP_RESULT_RETRY_TIMES_KEY, 5);
    }

    public void setResultRetryTimes(String resultRetryTimes) {
        // Same pattern with 10 as both the substitute and the getter's default.
        int value = StringUtils.parseIntOrDefault(resultRetryTimes);
        if (value == -1) {
            value = 10;
        }
        prefs.edit().putInt(RESULT_RETRY_TIMES_KEY, value).commit();
    }

    public int getResultRetryTimes() {
        return prefs.getInt(RESULT_RETRY_TIMES_KEY, 10);
    }

    public boolean isRefreshClientIdStatus() {
        return prefs.getBoolean(REFRESH_CLIENT_ID_KEY, false);
    }

    public void setRefreshClientIdStatus(boolean refreshClientIdStatus) {
        prefs.edit().putBoolean(REFRESH_CLIENT_ID_KEY, refreshClientIdStatus).apply();
    }

    public boolean isForceInstallDisabled() {
        // The default force-install value is 2. An unset key is therefore neither disabled (0) nor
        // type one (1).
        return getForceInstall() == 0;
    }

    public boolean isForceInstallOne() {
        return getForceInstall() == 1;
    }

    public int getForceInstall() {
        return prefs.getInt(FORCE_INSTALL_KEY, 2);
    }

    public void setForceInstall(String forceInstall) {
        // The string is converted by UpgradeCheckUtils.parseCotaForceInstallType and stored as an
        // int.
        int value = UpgradeCheckUtils.parseCotaForceInstallType(forceInstall);
        prefs.edit().putInt(FORCE_INSTALL_KEY, value).commit();
    }

    // 保存 installType
    public void setInstallType(String type) {
        // Stores the decimal form of CotaManager.getClampedPackageType for the given string.
        String value = String.valueOf(CotaManager.getClampedPackageType(type));
        prefs.edit().putString(INSTALL_TYPE, value).commit();
    }

    public int getCotaInstallType() {
        // Both a missing key and an unparseable stored string give 3. With live update enabled,
        // the default therefore counts as install type 3.
        int installType = 3; // 默认值 3
        String installTypeStr = prefs.getString(INSTALL_TYPE, "3");
        try {
            installType = Integer.parseInt(installTypeStr);
        } catch (NumberFormatException e) {
            OucLog.error(COTA_TAG, "getCotaInstallType parseint NumberFormatException " + e.getMessage());
        }
        return installType;
    }

    public void setSimpleOrNormalVersion(String devSpace) {
        prefs.edit().putString(SIMPLE_OR_NORMAL_VERSION_KEY, devSpace).commit();
    }

    public String getSimpleOrNormalVersion() {
        return prefs.getString(SIMPLE_OR_NORMAL_VERSION_KEY, "");
    }

    public void setCountryCode(String countryCode) {
        prefs.edit().putString(COUNTRY_CODE_KEY, countryCode).commit();
    }

    public String getCountryCode() {
        // Returns "DEFAULT" until a country code is stored.
        return prefs.getString(COUNTRY_CODE_KEY, "DEFAULT");
    }

    public void setRoamingAllowDownload(boolean enabled) {
        prefs.edit().putBoolean(ROAMING_ALLOW_DOWNLOAD_KEY, enabled).apply();
    }

    public boolean isRoamingAllowDownload() {
        return prefs.getBoolean(ROAMING_ALLOW_DOWNLOAD_KEY, false);
    }

    public String getView2AppListVersion() {
        // Returns the literal "R0" until a list version is stored.
        return prefs.getString(COTA2_APP_LIST_VERSION_KEY, "R0");
    }

    public void setCota2ApkListVersion(String apkListVersion) {
        // An empty or null argument falls back to ApkDataAccess.getListVersion(), so an empty
        // string is never stored here.
        String version = TextUtils.isEmpty(apkListVersion)
                ? ApkDataAccess.getListVersion() : apkListVersion;
        prefs.edit().putString(COTA2_APP_LIST_VERSION_KEY, version).apply();
    }

    public void setCota2AppListInstallStatus(int cota2AppPmsInstallStatus) {
        prefs.edit().putInt(COTA2_APP_LIST_INSTALL_STATUS_KEY, cota2AppPmsInstallStatus)
                .apply();
    }

    public void setCota2WaitForRebootInstall(boolean waitForRebootInstall) {
        prefs.edit().putBoolean(COTA2_WAIT_REBOOT_INSTALL_KEY, waitForRebootInstall).apply();
    }

    public boolean isCota2WaitForRebootInstall() {
        return prefs.getBoolean(COTA2_WAIT_REBOOT_INSTALL_KEY, false);
    }

    public int getCota2AppPmsInstallStatus() {
        // Defaults to 0 when no install status has been stored.
        int cota2AppPmsInstallStatus = prefs.getInt(COTA2_APP_LIST_INSTALL_STATUS_KEY, 0);
        OucLog.debug(COTA_TAG, "getCota2AppPMSInstallStatus  status:"
                + cota2AppPmsInstallStatus);
        return cota2AppPmsInstallStatus;
    }

    /** 获取Vdf目标运营商 */
    public String getVdfTargetOperator() {
        return prefs.getString(TARGET_OPERATOR_KEY, "");
    }

    /** 设置Vdf目标运营商 */
    public void setVdfTargetOperator(String context) {
        prefs.edit().putString(TARGET_OPERATOR_KEY, context).commit();
    }

    public void setAutoDownloadInstallRemindTimes(int times) {
        prefs.edit().putInt(AUTO_DOWNLOAD_REMIND_TIMES_KEY, times).commit();
    }

    public int getAutoDownloadInstallRemindTimes() {
        return prefs.getInt(AUTO_DOWNLOAD_REMIND_TIMES_KEY, 0);
    }

    public void set2gLimitDownloadPause(boolean pause) {
        prefs.edit().putBoolean(IS_2G_LIMIT_PAUSE_KEY, pause).apply();
    }

    public boolean is2gLimitDownloadPaused() {
        return prefs.getBoolean(IS_2G_LIMIT_PAUSE_KEY, false);
    }

    public void setInstallDialogConfirmed(boolean hasConfirmed) {
        prefs.edit().putBoolean(INSTALL_DIALOG_CONFIRMED_KEY, hasConfirmed).commit();
    }

    public boolean isInstallDialogConfirmed() {
        return prefs.getBoolean(INSTALL_DIALOG_CONFIRMED_KEY, false);
    }

    public void setDialogShowType(int showType) {
        prefs.edit().putInt(DIALOG_SHOW_TYPE_KEY, showType).commit();
    }

    public int getDialogShowType() {
        return prefs.getInt(DIALOG_SHOW_TYPE_KEY, 0);
    }

    public String getDataFreeOpkeyList() {
        return mColorPreferences.getString(DATA_FREE_OPKEY_LIST_KEY, "");
    }

    public void setDataFreeOpkeyList(String opkeys) {
        mColorPreferences.edit().putString(DATA_FREE_OPKEY_LIST_KEY, opkeys).commit();
    }

    public String getCabeApkSelectResult() {
        return prefs.getString(APK_DATA_ACCESS_APK_SELECT_RESULT_KEY, "");
    }

    public void setCabeApkSelectResult(String result) {
        prefs.edit().putString(APK_DATA_ACCESS_APK_SELECT_RESULT_KEY, result).apply();
    }

    public String getCabeApkIgnoreUpdate() {
        return prefs.getString(APK_DATA_ACCESS_APK_UPDATE_IGNORE_KEY, "");
    }

    public void setCabeApkIgnoreUpdate(String result) {
        prefs.edit().putString(APK_DATA_ACCESS_APK_UPDATE_IGNORE_KEY, result).apply();
    }

    public boolean isDownloadLimit2g() {
        return prefs.getBoolean(DOWNLOAD_LIMIT_2G_KEY, false);
    }

    public void setDownloadLimit2g(String limit) {
        // Only "true" in any letter case stores true. null or any other text stores false.
        prefs.edit().putBoolean(DOWNLOAD_LIMIT_2G_KEY, "true".equalsIgnoreCase(limit)).commit();
    }

    public void setAllowWifiContinueDownload(String allow) {
        prefs.edit().putString(ALLOW_WIFI_CONTINUE_KEY, allow).commit();
    }

    public boolean isAllowWifiContinueDownload() {
        // The flag is stored as a string and defaults to "true". Only text equal to "true"
        // ignoring case returns true. Storing null removes the key, so the default applies again.
        return "true".equalsIgnoreCase(prefs.getString(ALLOW_WIFI_CONTINUE_KEY, "true"));
    }

    public void setAllowCotaCancel(boolean allowCotaCancel) {
        prefs.edit().putBoolean(ALLOW_COTA_CANCEL_KEY, allowCotaCancel).apply();
    }

    public boolean isAllowCotaCancel() {
        // Cancelling is allowed by default until false is stored.
        return prefs.getBoolean(ALLOW_COTA_CANCEL_KEY, true);
    }

    public void setWifiContinueDownload(boolean enable) {
        prefs.edit().putBoolean(WIFI_CONTINUE_DOWNLOAD_KEY, enable).commit();
    }

    public boolean isWifiContinueDownload() {
        return prefs.getBoolean(WIFI_CONTINUE_DOWNLOAD_KEY, false);
    }

    public void setLiteDialogNeverRemind(boolean isNeverRemind) {
        prefs.edit().putBoolean(LITE_DIALOG_NEVER_REMIND_KEY, isNeverRemind).commit();
    }

    public boolean isLiteDialogNeverRemind() {
        return prefs.getBoolean(LITE_DIALOG_NEVER_REMIND_KEY, false);
    }

    /**
     * From here, many getters and setters delegate to config or configInfo without caching, so
     * each call reflects the current state of those objects.
     */
    public String getCotaModelName() {
        return config.getCurrentVersion();
    }

    public void setCotaMirrorFlag(boolean enabled) {
        config.setCotaMirrorFlag(enabled);
    }

    public void setTestModeFlag(boolean enabled) {
        config.setForcedPowerOff(enabled);
    }

    public boolean isCotaCheckNetError() {
        return prefs.getBoolean(CHECK_NET_ERROR_KEY, false);
    }

    public void setCotaCheckNetError(boolean cotaCheckNetError) {
        prefs.edit().putBoolean(CHECK_NET_ERROR_KEY, cotaCheckNetError).commit();
    }

    public String getConfigOperatorKey() {
        return configInfo.getFreeDownloadProxyPort();
    }

    public String getConfigOperatorName() {
        return configInfo.getFreeDownloadProxyPort();
    }

    public boolean isConfigEnabled() {
        return configInfo.isForcedWifiForCota();
    }

    public int getConfigCotaVersion() {
        return configInfo.getDownloadLimitSizeCota();
    }

    public void setEngineCheckResult(int code) {
        config.setCheckStatus(code);
    }

    public void setCotaEngineSupported(boolean supported) {
        config.setCotaEngineSupported(supported);
    }

    public boolean isCotaEngineReady() {
        return config.isCotaEngineReady();
    }

    public void setCotaEngineFlag(boolean isEnabled) {
        config.setCotaEngineFlag(isEnabled);
    }

    public boolean isEngineReady() {
        return config.isEngineReady();
    }

    public boolean isCotaAvailable() {
        return config.isDataUpdatePathAvailableForCota();
    }

    public boolean isInternalSdcardAvailableForCloud() {
        return config.isInternalSdcardAvailableForCloud();
    }

    public boolean isInternalSdcardAvailableForCota() {
        return config.isInternalSdcardAvailableForCota();
    }

    public boolean isExternalSdcardAvailableForCloud() {
        return config.isExternalSdcardAvailableForCloud();
    }

    public boolean isExternalSdcardAvailableForCota() {
        return config.isExternalSdcardAvailableForCota();
    }

    public boolean isCotaDownloadAvailable(Context context) {
        return config.isDataUpdatePathAvailableForCloud();
    }

    public boolean isCotaSystemPropEnabled() {
        // Reads the boolean system property, defaulting to false when it is absent.
        return SystemPropertiesEx.getBoolean("msc.config.cota", false);
    }

    public String getEngineStatusText() {
        return config.getEngineStatusText();
    }

    public String getCotaEngineVersion() {
        return config.getCotaEngineVersion();
    }

    public boolean isConfigValid() {
        return configInfo.isConfigValid();
    }

    public int getConfigPriority() {
        return configInfo.getUpdateCotaParaInterval();
    }

    public String getConfigBrandName() {
        return configInfo.getUpdateReportUrl();
    }

    public int getConfigTimeout() {
        return configInfo.getSocketTimeout();
    }

    public boolean isCotaOpen() {
        // Same value as isCotaSystemPropEnabled, with the result also logged at info level.
        boolean cotaOpen = isCotaSystemPropEnabled();
        OucLog.info(COTA_TAG, "iscotaopen:" + cotaOpen);
        return cotaOpen;
    }

    public boolean isNotifyPhoneToRestart() {
        return prefs.getBoolean(NOTIFY_PHONE_TO_RESTART_KEY, false);
    }

    public void setNotifyPhoneToRestart(String notify) {
        // Only "true" in any letter case stores true. null and other text store false.
        prefs.edit().putBoolean(NOTIFY_PHONE_TO_RESTART_KEY, "true".equalsIgnoreCase(notify))
                .commit();
    }

    public void setHotHasNotifyHwcfg(boolean isHasNotify) {
        prefs.edit().putBoolean(HOT_HAS_NOTIFY_HWCFG_KEY, isHasNotify).commit();
    }

    public boolean isHotHasNotifyHwcfg() {
        return prefs.getBoolean(HOT_HAS_NOTIFY_HWCFG_KEY, false);
    }

    public void setRecordedCode(int recordedCode) {
        // Kept only in memory; getRecordedCode returns -1 again after a process restart.
        this.recordedCode = recordedCode;
    }

    public int getRecordedCode() {
        return this.recordedCode;
    }

    public boolean isUpdateAllowedNow() {
        return config.isUpdateAllowedNow();
    }

    public void setHotInstallType(boolean isHotInstallType) {
        prefs.edit().putBoolean(COTA_HOT_INSTALL_TYPE_KEY, isHotInstallType).commit();
    }

    public boolean isHotInstallType() {
        return prefs.getBoolean(COTA_HOT_INSTALL_TYPE_KEY, false);
    }

    public void setHotInstallStatus(int installType) {
        prefs.edit().putInt(HOT_INSTALL_STATUS_KEY, installType).commit();
    }

    public int getHotInstallStatus() {
        // Status 0 means no hot-install state. isHotInstallStarted and clearInstallInfo rely on
        // this.
        return prefs.getInt(HOT_INSTALL_STATUS_KEY, 0);
    }

    public void setInstallInProgress(boolean isInProgressFlag) {
        prefs.edit().putBoolean(INSTALL_IN_PROGRESS_KEY, isInProgressFlag).commit();
    }

    public boolean isInstallInProgress() {
        return prefs.getBoolean(INSTALL_IN_PROGRESS_KEY, false);
    }

    public boolean isLiveUpdateFailed() {
        return prefs.getBoolean(LIVE_UPDATE_FAILED_KEY, false);
    }

    public void setLiveUpdateFailed(boolean isLiveUpdateFailed) {
        prefs.edit().putBoolean(LIVE_UPDATE_FAILED_KEY, isLiveUpdateFailed).commit();
    }

    public boolean isLiveUpdateInstallType3() {
        return isLiveUpdateEnabled()
                && CotaSettings.getInstance().getCotaInstallType() == 3;
    }

    public long getLiveUpdateWarning() {
        return prefs.getLong(LIVE_UPDATE_WARNING_KEY, -1);
    }

    public void setLiveUpdateWarning(long warning) {
        prefs.edit().putLong(LIVE_UPDATE_WARNING_KEY, warning).commit();
    }

    public boolean isHotInstallComplete() {
        // Defaults to true, so with nothing stored a hot install counts as complete.
        return prefs.getBoolean(HOT_INSTALL_COMPLETE_KEY, true);
    }

    public void setHotInstallComplete(boolean isComplete) {
        prefs.edit().putBoolean(HOT_INSTALL_COMPLETE_KEY, isComplete).commit();
    }

    public boolean isEmptyCota() {
        return prefs.getBoolean(IS_EMPTY_COTA_KEY, false);
    }

    public void setNetChgCheckTimes(int times) {
        prefs.edit().putInt(NET_CHG_CHECK_TIMES_KEY, times).commit();
    }

    public int getNetChgCheckTimes() {
        // Defaults to 1 when no count has been stored.
        return prefs.getInt(NET_CHG_CHECK_TIMES_KEY, 1);
    }

    public int getSecondCotaUpgrade() {
        return prefs.getInt(SECOND_COTA_UPGRADE_KEY, 1);
    }

    public void setSecondCotaUpgrade(String cotaUpgradeStr) {
        // An empty or non-numeric string keeps 1, the same value the getter returns for an unset
        // key. The chosen value is always committed.
        int cotaUpgradeType = 1;
        if (!TextUtils.isEmpty(cotaUpgradeStr)) {
            try {
                cotaUpgradeType = Integer.parseInt(cotaUpgradeStr);
            } catch (NumberFormatException e) {
                OucLog.error(COTA_TAG, "NumberFormatException " + e.getMessage());
            }
        }
        OucLog.info(COTA_TAG, "setSecondCotaUpgrade cotaUpgradeType:" + cotaUpgradeType);
        prefs.edit().putInt(SECOND_COTA_UPGRADE_KEY, cotaUpgradeType).commit();
    }

    public boolean isForceRemind() {
        // Same result as isForceInstallOne: true only when the stored force-install value is 1.
        return isForceInstallOne();
    }

    /**
     * @return the time of day the phone restarts to finish the install ("" when none is set)
     */
    public String getRestartRemindTime(boolean withDate) {
        // The time is read from the app config under "restart_time". Zero, negative or missing
        // (-1) values return "" instead of a formatted time.
        long time = TallaVexApplication.getConfig().getLong("restart_time", -1L);
        if (time <= 0) {
            return "";
        }
        // The formats use the default locale and time zone. withDate true gives a date and time;
        // otherwise only a short time of day.
        java.text.DateFormat format = withDate ? java.text.DateFormat.getDateTimeInstance()
                : java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
        return format.format(new java.util.Date(time));
    }

    public boolean isCotaInstallDialogNotConfirmed() {
        // Negation of the stored flag, which defaults to false, so this is true until the dialog
        // is confirmed.
        return !isInstallDialogConfirmed();
    }

    /**
     * @return true while a hot install runs (a status is set and it has not completed)
     */
    public boolean isHotInstallStarted() {
        // Because completion defaults to true, a device with neither key stored reports false. A
        // nonzero status with completion set to false reports true.
        return getHotInstallStatus() != 0 && !isHotInstallComplete();
    }

    /**
     * @return true for a lite package with no download size limit
     */
    public boolean isLiteWithoutLimit() {
        // Example: install type 1 with the size key never set (-1) returns true. Install type 1
        // with a stored size of 50 returns false.
        return getCotaInstallType() == 1 && getMaxDownloadLimitSize() <= 0;
    }

    public void setCotaInstallPending(boolean pending) {
        // Literal key written with apply, so the disk write completes asynchronously.
        prefs.edit().putBoolean("COTA_INSTALL_PENDING", pending).apply();
    }

    public void setEngineLevel(int level) {
        prefs.edit().putInt("COTA_ENGINE_LEVEL", level).apply();
    }

    /**
     * Forgets the finished install: progress, hot install state, pending and confirmed flags.
     */
    public void clearInstallInfo() {
        // Three of these writes commit synchronously and setCotaInstallPending uses apply. The
        // hot-install complete flag is not touched, so its last value remains.
        setInstallInProgress(false);
        setHotInstallStatus(0);
        setCotaInstallPending(false);
        setInstallDialogConfirmed(false);
    }

    /**
     * @return the COTA version shown to the user
     */
    public String getExternalVersion() {
        // Delegates to getCurrentCustomVersionNumber, so calling it can also promote and commit
        // the pending version.
        return getCurrentCustomVersionNumber();
    }
}
