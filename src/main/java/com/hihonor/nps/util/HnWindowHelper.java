/*
 * Wraps platform extension classes reached only by reflection, so the code still runs where they
 * are absent. registerInsetsListener sets a decor-view insets listener that, on each insets pass,
 * asks the extended layout params for a display side region and reports an int code to a
 * SideRegionCallback. setActionBarStartIcon calls a static start-icon setter. Failures are caught
 * and logged rather than thrown.
 */
package com.hihonor.nps.util;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowInsets;

import com.hihonor.basemodule.log.LogUtil;

/**
 * HnWindowHelper
 *
 */
public class HnWindowHelper {

    /**
     * Loaded by name with Class.forName each time insets are applied.
     */
    private static final String WINDOW_PARAMS_EX_CLASS = "com.hihonor.android.view.WindowManagerEx$LayoutParamsEx";

    private static final String DISPLAY_SIDE_REGION_EX_CLASS = "com.hihonor.android.view.DisplaySideRegionEx";

    private static final String ACTION_BAR_EX_CLASS = "com.hihonor.android.app.ActionBarEx";

    private static final String SET_START_ICON_METHOD = "setStartIcon";

    /**
     * 注册侧边屏监听
     *
     * @param activity activity
     * @param callBack 回调
     */
    public static void registerInsetsListener(Activity activity, SideRegionCallback callBack) {
        // This replaces any insets listener already set on the decor view.
        activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                try {
                    // A missing class throws here and lands in the catch, which reports code 1.
                    Class windowLayoutParamsClass = Class.forName(WINDOW_PARAMS_EX_CLASS);
                    Class displaySideRegionClass = Class.forName(DISPLAY_SIDE_REGION_EX_CLASS);

                    // Built from the window's current attributes; a null result skips the callback
                    // for this pass.
                    Object samsungLayoutParams = ReflectUtils.reflectNewInstance(windowLayoutParamsClass, activity.getWindow().getAttributes());
                    if (samsungLayoutParams != null) {
                        Object sideRegion = windowLayoutParamsClass.getMethod("getDisplaySideRegion", WindowInsets.class).invoke(samsungLayoutParams, insets);
                        if (sideRegion == null) {
                            // No side region reports 1, the same code as the failure path.
                            callBack.onSideRegion(1);
                        } else {
                            Rect outSafeInsets = (Rect) displaySideRegionClass.getMethod("getSafeInsets").invoke(sideRegion);
                            if (outSafeInsets != null) {
                                // Safe insets on both left and right report 3; otherwise a top
                                // inset reports 2; a region with neither, or null safe insets,
                                // reports nothing.
                                if (outSafeInsets.left > 0 && outSafeInsets.right > 0) {
                                    callBack.onSideRegion(3);
                                } else if (outSafeInsets.top > 0) {
                                    callBack.onSideRegion(2);
                                }
                            }
                        }
                    }

                } catch (Throwable th) {
                    // Catching Throwable covers reflection errors such as missing classes or
                    // methods as well as exceptions from the invoked code.
                    callBack.onSideRegion(1);
                    LogUtil.logError("NPS_OUC", "setForRing, Exception");
                }
                // Returning the view's own result keeps the default insets handling that setting a
                // listener would otherwise bypass.
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * 设置ActionBar左上角图标
     *
     * @param actionBar actionBar
     * @param show      是否显示
     * @param icon      显示图标
     * @param listener  点击监听
     */
    public static void setActionBarStartIcon(ActionBar actionBar, boolean show, Drawable icon, View.OnClickListener listener) {
        try {
            long start = System.currentTimeMillis();
            // The call is resolved by class and method name with the four parameter types, so the
            // signature must match exactly.
            ReflectUtils.invokeStaticMethod(ACTION_BAR_EX_CLASS, SET_START_ICON_METHOD, new Class[]{ActionBar.class, boolean.class, Drawable.class, View.OnClickListener.class}, new Object[]{actionBar, show, icon, listener});
            LogUtil.logDebug("NPS_OUC", "setStartIcon,time:%s", System.currentTimeMillis() - start);
        } catch (Throwable throwable) {
            // Errors are only logged, so callers see no failure where the extension class or
            // method is absent.
            LogUtil.logError("NPS_OUC", "setStartIcon error");
        }
    }

    /**
     * Receives 1, 2 or 3 from registerInsetsListener, possibly on every insets pass.
     */
    public interface SideRegionCallback {
        void onSideRegion(int sideRegion);
    }
}
