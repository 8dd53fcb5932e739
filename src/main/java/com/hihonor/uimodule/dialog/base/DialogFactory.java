/*
 * Maps numeric dialog types to DialogController instances and supplies the phone-only AlertDialog
 * builder they rely on. Types 1, 3, 4 and 6 get dedicated controllers, and type 1 returns a shared
 * singleton. Any other type gets an anonymous controller that builds an AlertDialogBuilder on the
 * application context for that type.
 */
package com.hihonor.uimodule.dialog.base;

import android.content.Context;

import com.hihonor.basemodule.utils.DeviceUtils;
import com.hihonor.uimodule.dialog.DialogWrapper.DialogBuilder;
import com.hihonor.uimodule.dialog.type.res.ResIdDialog;
import com.hihonor.uimodule.dialog.type.res.SingletonDialog;
import com.hihonor.uimodule.dialog.type.res.StringArgDialog;
import com.hihonor.uimodule.dialog.type.res.TitleDetailDialog;

import ouc.update.UpdateServiceHelper;

import java.util.Optional;

/**
 * Dialog factory
 */
public class DialogFactory {
    /**
     * create AlertDialog builder
     *
     * @param context context
     * @param type dialog type
     * @return wrapper
     */
    public static Optional<DialogBuilder> createPhoneBuilder(Context context, int type) {
        // On any device type other than phone the result is empty, and a controller using it shows
        // nothing.
        if (DeviceUtils.getDeviceType() == DeviceUtils.Type.PHONE) {
            return Optional.of(new AlertDialogBuilder(context, type));
        } else {
            return Optional.empty();
        }
    }

    /**
     * to create dialog model
     *
     * @param type dialog type
     * @return dialog
     */
    public static DialogController createDialog(int type) {
        switch (type) {
            case 1:
                // One shared instance, so listeners and the cancelable flag set on it persist
                // across calls.
                return SingletonDialog.getInstance();
            case 3:
                return new StringArgDialog();
            case 6:
                return new ResIdDialog(type);
            case 4:
                return new TitleDetailDialog();
            default:
                // Type 2, for example, lands here. DialogProvider does not list 2, so the builder
                // starts from an empty DialogConfig.
                return new DialogController() {
                    @Override
                    protected Optional<DialogBuilder> createBuilder() {
                        return createPhoneBuilder(UpdateServiceHelper.getApplication(), type);
                    }
                };
        }
    }
}
