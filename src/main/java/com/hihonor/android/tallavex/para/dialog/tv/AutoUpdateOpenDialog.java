/*
 * Turns automatic updates on from a dialog that cannot be cancelled. The negative button is the
 * only action wired up; it writes a persistent system property, shows a long toast and reports the
 * switch state to analytics. buildDialog supplies the builder that the base class's buildAndShow
 * uses, and showDialog shows whatever that call returns.
 */
package com.hihonor.android.tallavex.para.dialog.tv;

import android.content.Context;

import app.ui.dialog.DialogFactory;

import com.hihonor.android.tallavex.para.dialog.ParaBaseDialog;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.uimodule.utils.ToastHelper;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogWrapper;

public class AutoUpdateOpenDialog extends ParaBaseDialog {
    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        DialogWrapper.DialogBuilder dialogBuilder = DialogFactory.createDialogBuilder(
                context, 419);
        // With cancelable set to false, the dialog can only be closed through the negative button,
        // which goes to onConfirmClick.
        dialogBuilder.setCancelable(false)
                .applyNegativeButton(((dialog, which) -> onConfirmClick(context, dialog, which)));

        return dialogBuilder;
    }

    @Override
    public boolean showDialog(Context context) {
        DialogWrapper dialog = buildAndShow(context);
        if (dialog != null) {
            dialog.show();
        }
        // Returns true even when buildAndShow returns null and nothing is shown.
        return true;
    }

    private static void onConfirmClick(Context context, DialogWrapper dialog, int which) {
        SystemPropertiesEx.set("persist.sys.auto.update", "1");
        ToastHelper.showTextToast(context, context.getString(R.string.auto_already_open), android.widget.Toast.LENGTH_LONG);
        HiAnalyticsReporter.reportSettingSwitchState(context, 548, true);
    }
}
