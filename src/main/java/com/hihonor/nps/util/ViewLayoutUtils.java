/*
 * Static helpers for view layout: they shrink text until it fits, convert units and colors, read
 * screen size, orientation, dark mode and layout direction, and size and place views such as two
 * side-by-side buttons, an ActionBar title, a header and a column-wide top view. Screen width
 * comes from window metrics with an inset adjustment in portrait, and isLargeScreen,
 * getHalfContentWidth and layoutTwoButtons all build on it. Layout changes go through
 * setViewWidth, setViewMargins and setLayoutParamsWithMargins, which edit or replace a view's
 * LayoutParams and request a new layout.
 */
package com.hihonor.nps.util;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwcolumnsystem.widget.HwDisplaySizeUtil;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.lang.reflect.Method;

import res.R;
import ouc.update.UpdateServiceHelper;

public class ViewLayoutUtils {

    public static final float MAX_TEXT_SIZE_SCALE = 9.0f;

    private static final int NO_VALUE = -1;



    /**
     * Each call registers a one-shot global layout listener. After layout, text that fits on one
     * line, or whose pixel size is already at or below maxTextSize, is fixed to a single line with
     * an end ellipsis; otherwise the size drops by 1px and a new listener waits for the next pass.
     * Example with maxTextSize 30: a 34px title wrapping to two lines is tried at 33, 32 and so on
     * until it fits on one line or reaches 30.
     */
    public static void ellipsizeAfterLayout(final HwTextView textView, final int maxTextSize) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removing the listener first keeps this pass from running again on later layouts.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Layout layout = textView.getLayout();
                // With no layout yet nothing can be measured, so the text is left as it is.
                if (layout == null) {
                    return;
                }
                if ((textView.getTextSize() <= maxTextSize || layout.getLineCount() <= 1)) {
                    textView.setMaxLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    return;
                }
                if (layout.getLineCount() > 1) {
                    // The next listener is added before the size change so it sees the layout that
                    // the change triggers.
                    ellipsizeAfterLayout(textView, maxTextSize);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 1);
                    return;
                }
            }
        });
    }

    /**
     * Uses the application's density, not a caller's context: 16dp at density 3 gives 48 + 0.5,
     * cast to 48.
     */
    public static int dpToPx(float dp) {
        Resources r = UpdateServiceHelper.getApplication().getResources();
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Scales the color's own alpha rather than replacing it: alpha 0.5 on a fully opaque color
     * gives (int) 127.5 = 127, while red, green and blue stay the same.
     */
    public static int applyAlpha(int color, float alpha) {
        if (alpha == 1.0f) {
            return color;
        }
        return Color.argb((int) (alpha * Color.alpha(color)), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    /**
     * Uses getMetrics, the app display area, unlike DisplayUtils, which reads real metrics; a null
     * context, no WindowManager or an exception leaves every field at 0.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (context != null) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    Display display = windowManager.getDefaultDisplay();
                    display.getMetrics(outMetrics);
                } catch (Exception e) {
                    LogUtil.logError("NPS_OUC", e.getMessage());
                }
            }
        }
        return outMetrics;
    }

    /**
     * Returns the margin left on each side when two buttons of the given width,
     * separated by a 12dp gap, are centered on the screen.
     */
    private static int getHalfContentWidth(Context context, int btnWidthOfMax) {
        // Example at density 3 with a 2340px screen and 1104px buttons: (2340 - 2208 - 36) / 2 =
        // 48.
        return (getScreenWidth(context) - btnWidthOfMax * 2 - DisplayUtils.dpToPx(context, 12f)) / 2;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.heightPixels;
    }
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        Rect inset = HwDisplaySizeUtil.getDisplaySafeInsets();
        // Only in portrait with a left or right safe inset is the width reduced, by the same
        // dimension resource DisplayUtils uses for side padding, once per side.
        if (isPortrait(context) && (inset.left > 0 || inset.right > 0)) {
            return metrics.widthPixels - DimenUtils.getDimenSize(context, 33620185)
                    * 2;
        }
        return metrics.widthPixels;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View curFocusView = activity.getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard for, so nothing
        // happens.
        if (curFocusView == null || inputMgr == null) {
            return;
        }
        inputMgr.hideSoftInputFromWindow(curFocusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static boolean isDarkMode(Context context) {
        if (context == null || context.getResources() == null ||
                context.getResources().getConfiguration() == null) {
            return false;
        }
        // Only the night bits of uiMode are compared; a null context, resources or configuration
        // counts as light mode.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isTablet() {
        return DisplayUtils.isTabletDevice();
    }

    public static boolean isLandscapeOrientation(Context context) {
        return DisplayUtils.isLandscape(context);
    }

    public static boolean isRtl(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // The direction is derived from the configuration locale alone.
        int layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(config.locale);
        return layoutDirection == View.LAYOUT_DIRECTION_RTL;

    }

    public static boolean isLandscape(Context context) {
        // A null context counts as landscape here, and isPortrait also returns true for null, so
        // both checks are true in that case.
        if (context == null) {
            return true;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        if (context == null) {
            return true;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean hasHwFlags(Activity activity) {
        int hwFlag = 0;
        try {
            Class<?> cls = Class.forName(Intent.class.getName());
            // getHwFlags is looked up on Intent by reflection; if it is missing, the invoke
            // throws, or it returns a non-Integer, hwFlag stays 0 and the result is false.
            Method method = cls.getMethod("getHwFlags");
            Object obj = method.invoke(activity.getIntent());
            if (obj instanceof Integer) {
                hwFlag = (Integer) obj;
            }
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
        // Only the bit with value 4 is tested.
        return (hwFlag & 4) != 0;
    }

    public static boolean isLargeScreen(Context context){
        // Either side over 2000px counts: a 1080 x 2340 portrait screen is large because its
        // height is 2340. The width here is the inset-adjusted value from getScreenWidth.
        return getScreenWidth(context) > 2000 ||
                getScreenHeight(context) > 2000;
    }

    /**
     * 根据屏幕宽高动态设定头部高度
     * Dynamically set the header height based on the screen width and height.
     */
    public static void setHeaderHeight(Context context, View topBanner) {
        if (topBanner == null){
            return;
        }
        ViewGroup.LayoutParams layoutParams = topBanner.getLayoutParams();
        // Both heights come from dimension resources; the int cast drops any fraction.
        if (isLargeScreen(context)) {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.header_height);
        } else {
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.header_height_min);
        }
        topBanner.setLayoutParams(layoutParams);
    }

    public static void layoutTwoButtons(Context context, View left, View right) {
        int width = 0;
        int margin = 0;
        // 屏幕宽度 (The screen width)
        int screenWidth = getScreenWidth(context);
        if (isLandscape(context)) {
            // Landscape: button width derived from half the screen, side margins keep the buttons centered
            width = (screenWidth / 2) - DisplayUtils.dpToPx(context, 6f) - DisplayUtils.dpToPx(context, 16f);
            // Example at density 3 on a 2340px landscape screen: width = 1170 - 18 - 48 = 1104,
            // then margin = 48, so 48 + 1104 + 36 + 1104 + 48 = 2340.
            margin = getHalfContentWidth(context, width);
        } else {
            // Portrait: fixed 16dp side margin, the two buttons share the remaining width equally
            margin = DisplayUtils.dpToPx(context, 16f);
            // Example at density 3 on a 1080px portrait screen: margin 48, width 540 - 48 - 18 =
            // 474, so 48 + 474 + 18 + 18 + 474 + 48 = 1080.
            width = (screenWidth / 2) - margin - DisplayUtils.dpToPx(context, 6f);
        }
        // In right-to-left layouts the two views swap roles: right gets the outer margin on its
        // left side and the 6dp gap on its right, and left gets the reverse.
        if (isRtl(context)) {
            setViewMargins(right, margin, 0, DisplayUtils.dpToPx(context, 6f), 0);
            setViewMargins(left, DisplayUtils.dpToPx(context, 6f), 0, margin, 0);
            // setViewMargins and then setWidthAndMargins set the same margins; for LinearLayout or
            // RelativeLayout params the second call replaces the params outright.
            setWidthAndMargins(right, width, margin, 0, DisplayUtils.dpToPx(context, 6f), 0);
            setWidthAndMargins(left, width, DisplayUtils.dpToPx(context, 6f), 0, margin, 0);
        } else {
            setViewMargins(left, margin, 0, DisplayUtils.dpToPx(context, 6f), 0);
            setViewMargins(right, DisplayUtils.dpToPx(context, 6f), 0, margin, 0);
            setWidthAndMargins(left, width, margin, 0, DisplayUtils.dpToPx(context, 6f), 0);
            setWidthAndMargins(right, width, DisplayUtils.dpToPx(context, 6f), 0, margin, 0);
        }
    }

    /**
     * setViewWidth edits the current params and requests layout before setLayoutParamsWithMargins
     * may swap in new ones.
     */
    private static void setWidthAndMargins(View view, int width, int left, int top, int right, int bottom){
        setViewWidth(view, width);
        setLayoutParamsWithMargins(view, width, left, top, right, bottom);

    }

    /**
     * 设置深色模式扭转
     * Set the dark mode.
     */
    public static void setWebForceDark(boolean isShowInDarkMode, WebView webView, Context context) {
        // setForceDark exists only from Android 10 (Q), so older versions return with nothing
        // changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        try {
            if (webView instanceof WebView) {
                // Force dark follows isShowInDarkMode only while the system is in night mode; in
                // light mode it is always turned off.
                if (isDarkMode(context)) {
                    int webForceDark = isShowInDarkMode ? WebSettings.FORCE_DARK_ON :
                            WebSettings.FORCE_DARK_OFF;
                    ((WebView) webView).getSettings().setForceDark(webForceDark);
                } else {
                    ((WebView) webView).getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
                }
            } else {
                webView.setForceDarkAllowed(false);
            }
        } catch (Exception e) {
            LogUtil.logError("NPS_OUC", e.getMessage());
        }
    }

    /**
     * Only MarginLayoutParams, including their LinearLayout and RelativeLayout subclasses, take
     * the margins; a null view or other params are left as they are.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Builds fresh params of the same layout type with the given width and WRAP_CONTENT height, so
     * settings on the old params other than width, height and margins, such as weight or relative
     * rules, are not carried over; other param types are left alone.
     */
    public static void setLayoutParamsWithMargins(View view, int width, int left, int top, int right, int bottom){
        if (view == null) {
            return;
        }
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ViewGroup.MarginLayoutParams buttonLayoutParams =
                    new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(buttonLayoutParams);
        } else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ViewGroup.MarginLayoutParams buttonLayoutParams =
                    new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(buttonLayoutParams);
        }

    }

    /**
     * 设置ActionBar标题
     * Set the title of the ActionBar.
     */
    @Nullable
    public static TextView setActionBarTitle(@NonNull Activity activity, String title,
                                             View.OnClickListener sdkHelp) {
        if (activity == null) {
            return null;
        }
        activity.setTitle(title);
        TextView titleTv = null;
        // The platform's own action_bar_title view is looked up by id through system resources;
        // when the window has no such view, titleTv is null and only the action bar is changed.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        titleTv = ((TextView) activity.getWindow().findViewById(titleId));
        ActionBar actionBar = activity.getActionBar();
        if (titleTv != null) {
            // Lets a long title wrap to two centered lines before the end is cut with an ellipsis.
            titleTv.setMaxLines(2);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
            titleTv.setSingleLine(false);
        }
        if (actionBar != null) {
            // The back button and home are turned off, and sdkHelp is passed to ActionBarHelper
            // for the end icon.
            ActionBarHelper.setBackButtonVisible(actionBar, false);
            ActionBarHelper.setHomeEnabled(actionBar, false);
            ActionBarHelper.setEndIcon(actionBar, true, null,
                    sdkHelp);
        }
        return titleTv;
    }

    /**
     * Unlike DisplayUtils.setPaddingForViews, this clears left and right padding to 0, and only in
     * landscape when the getHwFlags bit is not set; a null or empty id array does nothing.
     */
    public static void setPaddingForViews(Activity activity, int[] views) {
        if (views == null || views.length <= 0) {
            return;
        }
        if (hasHwFlags(activity)) {
            return;
        }
        if (!isLandscapeOrientation(activity)) {
            return;
        }
        for (int resId : views) {
            View rootView = activity.findViewById(resId);
            if (rootView != null) {
                rootView.setPadding(0, rootView.getPaddingTop(), 0, rootView.getPaddingBottom());
            }
        }
    }

    public static void setColumnWidth(Context context, View topView) {
        if (context == null || topView == null) {
            return;
        }
        HwColumnSystem hwColumnSystem = new HwColumnSystem(context);
        // Column type 1 selects which column widths are read below.
        hwColumnSystem.setColumnType(1);
        // 获取最小栏宽 (Obtain the minimum column width)
        int minColumnWidth = hwColumnSystem.getMinColumnWidth();
        // Measuring with 0, 0 means UNSPECIFIED specs, so the measured width is the view's natural
        // width; if that exceeds the minimum column width, the maximum column width is used,
        // otherwise the minimum.
        topView.measure(0, 0);
        int topViewWidth = topView.getMeasuredWidth();
        if (topViewWidth > minColumnWidth) {
            minColumnWidth = hwColumnSystem.getMaxColumnWidth();
        }
        setViewWidth(topView, minColumnWidth);
    }

    /**
     * Null views are ignored; requestLayout makes the new width take effect on the next layout
     * pass.
     */
    public static void setViewWidth(View view, int width) {
        if (view == null){
            return;
        }
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        viewLayoutParams.width = width;
        view.setLayoutParams(viewLayoutParams);
        view.requestLayout();
    }
}
