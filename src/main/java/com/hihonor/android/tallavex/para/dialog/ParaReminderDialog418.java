/*
 * Shows the non-cancelable dialog 418 with remind type 4. Its BUTTON_POSITIVE button calls
 * resumeDownloadsIfNetwork on ParaInfoManager. Its BUTTON_NEUTRAL button reaches
 * notifyByDialogType, where 418 matches no branch and only logs on devices that are not smart-home
 * devices.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;

import app.ui.dialog.DialogFactory;

import com.hihonor.uimodule.dialog.DialogWrapper;

public class ParaReminderDialog418 extends ParaBaseDialog {
    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        DialogWrapper.DialogBuilder builder =
            DialogFactory.createDialogBuilder(context, 418);
        builder.setCancelable(false)
            .applyNegativeButton(new ParaBaseDialog.ParaDialogClickListener(context, 4,
                418, ParaBaseDialog.BUTTON_POSITIVE))
            .applyPositiveButton(new ParaBaseDialog.ParaDialogClickListener(context, 4,
                418, ParaBaseDialog.BUTTON_NEUTRAL));
        return builder;
    }

    @Override
    public boolean showDialog(Context context) {
        DialogWrapper dialog = buildAndShow(context);
        if (dialog != null) {
            dialog.show();
            // Returns false when the factory gave no builder.
            return true;
        }
        return false;
    }
}
