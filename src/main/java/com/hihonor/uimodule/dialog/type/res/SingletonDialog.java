/*
 * Keeps one shared custom-layout dialog of type 1, so items, message and title set by one caller
 * stay in place for the next.
 */
package com.hihonor.uimodule.dialog.type.res;

import com.hihonor.uimodule.dialog.DialogWrapper;
import com.hihonor.uimodule.dialog.base.DialogFactory;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

public class SingletonDialog extends CustomLayoutDialog {
    private static volatile SingletonDialog instance;

    private SingletonDialog() {
    }

    public static SingletonDialog getInstance() {
        // The volatile field lets this unlocked check see a fully built instance. The second check
        // stops two threads that both saw null from creating two.
        if (instance == null) {
            synchronized (SingletonDialog.class) {
                if (instance == null) {
                    instance = new SingletonDialog();
                }
            }
        }
        return instance;
    }

    @Override
    protected Optional<DialogWrapper.DialogBuilder> createBuilder() {
        Optional<DialogWrapper.DialogBuilder> builder = DialogFactory.createPhoneBuilder(UpdateServiceHelper.getApplication(), 1);
        if (builder.isPresent()) {
            fillDialog(builder.get());
        }
        return builder;
    }
}
