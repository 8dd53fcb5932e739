/*
 * Shows the non-cancelable dialog 422 with remind type 1, so every click is first reported as a
 * download-state event and ignored unless the para state is idle. BUTTON_POSITIVE then starts the
 * download or shows a fallback dialog through handleNormalClick. BUTTON_NEUTRAL only logs, because
 * 422 matches no notification branch.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;

import app.ui.dialog.DialogFactory;

import com.hihonor.uimodule.dialog.DialogWrapper;

public class ParaReminderDialog422  extends ParaBaseDialog {

    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        DialogWrapper.DialogBuilder builder =
            DialogFactory.createDialogBuilder(context, 422);
        builder.setCancelable(false)
            .applyNegativeButton(new ParaBaseDialog.ParaDialogClickListener(context, 1,
                422, ParaBaseDialog.BUTTON_POSITIVE))
            .applyPositiveButton(new ParaBaseDialog.ParaDialogClickListener(context, 1,
                422, ParaBaseDialog.BUTTON_NEUTRAL));
        return builder;
    }

    @Override
    public boolean showDialog(Context context) {
        DialogWrapper dialog = buildAndShow(context);
        if (dialog != null) {
            dialog.show();
            return true;
        }
        return false;
    }
}
