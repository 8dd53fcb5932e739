/*
 * Gathers the look-and-feel helpers of the update screens: the dialog theme, the notifications for
 * a finished upgrade, a transparent window background, and system-bar insets applied as padding.
 * Each method acts only on the context, activity or view passed to it and keeps no state of its
 * own.
 */
package com.hihonor.android.tallavex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowInsets;

import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.CurrentVersionActivity;

/**
 * The look of the update dialogs and the notices that close an update: the upgrade success and
 * failure notifications. Window set-up of the dialog screens: no background of their own, and
 * content kept clear of the system bars.
 */
public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Dialogs built on this context take the device's own light dialog look.
     */
    public static void adjustForDevice(Context context) {
        // setTheme affects only views inflated after it, so it has to run before the dialog or
        // content is built.
        context.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
    }

    public static void showUpgradeSuccessNotification(Context context) {
        // Both notices use the app name as title and hand CurrentVersionActivity to
        // CursorUtils.showNotification. They differ only in icon and text, and neither passes a
        // value in the fourth argument.
        CursorUtils.showNotification(android.R.drawable.stat_sys_download_done,
                context.getString(R.string.optimization_app_software_update_name),
                context.getString(R.string.firmware_upgrade_success), null, context, CurrentVersionActivity.class);
    }

    public static void showUpgradeFailNotification(Context context) {
        CursorUtils.showNotification(android.R.drawable.stat_notify_error,
                context.getString(R.string.optimization_app_software_update_name),
                context.getString(R.string.firmware_upgrade_failed), null, context, CurrentVersionActivity.class);
    }

    public static void applyWindowStyle(Activity activity) {
        // With a transparent window background, whatever lies behind the dialog screen shows
        // around its content.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void applyInsets(Activity activity, View view) {
        // Each time insets are dispatched, the view's padding is replaced by the sizes of the
        // system bars, so any padding set in the layout is overwritten. The insets are returned
        // unconsumed, so child views still receive them.
        view.setOnApplyWindowInsetsListener((target, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            target.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }
}
