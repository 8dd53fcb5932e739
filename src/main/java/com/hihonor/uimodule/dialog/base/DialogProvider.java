package com.hihonor.uimodule.dialog.base;

import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper.ConfigProvider;
import com.hihonor.uimodule.dialog.type.res.ResConfigProvider;

/**
 * Dialog config provider
 */
public class DialogProvider implements ConfigProvider {

    @Override
    public DialogConfig getConfig(int type) {
        // Supported types take their resources from ResConfigProvider; other types get an empty
        // default config.
        if (ThreadPoolHelper.isTypeSupported(type)) {
            return new ResConfigProvider().getConfig(type);
        } else {
            return new DialogConfig();
        }
    }
}
