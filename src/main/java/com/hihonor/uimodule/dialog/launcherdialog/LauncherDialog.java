package com.hihonor.uimodule.dialog.launcherdialog;

import android.content.Context;

import com.hihonor.uimodule.utils.UiAdaptUtils;

/**
 * Launcher dialog
 */
public interface LauncherDialog {
    /**
     * if is on launcher, return true
     *
     * @param context context
     * @return true
     */
    default boolean canShow(Context context) {
        // A null context never shows; otherwise the launcher check decides.
        if (context == null) {
            return false;
        }
        return UiAdaptUtils.shouldShowOnLauncher(context);
    }

    boolean show();
}
