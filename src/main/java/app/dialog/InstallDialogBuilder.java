/*
 * Supplies the dialog wrapper with one fixed config whose texts come from resources.
 */
package app.dialog;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogConfig;
import com.hihonor.uimodule.dialog.DialogWrapper;

/**
 * Config of the install dialog types: the install title with a confirm button and a dismiss button.
 */
public class InstallDialogBuilder implements DialogWrapper.ConfigProvider {
    /**
     * Read once when the class loads, so the application instance must exist before this class is
     * first used.
     */
    private static Context appContext = TallaVexApplication.getInstance();

    /**
     * dialogType is ignored and a new config is built on each call; the install action sits on the
     * negative button and the later choice on the positive one.
     */
    @Override
    public DialogConfig getConfig(int dialogType) {
        DialogConfig config = new DialogConfig();
        config.setTitle(appContext.getString(R.string.dialog_install_title));
        config.setNegativeText(appContext.getString(R.string.para_install_effect));
        config.setPositiveText(appContext.getString(R.string.remain_later));
        return config;
    }
}
