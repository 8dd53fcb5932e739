/*
 * Shows the custom-layout dialog for a type chosen at construction, passing that type to the phone
 * builder factory and filling the result through fillDialog.
 */
package com.hihonor.uimodule.dialog.type.res;

import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogFactory;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

public class IntTypeDialog extends CustomLayoutDialog {
    private final int type;

    public IntTypeDialog(int type) {
        this.type = type;
    }

    @Override
    protected Optional<DialogWrapper.DialogBuilder> createBuilder() {
        Optional<DialogWrapper.DialogBuilder> builder = DialogFactory.createPhoneBuilder(UpdateServiceHelper.getApplication(), type);
        // An absent builder is returned unchanged and nothing is filled.
        if (builder.isPresent()) {
            fillDialog(builder.get());
        }
        return builder;
    }
}
