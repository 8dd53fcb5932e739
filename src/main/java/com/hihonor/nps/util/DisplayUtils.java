/*
 * Converts dp and sp to pixels, reports real screen size, detects a tablet from a system property,
 * and pads activity root views horizontally according to a display mode held in the static
 * currentMode. applyPadding starts in MODE_CALLBACK and asks DisplayModeHelper for a mode. It
 * stores the answer through setMode and from then on pads directly when the stored mode is
 * MODE_PADDING.
 */
package com.hihonor.nps.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

public final class DisplayUtils {

    public static final int MODE_CALLBACK = 0;
    public static final int MODE_PADDING = 3;
    private static String deviceType = null;
    private static int currentMode = MODE_CALLBACK;

    private DisplayUtils() {
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at density
     * 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Real metrics cover the whole display without subtracting window decor; with no WindowManager
     * the result is 0.
     */
    public static int getRealScreenHeight(Context context) {
        WindowManager indowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (indowManager != null) {
            indowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        }

        return outMetrics.heightPixels;
    }

    public static int getMode() {
        return currentMode;
    }

    public static int getRealScreenWidth(Context context) {
        // In multi-window mode the width comes from the resource metrics rather than the full
        // display.
        if (DeviceUtils2.isMultiWindowMode(context)) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }
        WindowManager indowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (indowManager != null) {
            indowManager.getDefaultDisplay().getRealMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    public static void applyPadding(final Activity activity, final int[] rootViewIds) {
        int mode = getMode();
        // The callback may run after this method returns; until a mode is stored, currentMode
        // stays MODE_CALLBACK and each call asks again. Any other stored mode leaves the views
        // untouched.
        if (mode == MODE_CALLBACK) {
            DisplayModeHelper.requestDisplayMode(activity, newMode -> applyPaddingByMode(activity, rootViewIds, newMode));
        } else if (MODE_PADDING == mode) {
            setPaddingForViews(activity, rootViewIds);
        }
    }

    public static boolean isTabletDevice() {
        // The property is read once; an empty default is cached too, so a missing property means
        // not a tablet for the rest of the process.
        if (deviceType == null) {
            deviceType = EffectTypes.instance.getSystemProperty("ro.build.characteristics", "");
        }
        return "tablet".equals(deviceType);
    }

    public static boolean isLandscape(Context context) {
        return DeviceUtils2.isLandscape(context);
    }

    private static void applyPaddingByMode(Activity activity, int[] rootViewIds, int mode) {
        setMode(mode);
        if (MODE_PADDING == mode) {
            setPaddingForViews(activity, rootViewIds);
        }
    }

    private static void setPaddingForViews(Activity activity, int[] rootViewIds) {
        final int paddingHor = DimenUtils.getDimenSize(activity,
                33620185);
        // Ids not found in the activity are skipped; top and bottom padding are kept as they are.
        for (int resId : rootViewIds) {
            View rootView = activity.findViewById(resId);
            if (rootView != null) {
                rootView.setPadding(paddingHor, rootView.getPaddingTop(), paddingHor, rootView.getPaddingBottom());
            }
        }
    }

    public static void setMode(int mode) {
        currentMode = mode;
    }
}
