package com.hihonor.uimodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.ReportHelper;
import com.hihonor.basemodule.utils.SystemInfoUtils;

/***
 * DialogUtils is a common tool class of Dialog
 *
 */
public class DialogUtils {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DialogUtils() {

    }

    /**
     * DialogShowing is one faster function to dismiss the Dialog
     *
     * @param dialog Is the parameter of the input showing dialog.
     */
    public static void dismissDialog(Dialog dialog) {
        // Calls on null or hidden dialogs return quietly, so callers need no checks of their own.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        dialog.dismiss();
    }

    /**
     * DialogShowing is one faster function to dismiss the Dialog
     *
     * @param dialogWrapper Is the parameter of the input showing DialogWrapper.
     */
    public static void dismissWrapper(DialogWrapper dialogWrapper) {
        if (dialogWrapper == null || !dialogWrapper.isShowing()) {
            return;
        }
        dialogWrapper.dismiss();
    }

    /**
     * DialogShowing is one faster function to dismiss the Dialog
     *
     * @param dialogController Is the parameter of the input showing DialogController.
     */
    public static void dismissController(DialogController dialogController) {
        if (dialogController == null || !dialogController.isShowing()) {
            return;
        }
        dialogController.dismiss();
    }

    /**
     * Display Blocked.
     *
     * @param context Is the parameter of the context.
     * @return true: Display Blocked;
     */
    public static boolean isDisplayBlocked(Context context) {
        // Without a context, window manager or display, the answer is "not blocked", so the dialog
        // may still be shown.
        if (context == null) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        int rotation = display.getRotation();
        // Rotations 0 and 180 count as portrait; 90 and 270 count as landscape.
        boolean isPort = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // When the resource configuration and the physical rotation disagree, the config is
        // treated as stale and the dialog is blocked.
        if (isPort != isPortrait) {
            LogUtil.logWarn("HnUpdateUi", "isConfigPort=" + isPortrait + " isDevicePort=" + isPort);
            ReportHelper.reportWithParams(context, 526,
                "p_ddns", "configError");
            return true;
        }
        // Landscape is blocked only on devices for which isSupportLandDevice2 is false; the check
        // runs only after config and rotation agree.
        if (!SystemInfoUtils.isSupportLandDevice2() && !isPort) {
            LogUtil.logWarn("HnUpdateUi", "dialog not show reason: landscapeForbid");
            ReportHelper.reportWithParams(context, 526,
                "p_ddns", "landscapeForbid");
            return true;
        }
        return false;
    }

    /**
     * Checks whether the dialog is showing
     *
     * @param dialog Is the parameter of the input showing dialog.
     * @return true: Dialog is Showing
     */
    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Checks whether the DialogWrapper is showing
     *
     * @param dialogWrapper Is the parameter of the input showing DialogWrapper.
     * @return true: Dialog is Showing
     */
    public static boolean isWrapperShowing(DialogWrapper dialogWrapper) {
        return dialogWrapper != null && dialogWrapper.isShowing();
    }
}
