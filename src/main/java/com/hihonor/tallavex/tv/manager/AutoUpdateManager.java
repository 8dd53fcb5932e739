/*
 * Singleton that decides how an automatic update runs when the TV enters standby or screen-off.
 * autoUpdate tries its branches in a fixed order and takes the first that matches: a VAB update
 * waiting for reboot, an enterprise flow, a local package ready to install, a cold-reboot dialog,
 * or a new version check. Choices are passed on through saved preferences such as the auto update
 * model, "auto.execute.update.action" and "update.type". refreshUpdateConfig works out an
 * autoUpdateFlag from the update config table and writes it back. checkAutoUpdateOnScreenOn offers
 * the auto update dialog when setup is complete and a package is ready.
 */
package com.hihonor.tallavex.tv.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.enterprise.activities.EnterpriseAgreementActivity;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.config.HomeKeyManager;
import com.hihonor.tallavex.tv.ui.UpdateActivity;
import com.hihonor.tallavex.tv.ui.UpdateNoticeDialog;
import com.hihonor.tallavex.tv.util.AutoUpdatePolicy;
import com.hihonor.tallavex.tv.util.EnterpriseDialogManager;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateConstants;
import com.hihonor.tallavex.tv.util.UpdateDialogManager;
import com.hihonor.tallavex.tv.util.UpdateUtils;
import com.hihonor.tallavex.vab.util.VabUpdateUtils;
import com.hihonor.uimodule.dialog.DialogUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

import app.enterprise.EnterpriseUpdateHelper;
import app.update.UpdateConfigDbHelper;
import factory.ServiceFactory;

import java.util.List;

/**
 * Auto update manager.
 */
public class AutoUpdateManager {
    /**
     * Application instance taken once in the constructor, so the singleton holds no activity.
     */
    private Context context;

    /**
     * Used only to be returned by getModelKey.
     */
    private static final String MODEL_KEY = "model";

    /**
     * Together with the next constant, these are the two model values accepted by isScreenModel
     * and saved under AUTO_UPDATE_MODEL_KEY.
     */
    private static final String STAND_BY_MODEL = "standBy";

    private static final String SCREEN_OFF_MODEL = "screenOff";

    private static final String AUTO_UPDATE_MODEL_KEY = "auto.update.model";

    /**
     * Last dialog built by showUpdateDialog; autoUpdate checks it to avoid showing a second one.
     */
    private UpdateNoticeDialog updateDialog;

    private static final String NOTICE_USER_UPDATE_KEY = "notice.user.update";

    private static final String NOTICE_USER_VABREBOOT_KEY = "notice.user.vabreboot";

    private static final int ENABLED_VALUE = 1;

    private static final int DISABLED_VALUE = 0;

    private AutoUpdateManager() {
        this.context = TallaVexApplication.getInstance();
    }

