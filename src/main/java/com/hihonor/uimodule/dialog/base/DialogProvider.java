package com.hihonor.uimodule.dialog.base;

import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper.ConfigProvider;
import com.hihonor.uimodule.dialog.type.res.ResDialogConfigProvider;

/**
 * Dialog config provider
 */
public class DialogProvider implements ConfigProvider {

    @Override
    public DialogConfig getConfig(int type) {
        // Supported types take their resources from ResDialogConfigProvider; other types get an empty
        // default config.
        if (isTypeSupported(type)) {
            return new ResDialogConfigProvider().getConfig(type);
        } else {
            return new DialogConfig();
        }
    }

    /** The types ResDialogConfigProvider fills. */
    private static boolean isTypeSupported(int type) {
        return type == 1 || (type >= 3 && type <= 6);
    }
}
