/*
 * Shows a type 3 phone dialog whose subtitle is the type3_message_format string filled with the
 * stored title.
 */
package com.hihonor.uimodule.dialog.type.res;

import android.content.Context;

import com.hihonor.uimodule.R;
import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogFactory;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

public class StringArgDialog extends CustomLayoutDialog {
    private final Context context = UpdateServiceHelper.getApplication();

    private String title;

    @Override
    protected Optional<DialogWrapper.DialogBuilder> createBuilder() {
        Optional<DialogWrapper.DialogBuilder> builder = DialogFactory.createPhoneBuilder(UpdateServiceHelper.getApplication(), 3);
        if (builder.isPresent()) {
            DialogWrapper.DialogBuilder dialogBuilder = builder.get();
            dialogBuilder.setSubtitle(context.getString(R.string.type3_message_format, title));
        }
        return builder;
    }

    /**
     * Stores the title in this class's own field, which createBuilder reads, and leaves the
     * parent's title untouched. Call it before the dialog is built.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }
}