    private void dealEnterpriseTelevision(Context context) {
        // Pending is checked before installing, so a record in both states gives "DOWNLOAD"; any
        // other state leaves the action empty and the method returns.
        String action = "";
        if (EnterpriseUpdateHelper.isPendingState()) {
            action = "DOWNLOAD";
        } else if (EnterpriseUpdateHelper.isInstallingState()) {
            action = "INSTALL";
        } else {
            LogUtil.logDebug("HnUpdateService", "enterprise status is other status");
        }
        LogUtil.logDebug("HnUpdateService", "dealEnterpriseTelevision action : " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Enterprise dialogs are dismissed and the home and menu keys disabled before the
        // agreement or update screen opens.
        EnterpriseDialogManager.getInstance().dismissAllDialogs();
        TvUpdateHelper.disableHomeAndMenuKey();
        if (EnterpriseUpdateHelper.isStatementNeedShow()) {
            startEnterpriseAgreement(action, context);
        } else {
            startTelevisionActivity(context);
        }
    }

    private void startEnterpriseAgreement(String action, Context context) {
        Intent intent = new Intent(context, EnterpriseAgreementActivity.class);
        intent.setAction(action);
        intent.putExtra("is_force_show", true);
        // NEW_TASK is needed because the context is not an activity; SINGLE_TOP reuses an instance
        // already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    private void startTelevisionActivity(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, UpdateActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("is_force_show", true);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * Get the auto update status.
     *
     * @param cursor 游标
     * @return 自更新状态
     */
    private int getAutoUpdateStatus(Cursor cursor) {
        if (null == cursor) {
            return 0;
        }
        if (cursor.getCount() == 0) {
            return 0;
        }

        LogUtil.logInfo("HnUpdateService", "Get the auto update status.");
        // Only the first row is read. For package type 16, the result is 1 only when auto download
        // is enabled and both force flags are 1. Other types give 1 when supportForceUpgrade is 1
        // and either force applies or auto update is supported. Example: type 16 with forceUpgrade
        // 1 and supportForceUpgrade 0 gives 0.
        if (cursor.moveToNext()) {
            int forceUpgrade = cursor.getInt(cursor.getColumnIndex("forceUpgrade"));
            int supportForceUpgrade =
                    cursor.getInt(cursor.getColumnIndex("supportForceUpgrade"));
            int packageType = cursor.getInt(cursor.getColumnIndex("packageType"));
            LogUtil.logInfo("HnUpdateService",
                    "getAutoUpdateStatus forceUpgrade:" + forceUpgrade + ";supportForceUpgrade:"
                            + supportForceUpgrade + ";packageType:" + packageType);

            if (packageType == 16) {
                if (!AutoUpdatePolicy.isAutoDownloadEnabled()) {
                    return 0;
                }

                if (forceUpgrade == 1
                        && supportForceUpgrade == 1) {
                    return 1;
                }

                return 0;
            }
            if (supportForceUpgrade == 1) {
                if (forceUpgrade == 1 && UpdateUtils.isForceUpdate(true)) {
                    return 1;
                }
                if (UpdateUtils.isAutoUpdateSupported()) {
                    return 1;
                }
            }
        }

        return 0;
    }

    public static AutoUpdateManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private void showUpdateDialog(int isAuto) {
        UpdateConstants.saveString(context, "update.type", "auto");
        // Passes isAuto through unchanged; autoUpdate always calls this with 0.
        updateDialog = new UpdateNoticeDialog(context, isAuto, null);
        updateDialog.show();
    }


    /**
     * start update dialog.
     *
     * @param modelValue screenOff / standBy
     */
    public void autoUpdate(String modelValue) {
        if (TextUtils.isEmpty(modelValue)) {
            LogUtil.logWarn("HnUpdateService", "The model value of auto update method is invalid.");
            return;
        }
        // Only the dialog held in updateDialog is checked, not dialogs owned by
        // UpdateDialogManager.
        if (updateDialog != null && updateDialog.isShowing()) {
            LogUtil.logInfo("HnUpdateService", "The update notice dialog already show, no need show again.");
            return;
        }
        LogUtil.logInfo("HnUpdateService", "autoUpdate modelValue=" + modelValue);
        // A VAB update that still needs a reboot takes priority: the model and auto-execute flag
        // are saved before the reboot dialog is shown, and the version ids are reported.
        if (CommonUtils.isVabSupported() && VabUpdateUtils.hasPendingUpdate() && VabUpdateUtils.isRebootRequired()) {
            saveModel(modelValue);
            UpdateConstants.saveBoolean(context, "auto.execute.update.action", true);
            UpdateDialogManager.getInstance().showRebootDialog(context, 6);
            HiAnalyticsReporter.reportVersionIdsEvent105(context, ServiceFactory.create().getVersionIds(context));
            return;
        }

        // online is true only when all three checks are false. Example: an enterprise record with
        // no local package but auto update allowed gives online false, so the enterprise flow
        // runs.
        final boolean online = !isAutoUpdateSupported()
                && !AutoUpdatePolicy.isAutoUpdateAllowed()
                && !AutoUpdatePolicy.isAutoDownloadAllowed();
        if (EnterpriseUpdateHelper.hasEnterpriseRecord() && !online) {
            dealEnterpriseTelevision(context);
        } else if (!CommonUtils.isVabSupported() && isAutoUpdateSupported()) {
            saveModel(modelValue);
            UpdateConstants.saveBoolean(context, "auto.execute.update.action", true);
            showUpdateDialog(0);
        } else if (!VeldaRoUtils.isNoRebootNeeded() && VeldaRoUtils.isColdRebootReady()) {
            saveModel(modelValue);
            DialogFactory.create(DialogConstant.DialogType.TV_STANDBY_OR_SCREEN_OFF).showDialog(context);
        } else {
            // No other branch matched, so a new version check starts with the model value.
            TvUpdateHelper.startCheckNewVersion(context, modelValue);
        }
    }

    public boolean isScreenModel(String value) {
        return STAND_BY_MODEL.equals(value) || SCREEN_OFF_MODEL.equals(value);
    }

    /**
     * Check auto update supported.
     */
    public boolean isAutoUpdateSupported() {
        // True only when the update is shown, a package from the list exists, no VAB update is in
        // progress, and either force install applies or the device supports auto update.
        boolean showUpdate = CommonUtils.isShowUpdate();
        List<String> arrayList = CommonUtils.getUpdatePackageList(context, false);
        if (showUpdate && CommonUtils.isUpdatePackageExist(arrayList)) {
            if (CommonUtils.isVabSupported() && VabUpdateUtils.isUpdating()) {
                return false;
            }
            boolean isForceUpdate = UpdateUtils.isForceUpdate(AutoInstallUtils.isForceInstall());
            if (!isForceUpdate) {
                LogUtil.logInfo("HnUpdateService", "This is not force update.");
                if (!UpdateUtils.isAutoUpdateSupported()) {
                    LogUtil.logInfo("HnUpdateService", "The device does not support auto update.");
                    return false;
                }
            }
            LogUtil.logInfo("HnUpdateService", "ready to install");
            return true;
        }

        LogUtil.logWarn("HnUpdateService", "The update package does not exist.");
        return false;
    }

    public boolean isScreenOffModel() {
        // The empty default means that when no model was ever saved, both this and isStandByModel
        // return false.
        String caseValue = UpdateConstants.getStringWithDefault(context, AUTO_UPDATE_MODEL_KEY, "");
        LogUtil.logInfo("HnUpdateService", "The value of screen off model " + caseValue);
        if (SCREEN_OFF_MODEL.equals(caseValue)) {
            return true;
        }

        return false;
    }

    public boolean isStandByModel() {
        String caseValue = UpdateConstants.getStringWithDefault(context, AUTO_UPDATE_MODEL_KEY, "");
        LogUtil.logInfo("HnUpdateService", "The value of screen off model " + caseValue);
        if (STAND_BY_MODEL.equals(caseValue)) {
            return true;
        }

        return false;
    }

    public void checkAutoUpdateOnScreenOn() {
        // Checks UpdateDialogManager's dialog, not the updateDialog field used by autoUpdate.
        DialogWrapper autoUpdateDialog = UpdateDialogManager.getInstance().getAutoUpdateDialog();
        if (DialogUtils.isWrapperShowing(autoUpdateDialog)) {
            LogUtil.logInfo("HnUpdateService", "The update notice dialog already show, no need show again.");
            return;
        }

        LogUtil.logInfo("HnUpdateService", "User screen on the screen, check the auto update action.");
        // 用户设置完成标志为0时不弹窗
        if (HomeKeyManager.getInstance().isUserSetupIncomplete()) {
            return;
        }
        if (!isAutoUpdateSupported()) {
            LogUtil.logWarn("HnUpdateService", "The system does not support auto update.");
            return;
        }

        // "update.type" is set to auto before the dialog, as showUpdateDialog also does.
        UpdateConstants.saveString(context, "update.type", "auto");
        UpdateDialogManager.getInstance().showAutoUpdateDialog(context);
        HiAnalyticsReporter.reportNewVersionOrInstallDialogAsync(context,
                520,
                CommonUtils.getNewVersionNumber(context), true, 0L, 0);
    }

    /**
     * dismiss the update dialog.
     */
    public void dismissUpdateDialog() {
        DialogWrapper autoUpdateDialog = UpdateDialogManager.getInstance().getAutoUpdateDialog();
        // Only UpdateDialogManager's dialog is closed here; updateDialog is left alone.
        if (DialogUtils.isWrapperShowing(autoUpdateDialog)) {
            LogUtil.logInfo("HnUpdateService", "Auto update dialog should dismiss and cancel count down timer.");
            UpdateDialogManager.getInstance().destroyDialog(context, autoUpdateDialog);
        }
    }

    public void refreshUpdateConfig() {
        UpdateConfigDbHelper updateConfigDbHelper = null;
        Cursor cursor = null;
        try {
            updateConfigDbHelper = new UpdateConfigDbHelper(context);
            // 无需重启时清除升级配置数据
            if (CommonUtils.isVabSupported() && VabUpdateUtils.hasPendingUpdate()
                    && !VabUpdateUtils.isRebootRequired()) {
                updateConfigDbHelper.deleteConfig(null, null);
                LogUtil.logInfo("HnUpdateService", "refreshData not need reboot return");
            }
            SQLiteDatabase db = updateConfigDbHelper.getReadableDatabase();
            cursor = db.query("updateConfigTable", null, null, null, null, null, null);
            if (cursor == null) {
                LogUtil.logError("HnUpdateService", "Get the cursor failure.");
                return;
            }

            // The cursor has been advanced by getAutoUpdateStatus, but getCount below does not
            // depend on its position.
            int status = getAutoUpdateStatus(cursor);
            // When a reboot is needed, the flag is forced to 1 whatever the table says.
            if (!VeldaRoUtils.isNoRebootNeeded()) {
                status = 1;
            }
            LogUtil.logInfo("HnUpdateService", "The auto update flag value:" + status);
            ContentValues value = new ContentValues();
            value.put("autoUpdateFlag", status);
            // With exactly one row, every row is updated because there is no where clause; with
            // zero or several rows another row is inserted, so a table with two rows grows to
            // three.
            if (cursor.getCount() == 1) {
                int updateResult = db.update("updateConfigTable", value, null, null);
                LogUtil.logInfo("HnUpdateService", "Update data " + updateResult);
            } else {
                db.insert("updateConfigTable", null, value);
                LogUtil.logInfo("HnUpdateService", "Insert value done.");
            }
        } catch (SQLiteException e) {
            LogUtil.logError("HnUpdateService", "query content provider info fail.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (updateConfigDbHelper != null) {
                updateConfigDbHelper.close();
            }
        }
    }

    public void saveModel(String model) {
        // Read back by isScreenOffModel and isStandByModel.
        UpdateConstants.saveString(context, AUTO_UPDATE_MODEL_KEY, model);
    }

    public void saveNoticeUserUpdate(boolean isNotice) {
        UpdateConstants.saveBoolean(context, NOTICE_USER_UPDATE_KEY, isNotice);
    }

    public void saveNoticeUserVabReboot(boolean isNotice) {
        UpdateConstants.saveBoolean(context, NOTICE_USER_VABREBOOT_KEY, isNotice);
    }

    public boolean isNoticeUserUpdate() {
        // Reads as true until saveNoticeUserUpdate has stored a value.
        boolean isNotice = UpdateConstants.getBooleanDefaultTrue(context, NOTICE_USER_UPDATE_KEY);
        return isNotice;
    }

    public String getModelKey() {
        return MODEL_KEY;
    }

    private static class InstanceHolder {
        private static final AutoUpdateManager INSTANCE = new AutoUpdateManager();

        static AutoUpdateManager getInstance() {
            return INSTANCE;
        }
    }
}
