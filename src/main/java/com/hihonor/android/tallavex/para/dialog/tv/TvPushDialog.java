/*
 * Chooses from the para state whether a launcher push dialog is shown, and of which type. In the
 * idle state the type is resolved with false. In the downloaded state it is resolved with true
 * when the component list is not ready; when the list is ready, no dialog is shown and the
 * components are installed on a worker thread. showDialog stores the chosen type in the inherited
 * launcherDialogType and only builds the dialog when that type is non-null.
 */
package com.hihonor.android.tallavex.para.dialog.tv;

import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.LauncherPushDialog;
import com.hihonor.android.tallavex.para.dialog.ParaDialogHelper;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.uimodule.dialog.DialogWrapper;

import java.util.List;

import app.para.policy.VeldaRoPolicy;

public class TvPushDialog extends LauncherPushDialog {
    @Override
    @Nullable
    protected DialogConstant.LauncherDialogType determineDialogType() {
        if (VeldaRoUtils.isParaStateIdle()) {
            OucLog.info("PARA_OUC", "PushDialog initDialogType isNeedDownload");
            return ParaDialogHelper.resolveDialogType(false);
        } else if (VeldaRoUtils.isParaStateDownloaded()) {
            // The same list decides readiness and is then handed to the installer, so the install
            // covers exactly the components that were checked.
            List<ParaComponent> list = ParaInfoManager.getInstance().getComponentsByRelatedId(5);
            if (!VeldaRoPolicy.containsComponentReady(list)) {
                return ParaDialogHelper.resolveDialogType(true);
            }
            // The flag is cleared on the calling thread, before the install task is queued.
            ParaPreferences.getInstance().setIsFromDialogUpdate(false);
            ThreadPoolManager.getInstance().execute(() -> {
                installPushList(list);
            });
        }
        return null;
    }

    /**
     * Passes null as the installer's second argument.
     */
    private static void installPushList(List<ParaComponent> list) {
        PackageInstaller2 packageInstaller = PackageInstaller2.getInstance();
        packageInstaller.install(list, null);
    }

    @Override
    public boolean showDialog(Context context) {
        // The type is assigned before building, so a null type returns false without creating any
        // dialog.
        launcherDialogType = determineDialogType();
        if (launcherDialogType == null) {
            return false;
        }
        OucLog.info("PARA_OUC", "show tv push dialog type:" + launcherDialogType.name());
        DialogWrapper dialog = buildAndShow(context);
        if (dialog != null) {
            // The dialog cannot be dismissed by a touch outside it. The method returns true only
            // when a dialog was actually shown.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }
        return false;
    }
}
