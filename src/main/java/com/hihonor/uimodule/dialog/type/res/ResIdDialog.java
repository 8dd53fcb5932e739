/*
 * Builds a phone dialog from the id given at construction, sets the default subtitle on it and
 * themes the created dialog's context. It never calls fillDialog, so items, message and title set
 * on it do not reach the dialog.
 */
package com.hihonor.uimodule.dialog.type.res;

import android.app.Dialog;
import android.content.Context;

import com.hihonor.uimodule.R;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogFactory;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

public class ResIdDialog extends CustomLayoutDialog {
    private final int resId;

    public ResIdDialog(int resId) {
        this.resId = resId;
    }

    private static void applyTheme(Context context) {
        context.setTheme(33948078);
    }

    @Override
    protected Optional<DialogWrapper.DialogBuilder> createBuilder() {
        Optional<DialogWrapper.DialogBuilder> builder = DialogFactory.createPhoneBuilder(UpdateServiceHelper.getApplication(), resId);
        if(builder.isPresent()) {
            DialogWrapper.DialogBuilder compute = builder.get();
            compute.setSubtitle(UpdateServiceHelper.getApplication().getResources().getString(R.string.default_subtitle));
            // create() runs after the subtitle is set; a null anywhere in the chain skips theming.
            Optional.ofNullable(compute.create())
                    .map(DialogWrapper::getDialog)
                    .map(Dialog::getContext)
                    .ifPresent(ResIdDialog::applyTheme);
        }
        return builder;
    }
}
