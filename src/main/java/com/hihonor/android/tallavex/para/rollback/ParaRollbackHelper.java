/*
 * Static helpers around a stored rollback request, kept in PARA_ROLLBACK_MSG as a JSON map from
 * item id to version. loadRollbackComponents keeps only entries whose version matches the
 * registered one, so an entry drops out once the module no longer runs that version.
 * ParaRollbackManager reads these components to undo, and reportAll reports them. After the
 * restart, showRollbackResult reads PARA_ROLLBACK_RESULT and notifies once. On success it clears
 * the request, the night flag and the remind alarm through clearRollbackState.
 */
package com.hihonor.android.tallavex.para.rollback;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.register.ParaRegisterInfo;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.util.config.BooleanTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.JsonUtils;

import para.alarm.scheduler.AlarmScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rollback a push asked for: PARA_ROLLBACK_MSG holds item id to the version to undo. A
 * rollback is due while that version is still installed.
 */
public final class ParaRollbackHelper {
    private ParaRollbackHelper() {
    }

    /**
     * True when the installed version of the item is the one named (the one to roll back).
     */
    public static boolean isRollbackVersion(String itemId, String version) {
        // A blank id or version never counts as due.
        if (TextUtils.isEmpty(itemId) || TextUtils.isEmpty(version)) {
            return false;
        }
        ParaRegisterInfo info = ParaRegisterManager.getInstance().getRegisterInfo(itemId);
        // The comparison ignores case, so "1.0.A" matches a registered "1.0.a"; an item with no
        // registration is never due.
        return info != null && version.equalsIgnoreCase(info.getVersion());
    }

    /**
     * The stored rollback items whose named version is still installed, as components (item id,
     * version number).
     */
    public static List<ParaComponent> loadRollbackComponents() {
        List<ParaComponent> components = new ArrayList<>();
        // If the stored value does not parse to a map, the result is an empty list.
        Map<String, String> map = JsonUtils.fromJsonType(StringTypeConfigEnum.PARA_ROLLBACK_MSG.readValue(),
                new TypeToken<Map<String, String>>() { }.getType());
        if (map == null) {
            return components;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // For example, an entry "X" to "2.0" yields component X with version 2.0 while X is
            // registered at 2.0, and yields nothing once X is registered at another version.
            if (isRollbackVersion(entry.getKey(), entry.getValue())) {
                ParaComponent component = new ParaComponent();
                component.setItemId(entry.getKey());
                component.setVersionNumber(entry.getValue());
                components.add(component);
            }
        }
        return components;
    }

    /**
     * Whether a rollback is still due. Runs on the thread pool.
     */
    public static Boolean checkRollbackVersionExists() {
        // Everything is re-read from storage and the register on each call, so the answer follows
        // the current installed versions.
        boolean exists = !loadRollbackComponents().isEmpty();
        OucLog.info("PARA_OUC", "checkRollbackVersionExists " + exists);
        return exists;
    }

    /**
     * Forgets the rollback request and its remind alarm.
     */
    public static void clearRollbackState() {
        // All three pieces of rollback state are reset together, so call this only when the
        // request should no longer be acted on.
        StringTypeConfigEnum.PARA_ROLLBACK_MSG.writeValue("");
        BooleanTypeConfigEnum.ROLLBACK_NIGHT_FLAG.writeValue(false);
        AlarmScheduler.getInstance().cancelAlarm(AlarmScheduler.ROLLBACK_ALARM);
    }

    /**
     * The user chose "later": the rollback runs with the night upgrade.
     */
    public static void scheduleNightUpgrade() {
        // Only the flag changes; the stored request and its alarm stay as they are.
        BooleanTypeConfigEnum.ROLLBACK_NIGHT_FLAG.writeValue(true);
        OucLog.info("PARA_OUC", "rollback postponed to the night upgrade");
    }

    public static void reportAll(List<ParaComponent> components, String eventName, String errorInfo) {
        for (ParaComponent component : components) {
            // Each report is started asynchronously per component, so this returns before the
            // reports finish; errorInfo may be null.
            ParaStatusReporter.reportParaEventAsync(component, eventName, errorInfo);
        }
    }

    /**
     * After the restart of a rollback: tells its result once, then forgets the request.
     */
    public static void showRollbackResult(Context context) {
        String result = StringTypeConfigEnum.PARA_ROLLBACK_RESULT.readValue();
        // Any other value, including the "default" written below, returns early, which makes the
        // notification show once per result.
        if (!"success".equals(result) && !"fail".equals(result)) {
            return;
        }
        boolean isSuccess = "success".equals(result);
        OucLog.info("PARA_OUC", "rollback result " + result);
        ParaNotifier.getInstance().showNotify(context,
                isSuccess ? NotifyConstant.NotifyType.INSTALL_SUCCESS : NotifyConstant.NotifyType.INSTALL_FAIL);
        // Resetting the value first makes any later call stop at the guard above.
        StringTypeConfigEnum.PARA_ROLLBACK_RESULT.writeValue("default");
        // On failure the request and alarm are kept, so the rollback stays due while the named
        // version is still installed.
        if (isSuccess) {
            clearRollbackState();
        }
    }
}
