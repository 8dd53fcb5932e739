/*
 * Shows dialog 405 with whatever buttons the factory gives it; showDialog returns true even when
 * no dialog could be built.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;

import app.ui.dialog.DialogFactory;

import com.hihonor.uimodule.dialog.DialogWrapper;

public class ParaOpenAutoUpdateDialog extends ParaBaseDialog {
    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        return DialogFactory.createDialogBuilder(context, 405);
    }

    @Override
    public boolean showDialog(Context context) {
        DialogWrapper dialog = buildAndShow(context);
        if (dialog != null) {
            dialog.show();
        }
        return true;
    }
}
