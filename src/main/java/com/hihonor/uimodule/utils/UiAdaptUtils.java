/*
 * Static helpers that fit activity windows and views to the device: window flags and insets,
 * margins and padding, measured heights, pixel/dp conversion, blurred headers, and checks on what
 * is on top of the screen and which way it is turned. Most entry points take an Activity or View,
 * return early on null, and change layout params in place before handing them back with
 * setLayoutParams so a new layout pass runs. The only shared state is the static paddingRect,
 * which hasSideInsets and applyInsetPadding read. adaptSystemWindowEdge and
 * setNavigationBarListener install insets listeners whose padding or margin is recomputed on each
 * dispatch. Platform classes and hidden methods are reached by reflection, and any failure there
 * falls back to false or an empty string.
 */
package com.hihonor.uimodule.utils;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.TextUtilsCompat;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.provider.SettingsEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ListView;
import com.hihonor.basemodule.changelog.ChangeLogDataBean;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.ReportHelper;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.ThemeUtils;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBottomContainer;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurTopContainer;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.tv.hwimageview.widget.HwImageView;
import com.hihonor.uimodule.R;
import com.hihonor.uimodule.activity.HighlightListLauncher;
import com.hihonor.uimodule.dialog.base.DialogController;
import com.hihonor.uimodule.dialog.launcherdialog.LauncherDialogManager;
import com.hihonor.uimodule.view.ChangeLogView;
import com.hihonor.uimodule.view.HnProgressButton;
import ouc.update.UpdateServiceHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * ui适配
 *
 */
public class UiAdaptUtils {
    /**
     * Value of the "hn_upgrade_remind" secure setting that resolveUpgradeRemindState writes back
     * when it is passed the same value.
     */
    private static final int FLAG_ONE = 1;

    /**
     * Bottom margin in dp applied by setBottomMarginByFlag when its flag is set; at density 3.0 it
     * becomes 58 * 3.0 + 0.5 = 174 px.
     */
    private static final int bottomMarginDp = 58;

    private static final String TAG = "HnUpdateService";

    /**
     * Used only for the warnings in shouldBlockOnRotation; RES_LOADER_TAG below is used by
     * checkIfFullWidth, getCotaLayoutHeight and getScalingFactor.
     */
    private static final String TAG_NAME = "HnUpdateUi";

    private static final String RES_LOADER_TAG = "ResLoaderUtil";

    /**
     * Shared side insets: a nonzero left or right value makes hasSideInsets true, and a nonzero
     * left value makes applyInsetPadding add left and right to a view's padding.
     */
    private static Rect paddingRect = new Rect();

    /**
     * 按比例获取缩放后的屏幕高度
     *
     * @param context context
     * @param ratio 高度比例
     * @return int
     */
    public static int getScaledScreenHeight(Context context, float ratio) {
        // A null context yields 0 rather than a height.
        if (context == null) {
            return 0;
        }
        // Height in pixels times ratio times getScalingFactor, truncated. Because the factor is
        // never below 1, the result is never smaller than the plain share: 2400 * 0.5 * 1.0 gives
        // 1200, and with a factor of 1.2 it gives 1440.
        return (int) (context.getResources().getDisplayMetrics().heightPixels * ratio * getScalingFactor(context));
    }

    /**
     * setWrapContentHeight
     *
     * @param view view
     */
    public static void setWrapContentHeight(View view) {
        if (view == null) {
            LogUtil.logError(TAG, "setViewWarpHeight is null");
            return;
        }
        // The view must already have layout params; they are changed in place and set again so
        // that a new layout is requested.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    /**
     * getTextViewHeight
     *
     * @param textView textView
     * @param linearLayout linearLayout
     * @return int
     */
    public static int getTextViewHeight(View textView, View linearLayout) {
        if (textView == null || linearLayout == null) {
            LogUtil.logInfo(TAG,"getTextViewHeight is null");
            return 0;
        }

        // Only an HwTextView is measured; any other view type returns 0.
        if (textView instanceof HwTextView) {
            HwTextView hwTextView = (HwTextView) textView;
            // Width is fixed to the container's current width and height is left unspecified, so
            // the measured height covers all wrapped lines. The container must already be laid
            // out, since its width is read directly.
            hwTextView.measure(View.MeasureSpec.makeMeasureSpec(linearLayout.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            return hwTextView.getMeasuredHeight();
        }

        return 0;
    }

    /**
     * applyThemeUiFlags
     *
     * @param activity activity
     */
    public static void applyThemeUiFlags(Activity activity) {
        if (activity == null) {
            LogUtil.logError(TAG, "setWindowFlags activity is null!");
            return;
        }
        int currentThemeMode = activity.getResources().getConfiguration().uiMode;
        // Keeps only the night-mode bits of uiMode, so the comparison ignores the device-type
        // bits.
        currentThemeMode &= Configuration.UI_MODE_NIGHT_MASK;
        // Both branches lay content out behind the status and navigation bars; in night mode the
        // light-status-bar flag is left out so the status icons stay light against a dark
        // background.
        int uiFlags = (currentThemeMode == Configuration.UI_MODE_NIGHT_YES)
            ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            : (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * getTopAppPackageName
     *
     * @return String
     */
    public static String getTopAppPackageName() {
        // The top activity comes back as a Bundle whose "activityInfo" entry holds the
        // ActivityInfo.
        Bundle bundle = ActivityManagerEx.getTopActivity();
        // Starts as an empty string and stays so when the bundle or its entry is missing, so the
        // result is never null and callers such as isTopAppLauncher can call equals on it
        // directly.
        String packageName = "";
        if (bundle != null) {
            ActivityInfo activityInfo = bundle.getParcelable("activityInfo", ActivityInfo.class);
            if (activityInfo != null) {
                packageName = activityInfo.packageName;
            }
        }
        LogUtil.logInfo(TAG, "getTopApp; topAppName is " + packageName);
        return packageName;
    }

    /**
     * showNetworkErrorToast
     *
     * @param context context
     */
    public static void showNetworkErrorToast(Context context) {
        if (context == null) {
            return;
        }
        LogUtil.logDebug(TAG, "showNetworkErrorToast");
        ToastHelper.showTextToast(context, context.getString(R.string.network_error_tip),
                Toast.LENGTH_SHORT);
    }

    /*
     * 通过反射查询设备是否为刘海屏
     */
    private static boolean hasNotch() {
        // Any reflection failure or a non-Boolean result leaves this false, so devices without the
        // notch helper class report no notch.
        boolean hasNotch = false;
        try {
            // The class and its static method are looked up by name at run time and invoked with a
            // null receiver.
            Class<?> notchSizeUtil = Class.forName("com.hihonor.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            Object isNotchPhone = hasNotchInScreen.invoke(null);
            if (isNotchPhone instanceof Boolean) {
                hasNotch = (boolean) isNotchPhone;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtil.logError(TAG, "HnUpdateServicehasNotchInScreen exception=" + e.getMessage());
        }
        LogUtil.logDebug(TAG, "hasNotchInScreen = " + hasNotch);
        return hasNotch;
    }

    /**
     * startActivitySafely
     *
     * @param context context
     * @param intent intent
     */
    public static void startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // A context that is not an Activity has no task of its own, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK for startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            // The transition is overridden right after startActivity so it applies to this launch;
            // applyActivityTransition only acts when the pad is in split mode.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                applyActivityTransition(true, splitModeOnPad(activity), activity);
            }
        } catch (ActivityNotFoundException exception) {
            LogUtil.logError(TAG, "failedToStartActivity, ActivityNotFoundException : " + exception.getMessage());
        }
    }

    /**
     * Paints the top and bottom areas of the blur pattern, and the toolbar when present, with one
     * plain color taken from a color resource id.
     */
    private static void setBlurBackgroundColor(Activity activity, int viewBackMode,
        HnBlurBasePattern blurBase, HwToolbar toolbar) {
        int backgroundColor = viewBackMode;
        // A viewBackMode of 0 means no color was chosen and R.color.default_background is used;
        // any other value is treated as a color resource id.
        if (viewBackMode == 0) {
            backgroundColor = R.color.default_background;
        }
        blurBase.setTopOriginalBackground(new ColorDrawable(activity.getColor(backgroundColor)));
        blurBase.setBottomOriginalBackground(new ColorDrawable(activity.getColor(backgroundColor)));
        if (toolbar != null) {
            toolbar.setBackgroundColor(activity.getColor(backgroundColor));
        }
    }

    /**
     * 打开wifi设置
     *
     * @param context 上下文参数
     */
    public static void openWirelessSettings(@NonNull Context context) {
        // The Wi-Fi settings screen opens only when the system settings dialog activity resolves;
        // otherwise the user sees the network error toast instead.
        if (isWifiDialogActivityExist()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            // The action and this boolean extra are passed on to HighlightListLauncher, which
            // starts the screen.
            intent.putExtra("use_magic_ui", true);
            HighlightListLauncher.launch(context, intent);
        } else {
            showNetworkErrorToast(context);
        }
    }

    /**
     * setButtonColumnWidth
     *
     * @param activity activity
     * @param button button
     */
    public static void setButtonColumnWidth(Activity activity, HnProgressButton button) {
        if (activity == null || button == null) {
            return;
        }
        // The column system is built with the argument 1, while getCardColumnWidth uses 3 for its
        // own width.
        HwColumnSystem columnSystem = new HwColumnSystem(activity, 1);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Without window attributes or display metrics the column system keeps the configuration
        // it was created with.
        if (layoutParams != null && dm != null) {
            columnSystem.updateConfigation(activity, layoutParams.width, layoutParams.height, dm.density);
        }
        // The button must already have layout params; its width is replaced with the default
        // column width in pixels.
        ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
        buttonParams.width = columnSystem.getDefultColumnWidth();
        button.setLayoutParams(buttonParams);
    }

    /**
     * 根据标志设置底部间距
     *
     * @param activity activity
     * @param view 容器
     * @param flag 是否修改
     */
    public static void setBottomMarginByFlag(Activity activity, ViewGroup view, boolean flag) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = null;
        // Only margin-capable layout params are changed; for any other type the method returns
        // without doing anything.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
        }
        if (marginParams == null) {
            return;
        }
        int scrollBottom = 0;
        // When flag is true the margin is bottomMarginDp converted to pixels; when false it is 0,
        // which clears an earlier margin.
        if (flag) {
            scrollBottom = dpToPx(activity, bottomMarginDp);
        }
        // setLayoutParams is called only when the value really changes, so repeated calls with the
        // same flag do not trigger another layout pass.
        if (scrollBottom != marginParams.bottomMargin) {
            marginParams.bottomMargin = scrollBottom;
            view.setLayoutParams(marginParams);
        }
    }

    /**
     * 是否是手势导航并且开启指示器
     *
     * @param context context
     * @return boolean
     */
    public static boolean isGestureOrIndicatorEnabled(Context context) {
        // Both settings must be on: gesture navigation alone, or the indicator alone, gives false.
        return isGestureNavigation(context) && isIndicatorEnabled(context);
    }

    /**
     * 是否是手势导航
     *
     * @param context context
     * @return boolean
     */
    public static boolean isGestureNavigation(Context context) {
        if (context == null) {
            LogUtil.logInfo(TAG, "isGestureNavigation is null");
            return false;
        }
        // Reads the secure setting for the calling user with a default of 0, so a missing setting
        // counts as off; only the exact value 1 means on.
        int value = SettingsEx.Secure.getIntForUser(context.getContentResolver(),
                "secure_gesture_navigation", 0, UserHandleEx.myUserId());
        LogUtil.logInfo(TAG, "isGestureNavigation==" + value);
        return value == 1;
    }

    /**
     * 是否开启指示条
     *
     * @param context context
     * @return boolean
     */
    public static boolean isIndicatorEnabled(Context context) {
        if (context == null) {
            LogUtil.logInfo(TAG, "isIndicatorEnabled is null");
            return false;
        }
        // Read from the secure table without a user id, with a default of 0; only the value 1
        // counts as enabled.
        int value = Settings.Secure.getInt(context.getContentResolver(),
                "display_indicator", 0);
        LogUtil.logInfo(TAG, "isIndicatorEnabled==" + value);
        return value == 1;
    }

    /**
     * 是否能在桌面展示
     *
     * @param context 上下文参数
     */
    public static boolean shouldShowOnLauncher(@NonNull Context context) {
        // The rotation check runs only when the launcher is on top, because && short-circuits; so
        // its warnings and reports are sent only in that case.
        return isTopAppLauncher(context) && !shouldBlockOnRotation(context);
    }

    /**
     * 暗黑模式
     *
     * @return boolean
     */
    public static boolean isDarkThemeMode() {
        // Uses the application's configuration rather than an activity's, and masks uiMode down to
        // its night bits before comparing.
        int currentThemeMode = UpdateServiceHelper.getApplication().getResources()
                .getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        LogUtil.logInfo(TAG, "currentThemeMode=" + currentThemeMode);
        return (currentThemeMode == Configuration.UI_MODE_NIGHT_YES);
    }

    /**
     * 是否是桌面应用
     *
     * @param context 上下文
     * @return 结果
     */
    public static boolean isTopAppLauncher(@NonNull Context context) {
        // Never null, because getTopAppPackageName falls back to an empty string.
        String topApp = getTopAppPackageName();
        // The top package may match either the HOME intent's resolved activity or the first holder
        // of the HOME role. The result is true only while DialogController reports no dialog
        // showing.
        return (topApp.equals(getDefaultHomePackage(context)) || topApp.equals(getDefaultLauncherPackage(context)))
                && !DialogController.isCurrentShowing();
    }

    /**
     * 判断是否RTL布局(从右向左)
     *
     * @param context 上下文
     * @return 判断结果
     */
    public static boolean isRtlLayout(Context context) {
        // The direction comes from the configuration's primary locale, so for example an Arabic or
        // Hebrew locale gives true.
        return TextUtilsCompat.getLayoutDirectionFromLocale(
                context.getResources().getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 是否PAD分屏
     *
     * @param activity 当前Activity
     * @return 是否
     */
    public static boolean splitModeOnPad(Activity activity) {
        // A null activity is never in split mode.
        if (activity == null) {
            return false;
        }
        boolean isSplitMode = false;
        try {
            // The splitter class is looked up by name; where it does not exist, the exception is
            // logged and the result stays false.
            Class<?> splitClass = Class.forName("android.app.HwActivitySplitterImpl");
            Method getMethod = splitClass.getMethod("getDefault", Activity.class, boolean.class);
            // getDefault is static and takes the activity and false; a null instance also leaves
            // the result false.
            Object object = getMethod.invoke(null, activity, false);
            if (object != null) {
                Method modeMethod = splitClass.getMethod("isSplitMode");
                Object modeObj = modeMethod.invoke(object);
                // Only a Boolean return value is used; anything else keeps false.
                if (modeObj instanceof Boolean) {
                    isSplitMode = (boolean) modeObj;
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | IllegalArgumentException | InvocationTargetException exception) {
            LogUtil.logError(TAG, "isSplitModeOnPad Exception, ex: " + exception.getMessage());
        }
        LogUtil.logDebug(TAG, "isSplitModeOnPad, isSplitMode = " + isSplitMode);
        return isSplitMode;
    }

    /**
     * isWifiDialogActivityExist
     *
     * @return boolean
     */
    private static boolean isWifiDialogActivityExist() {
        PackageManager packageManager = UpdateServiceHelper.getApplication().getPackageManager();
        Intent wirelessSettingIntent = new Intent();
        // The component is named explicitly, so the query finds at most that one activity and only
        // when the settings package provides it.
        wirelessSettingIntent.setClassName("com.android.settings",
            "com.android.settings.wifi.dialog.WifiSettingsDialogActivity");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(wirelessSettingIntent, 0);
        // A null or empty result means the dialog activity is missing, and openWirelessSettings
        // falls back to the toast.
        if (resolveInfos == null || resolveInfos.size() == 0) {
            LogUtil.logInfo(TAG, "isWifiDialogActivityExist return false");
            return false;
        } else {
            LogUtil.logInfo(TAG, "isWifiDialogActivityExist return true");
            return true;
        }
    }

    /**
     * applySystemWindowInsetsPadding
     *
     * @param isGestureOrIndicatorEnabled isGestureOrIndicatorEnabled
     * @param view view
     * @param windowInsets windowInsets
     * @return WindowInsets
     */
    private static WindowInsets applySystemWindowInsetsPadding(boolean isGestureOrIndicatorEnabled,
        View view, WindowInsets windowInsets) {
        // The insets are read each time the listener is called, so rotation or bar changes re-pad
        // the view.
        Insets sysWindowInsets = windowInsets.getSystemWindowInsets();
        LogUtil.logDebug(TAG,
            "adaptSystemWindowEdge sysWindowInsets=" + sysWindowInsets + ","
                + "vw padding=" + view.getPaddingLeft() + "|" + view.getPaddingTop() + "|" + view
                .getPaddingRight() + "|" + view.getPaddingBottom());
        // With gesture navigation and its indicator on, the bottom inset is dropped so content
        // runs down under the gesture bar; otherwise the navigation bar height becomes bottom
        // padding.
        int bottom = isGestureOrIndicatorEnabled ? 0 : sysWindowInsets.bottom;
        // Padding is replaced rather than added to, so repeated dispatches do not pile up.
        view.setPadding(sysWindowInsets.left, sysWindowInsets.top,
            sysWindowInsets.right, bottom);
        // The insets are returned as they came rather than consumed.
        return windowInsets;
    }

    /**
     * Method reference target for the Optional chain in getDefaultHomePackage.
     */
    private static ActivityInfo getActivityInfo(ResolveInfo resolveInfo) {
        return resolveInfo.activityInfo;
    }

    private static String getPackageNameOf(ActivityInfo activityInfo) {
        return activityInfo.packageName;
    }

    private static WindowInsets applyNavigationBarMargin(Activity activity, int marginBottom, int layoutId,
            View view, WindowInsets windowInsets) {
        // Only the navigation bar part of the insets sets the margin; status bar and cutout insets
        // are not used here.
        Insets navigationBarInsets = windowInsets.getInsets(WindowInsets.Type.navigationBars());
        HnBlurBasePattern blurBase = activity.findViewById(R.id.blur_base_pattern);
        // The blur pattern, if this layout contains one, recomputes its surrounding padding from
        // the same insets.
        if (blurBase != null) {
            blurBase.computeAroundPadding(windowInsets);
        }
        // Worked value: a requested margin of 24 px over a navigation bar 126 px tall gives a
        // bottom margin of 150 px.
        final int bottomMargin = marginBottom + navigationBarInsets.bottom;
        View rootLayout = activity.findViewById(layoutId);
        if (rootLayout != null) {
            ViewGroup.LayoutParams param = rootLayout.getLayoutParams();
            if (param instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) param;
                // setMargins also zeroes the left, top and right margins of the layout.
                marginLayoutParams.setMargins(0, 0, 0, bottomMargin);
                rootLayout.setLayoutParams(marginLayoutParams);
            }
        }
        return windowInsets;
    }

    /**
     * putSecureIntSetting
     *
     * @param context  context
     * @param value    value
     * @param settings settings
     */
    public static void putSecureIntSetting(@NonNull Context context, int value, @NonNull String settings) {
        // The key and value are logged before the write is tried.
        LogUtil.logInfo(TAG, "putIntoSecureTable key:" + settings + "; value:" + value);
        try {
            // Writing to the secure table needs the WRITE_SECURE_SETTINGS permission; without it
            // the SecurityException is logged and swallowed, so the caller cannot tell whether the
            // write happened.
            Settings.Secure.putInt(context.getContentResolver(), settings, value);
        } catch (SecurityException exception) {
            LogUtil.logError(TAG, "putIntoSecureTable SecurityException");
        }
    }

    /**
     * 解析升级提醒状态
     *
     * @param value         升级提醒开关标志
     * @param isSwitchClick 是否点击了开关
     * @return 是否需要显示
     */
    public static boolean resolveUpgradeRemindState(int value, boolean isSwitchClick) {
        // Stays false for the value 1 and for any value other than 0 or 1.
        boolean isNeedShow = false;
        LogUtil.logInfo(TAG, "putUpgradeRemindSecure value:" + value + "; oldFlag:" + isSwitchClick);
        // Value 1 writes 1 into "hn_upgrade_remind" and returns false.
        if (FLAG_ONE == value) {
            putSecureIntSetting(UpdateServiceHelper.getApplication(), FLAG_ONE, "hn_upgrade_remind");
        } else if (value == 0) {
            // A Gson TypeToken keeps the generic map type so both stored JSON strings are parsed
            // into maps keyed by LauncherDialogManager.Type.
            TypeToken<Map<LauncherDialogManager.Type, Long>> typeToken =
                new TypeToken<Map<LauncherDialogManager.Type, Long>>() {
            };
            // Both queues are read from preferences with an empty default; an empty or unparsable
            // string is expected to give a null or empty map, which both count as no queued
            // dialog.
            Map<LauncherDialogManager.Type, Long> dialogMapFromNew = JsonUtils
                .fromJsonType(PreferenceUtils.getString("new_LAUNCHER_DIALOG_QUEUE", ""), typeToken.getType());
            Map<LauncherDialogManager.Type, Long> dialogMapFromOld = JsonUtils
                .fromJsonType(PreferenceUtils.getString("launcher_dialog_queue", ""), typeToken.getType());
            boolean isDialogQueueValueOld = dialogMapFromOld != null && !dialogMapFromOld.isEmpty();
            boolean isDialogQueueValueNew = dialogMapFromNew != null && !dialogMapFromNew.isEmpty();
            // The setting is written as 0 only when neither queue has entries.
            if (!isDialogQueueValueOld && !isDialogQueueValueNew) {
                LogUtil.logInfo(TAG, "putUpgradeRemindSecure NOTREMIND");
                putSecureIntSetting(UpdateServiceHelper.getApplication(), 0, "hn_upgrade_remind");
            }
            // After a switch click the answer follows the old queue, otherwise the new queue. For
            // example, with value 0, one entry in the old queue and none in the new: a click
            // returns true, no click returns false, and neither writes the setting.
            isNeedShow = isDialogQueueValueOld;
            if (!isSwitchClick) {
                isNeedShow = isDialogQueueValueNew;
            }
        } else {
            LogUtil.logInfo(TAG, "putUpgradeRemindSecure other");
        }
        LogUtil.logInfo(TAG, "putUpgradeRemindSecure isNeedShow:" + isNeedShow);
        return isNeedShow;
    }

    /**
     * px转dp
     *
     * @param context context
     * @param pxValue px
     * @return int
     */
    public static int pxToDp(Context context, final float pxValue) {
        // A null context yields 0.
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 300 px at
        // density 2.75 is 109.09, which gives 109.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * removeRuleForRelativeLayout
     *
     * @param view view
     * @param verb verb
     */
    public static void removeRelativeLayoutRule(View view, int verb) {
        if (view == null) {
            LogUtil.logError(TAG, "addRuleForRelativeLayout is null");
            return;
        }
        // The view's params must be RelativeLayout.LayoutParams, or this cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.removeRule(verb);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Overrides the pending activity animation only when shouldDoublePop is true and an activity
     * is given. It has to run right after the start or finish it belongs to.
     */
    public static void applyActivityTransition(boolean isStartTransition, boolean shouldDoublePop,
                                               Activity activity) {
        if (shouldDoublePop && null != activity) {
            if (isStartTransition) {
                // The start and finish cases each pass their own pair of animation resource ids.
                activity.overridePendingTransition(34209800, 34209808);
            } else {
                activity.overridePendingTransition(34209803, 34209805);
            }
        }
    }

    /**
     * 设置模糊的contentViewId
     *
     * @param activity           activity
     * @param contentViewId      contentViewId
     * @param viewResID          viewResID
     * @param isBottomBlurEnable 是否开启底部模糊
     * @param viewBackMode       viewBackMode
     */
    public static void setBlurContentView(Activity activity, int contentViewId, int viewResID,
                                          boolean isBottomBlurEnable, int viewBackMode) {
        if (activity == null) {
            LogUtil.logError(TAG, "setBlurContentView activity is null!");
            return;
        }
        // The no-title feature has to be requested before setContentView; requesting a feature
        // after content has been added throws, so this step must stay first.
        if (!activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE)) {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Theme flags are applied before the base layout is inflated, so the layout is built
        // behind the system bars from the start.
        applyThemeUiFlags(activity);
        // The base layout must contain blur_base_pattern, blur_toolbar, blur_top_container and
        // blur_bottom_container; any of them missing leads to a NullPointerException below.
        activity.setContentView(R.layout.activity_blur_base);
        HnBlurBasePattern blurBase = activity.findViewById(R.id.blur_base_pattern);
        // The caller's layout id is placed inside the blur pattern, and only after that can
        // bindBlurContent find viewResID in the view tree.
        blurBase.setContentView(contentViewId);
        HwToolbar toolbar = activity.findViewById(R.id.blur_toolbar);
        // The blur toolbar becomes the activity's action bar.
        activity.setActionBar(toolbar);
        bindBlurContent(viewResID, activity, blurBase);
        HnBlurTopContainer blurTop = activity.findViewById(R.id.blur_top_container);
        HnBlurBottomContainer blurBottom = activity.findViewById(R.id.blur_bottom_container);
        // Initial solid colors are set before the blur state is chosen; the callback below then
        // switches between these colors and transparency.
        setBlurBackgroundColor(activity, viewBackMode, blurBase, toolbar);
        blurBase.setBottomBlurEnabled(isBottomBlurEnable);
        // The callback keeps references to activity, toolbar and both containers for as long as
        // the blur pattern holds it.
        blurBase.setBlurCallBack(new HnBlurCallBack() {
            @Override
            public void topBlurEnabled() {
                // ColorDrawable(0) is fully transparent, so the blurred content behind shows
                // through the top container and the toolbar.
                blurTop.setBackground(new ColorDrawable(0));
                toolbar.setBackground(new ColorDrawable(0));
            }

            @Override
            public void topBlurDisabled() {
                // Same rule as setBlurBackgroundColor: 0 falls back to R.color.default_background.
                int backgroundColor = viewBackMode;
                if (viewBackMode == 0) {
                    backgroundColor = R.color.default_background;
                }
                blurTop.setBackground(new ColorDrawable(activity.getColor(backgroundColor)));
                toolbar.setBackground(new ColorDrawable(activity.getColor(backgroundColor)));
            }

            @Override
            public void bottomBlurDisabled() {
                int backgroundColor = viewBackMode;
                if (viewBackMode == 0) {
                    backgroundColor = R.color.default_background;
                }
                // With bottom blur off, the bottom container returns to the solid background
                // color.
                blurBottom.setBackground(new ColorDrawable(activity.getColor(backgroundColor)));
            }

            @Override
            public void bottomBlurEnabled() {
                blurBottom.setBackground(new ColorDrawable(0));
            }
        });
    }

    /**
     * setPatternNeedAvoid
     *
     * @param blurBase blurBase
     * @param isNeedAvoid isNeedAvoid
     */
    public static void setPatternNeedAvoid(HnBlurBasePattern blurBase, boolean isNeedAvoid) {
        if (blurBase == null) {
            return;
        }
        // The first three arguments are always true; only the last one follows isNeedAvoid. A null
        // pattern is skipped.
        blurBase.setNeedAvoid(true, true, true, isNeedAvoid);
    }


    /**
     * 设置显示侧边模式
     *
     * @param activity 当前跳转的activity
     */
    public static void setDisplaySideMode2(Activity activity) {
        if (activity == null) {
            return;
        }
        // Without a left or right side inset the window is left untouched.
        if (!hasSideInsets()) {
            return;
        }
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // The extended params wrap the window's own attribute object and set display side mode 1
        // on it.
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.setDisplaySideMode(1);
    }

    public static void applySideModePadding(Activity activity, View view) {
        // hasSideInsets is checked here and again inside setDisplaySideMode2; a null activity is
        // handled there.
        if (!hasSideInsets()) {
            return;
        }
        setDisplaySideMode2(activity);
        // Applied as not full view and without navigation padding, so the view's top and bottom
        // padding become 0.
        applyInsetPadding(view, false, false);
    }

    /**
     * 超宽屏边距设置
     *
     * @param activity activity
     * @param bottomView bottomView
     */
    public static void setExtraWideMargin(Activity activity, View bottomView) {
        if (activity == null || bottomView == null) {
            LogUtil.logError(TAG, "setExtraWideMargin is null");
            return;
        }
        // The suggested card column width comes back in pixels and is turned into dp, so the
        // thresholds below are in dp.
        int cardColumnWidth = pxToDp(activity, getCardColumnWidth(activity));
        LogUtil.logInfo(TAG, "cardColumnWidth=" + cardColumnWidth);
        // Only columns wider than 500 dp get side margins; narrower ones have both margins reset
        // to 0.
        boolean isColumnWidth = cardColumnWidth > 500;
        if (isColumnWidth) {
            // Worked value: a 600 dp column gives (600 - 308) * 0.35 = 102.2, cast to 102 dp,
            // which becomes 102 * 3.0 + 0.5 = 306.5, cast to 306 px at density 3.0.
            int marginStartOrEnd = (int) ((cardColumnWidth - 308) * 0.35);
            marginStartOrEnd = dpToPx(activity, marginStartOrEnd);
            LogUtil.logInfo(TAG, "marginStartOrEnd=" + marginStartOrEnd);
            // Start and end margins follow layout direction, so the same values work for RTL.
            setMarginStart(bottomView, marginStartOrEnd);
            setMarginEnd(bottomView, marginStartOrEnd);
        } else {
            setMarginStart(bottomView, 0);
            setMarginEnd(bottomView, 0);
        }
    }

    /**
     * 平板、横屏适配系统窗口边距
     *
     * @param activity         目标Activity
     * @param isShowActionbar  是否显示标题栏
     * @param isNeedAdapterNav 是否需要适配手势指示条
     */
    public static void adaptSystemWindowEdge(Activity activity, boolean isShowActionbar, boolean isNeedAdapterNav) {
        if (activity == null) {
            LogUtil.logError(TAG, "adaptSystemWindowEdge is null");
            return;
        }
        // Theme flags are applied only when the caller also wants the navigation indicator
        // handled.
        if (isNeedAdapterNav) {
            applyThemeUiFlags(activity);
        }
        Window window = activity.getWindow();
        if (window == null) {
            LogUtil.logError(TAG, "adaptSystemWindowEdge window is null");
            return;
        }
        // The system contrast scrim is turned off and the bar made transparent, so content drawn
        // under the navigation bar stays visible.
        window.setNavigationBarContrastEnforced(false);
        window.setNavigationBarColor(Color.TRANSPARENT);
        LogUtil.logInfo(TAG, "adaptSystemWindowEdge isShowActionbar=" + isShowActionbar);
        View view;
        // With an action bar, padding goes on the content frame so the action bar keeps its own
        // place; without one it goes on the whole decor view.
        if (isShowActionbar) {
            view = window.getDecorView().findViewById(android.R.id.content);
            if (view == null) {
                LogUtil.logError(TAG, "adaptSystemWindowEdge view is null");
                return;
            }
        } else {
            view = window.getDecorView();
        }
        // The gesture and indicator state is read once, now, and captured by the listener; later
        // changes to those settings take effect only when this method is called again.
        final boolean isGestureOrIndicatorEnabled = isNeedAdapterNav && isGestureOrIndicatorEnabled(activity);
        // A view holds one insets listener, so this replaces any earlier one on the same view. On
        // the decor view, setNavigationBarListener would replace it too, or be replaced by it.
        view.setOnApplyWindowInsetsListener((sview, windowInsets) -> applySystemWindowInsetsPadding
                (isGestureOrIndicatorEnabled, sview, windowInsets));
    }

    /**
     * hideOverlayWindows
     *
     * @param activity activity
     */
    public static void hideOverlayWindows(Activity activity) {
        if (activity == null) {
            LogUtil.logDebug(TAG, "activity is null!");
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        try {
            // Hiding non-system overlay windows needs the HIDE_OVERLAY_WINDOWS permission; without
            // it the SecurityException is logged and overlays stay visible.
            window.setHideOverlayWindows(true);
        } catch (SecurityException securityException) {
            LogUtil.logError(TAG, "setHideOverlayWindows SecurityException, permission denied");
        }
    }

    /**
     * setBottomRuleMargin
     *
     * @param activity activity
     * @param view view
     */
    public static void addBottomRuleMargin(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // The view's params must be RelativeLayout.LayoutParams, or this cast throws
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The float dimension is truncated to whole pixels and used for the left, right and bottom
        // margins, while the top margin becomes 0.
        int marginBottom = (int) (activity.getResources().getDimension(R.dimen.bottom_rule_margin));
        params.setMargins(marginBottom, 0, marginBottom, marginBottom);
        view.setLayoutParams(params);
    }

    /**
     * 添加提示文本
     *
     * @param context            上下文参数
     * @param isNeedShow         是否显示ui
     * @param containerLinearLay container
     * @return 提示文本视图
     */
    @Nullable
    public static HwTextView addTipTextView(@NonNull Activity context, boolean isNeedShow,
            LinearLayout containerLinearLay) {
        // Null is returned, and nothing is added, when isNeedShow is false.
        HwTextView messageView = null;
        if (isNeedShow) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent, so the root's layout_ attributes in the XML are ignored
            // and the container's default params apply when it is added.
            View tipView = inflater.inflate(R.layout.layout_tip_text, null);
            messageView = tipView.findViewById(R.id.tip_text_view);
            // containerLinearLay must be non-null when isNeedShow is true; the tip is appended
            // after the existing children.
            containerLinearLay.addView(tipView);
        }
        return messageView;
    }

    /**
     * setImageBase64
     *
     * @param logoImageView logoImageView
     * @param base64Code base64Code
     * @param type type
     */
    public static void setImageBase64(HwImageView logoImageView, String base64Code, String type) {
        if (logoImageView == null) {
            LogUtil.logError(TAG, "setImageBase64 is null");
            return;
        }
        // An empty or null string hides the image view instead of decoding.
        if (TextUtils.isEmpty(base64Code)) {
            logoImageView.setVisibility(View.GONE);
            return;
        }
        try {
            Base64.Decoder codehandler = Base64.getDecoder();

            // The basic decoder rejects characters outside the standard Base64 alphabet with
            // IllegalArgumentException, which the catch below turns into a hidden view.
            byte[] iconbytearry = codehandler.decode(base64Code);
            // Type "0" decodes synchronously into a Bitmap; bytes that are not a known image
            // format give null, and the view is hidden.
            if ("0".equals(type)) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(iconbytearry, 0, iconbytearry.length);
                if (bitmap == null) {
                    logoImageView.setVisibility(View.GONE);
                    return;
                }
                logoImageView.setImageIcon(Icon.createWithBitmap(bitmap));
                logoImageView.setVisibility(View.VISIBLE);
            } else if ("1".equals(type)) {
                // Type "1" hands the raw bytes to Glide, which decodes and sets the drawable
                // asynchronously. The request is tied to the application, not to the view's
                // screen, and visibility is left as it was.
                Glide.with(UpdateServiceHelper.getApplication()).asDrawable().load(iconbytearry)
                        .into(logoImageView);
            } else {
                // Any other type only logs and leaves the view as it was.
                LogUtil.logInfo(TAG, "setImageBase64 type=" + type);
            }
        } catch (IllegalArgumentException | OutOfMemoryError cause) {
            logoImageView.setVisibility(View.GONE);
            LogUtil.logError(TAG, "setImageBase64 error" + cause.getMessage());
        }
    }

    /**
     * addTextItem
     *
     * @param context context
     * @param containerLinearLay containerLinearLay
     */
    public static void addTextItem(Context context, LinearLayout containerLinearLay) {
        if (context == null || containerLinearLay == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, like addTipTextView, then given a fixed string and appended
        // to the end of the container.
        View tipView = inflater.inflate(R.layout.layout_text_item, null);
        HwTextView messageView = tipView.findViewById(R.id.text_item_view);
        messageView.setText(R.string.text_item_content);
        containerLinearLay.addView(tipView);
    }

    /**
     * 设置LinearLayoutHeight
     *
     * @param context context
     * @param listView 自定义listView
     */
    public static void setListViewHeightBasedOnChildren(Context context, ListView listView) {
        if (context == null || listView == null) {
            LogUtil.logError(TAG, "setListViewHeightBasedOnChildren is null");
            return;
        }
        // Without an adapter the list keeps its current height.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with no recycled view, so every item is inflated once more
            // just to measure it.
            View itemView = adapter.getView(i, null, listView);
            int width = View.MeasureSpec.makeMeasureSpec(UiAdaptUtils.getScreenWidth(context),
                View.MeasureSpec.EXACTLY);
            int expandSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED);
            // A null row view adds nothing to the total.
            if (itemView != null) {
                itemView.measure(width, expandSpec);
                totalHeight += itemView.getMeasuredHeight();
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int count = adapter.getCount();
        // One themed spacing size is added between each pair of rows. For three rows of 100 px and
        // a spacing of 2 px the height is 300 + 2 * 2 = 304 px.
        if (count > 1) {
            totalHeight += ((count - 1) * ThemeUtils.getTextSizePx(context, 33620866));
        }
        // The list gets a fixed height equal to the sum, so all rows are laid out at once; the
        // list must already have layout params.
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * addRuleForRelativeLayout
     *
     * @param view view
     * @param verb verb
     */
    public static void addRelativeLayoutRule(View view, int verb) {
        if (view == null) {
            LogUtil.logError(TAG, "addRuleForRelativeLayout is null");
            return;
        }
        // Must be RelativeLayout.LayoutParams, as in removeRelativeLayoutRule; the rule is added
        // without an anchor id.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.addRule(verb);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 根据版本号 设置图标
     *
     * @param iconImageView iconImageView
     * @param latestVersion latestVersion
     */
    public static void setMagicOsIcon(HwImageView iconImageView, String latestVersion) {
        // iconImageView must be non-null; latestVersion is logged and compared, and the view is
        // made visible with the magic_os_icon drawable.
        LogUtil.logInfo(TAG, "setMagicOsNumber magicOsNumber=" + latestVersion);
        if ("10".equals(latestVersion)) {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(R.drawable.magic_os_icon);
        } else {
            iconImageView.setVisibility(View.VISIBLE);
            iconImageView.setImageResource(R.drawable.magic_os_icon);
        }
    }

    /**
     * 获取ui的宽度
     *
     * @param context context
     * @return int
     */
    public static int getScreenWidth(Context context) {
        // Width in pixels of the default display, read through the window service; context must be
        // non-null.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * A share of the screen height in pixels; for example 0.5 of a 2400 px screen is 1200.
     *
     * @param context context
     * @param ratio share of the height
     * @return int
     */
    public static int getScreenHeightRatioPx(Context context, float ratio) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return (int) (wm.getDefaultDisplay().getHeight() * ratio);
    }

    /**
     * 显示间距边距
     *
     * @param view     view
     * @param fullView fullView
     * @param isNav    isNav
     */
    public static void applyInsetPadding(View view, boolean fullView, boolean isNav) {
        if (view == null) {
            return;
        }
        // Padding changes only when the shared left inset is nonzero; otherwise the view keeps its
        // padding.
        if (paddingRect.left != 0) {
            if (fullView) {
                // fullView clears every side of the padding, whatever the insets are.
                view.setPadding(0, 0, 0, 0);
            } else {
                if (isNav) {
                    // With navigation, the bottom padding is a platform dimension read from the
                    // application's resources by its raw id.
                    int paddingBottom = UpdateServiceHelper.getApplication().getResources()
                            .getDimensionPixelSize(34472219);
                    // The side insets are added to the view's current left and right padding
                    // rather than substituted, while the top padding is set to 0.
                    view.setPadding(paddingRect.left + view.getPaddingLeft(), 0, paddingRect.right + view
                            .getPaddingRight(), paddingBottom);
                } else {
                    view.setPadding(paddingRect.left + view.getPaddingLeft(), 0,
                            paddingRect.right + view.getPaddingRight(), 0);
                }
            }
        }
    }

    /**
     * 缩放布局
     *
     * @param activity   activity
     * @param detailView detailView
     * @param levelView  levelView
     * @param secView    secView
     * @param isPad      isPad
     */
    public static void applyScaledLayout(Activity activity, View detailView, View levelView, View secView,
            boolean isPad) {
        // The current params are set again at the end unchanged; scale and translation affect only
        // drawing, not the measured size.
        ViewGroup.LayoutParams layoutParams = detailView.getLayoutParams();
        if (isPad) {
            // Scaling works around the view's pivot, by default its centre: a 400 px wide view is
            // drawn 506 px wide while still taking 400 px in layout.
            detailView.setScaleX(1.265f);
            detailView.setScaleY(1.265f);
            // The three views are shifted down by dimension values so the enlarged detail view
            // does not overlap them.
            detailView.setTranslationY(activity.getResources()
                    .getDimensionPixelSize(R.dimen.change_log_title_distance_first));
            levelView.setTranslationY(activity.getResources()
                    .getDimensionPixelSize(R.dimen.change_log_title_distance));
            secView.setTranslationY(activity.getResources()
                    .getDimensionPixelSize(R.dimen.change_log_title_distance));
        } else {
            // Outside pad mode the scale and offsets are reset to identity, so switching back from
            // the pad layout restores the views.
            detailView.setScaleX(1.0f);
            detailView.setScaleY(1.0f);
            detailView.setTranslationY(0.0f);
            levelView.setTranslationY(0.0f);
            secView.setTranslationY(0.0f);
        }
        detailView.setLayoutParams(layoutParams);
    }

    /**
     * 将可滚动内容视图绑定到模糊背景
     *
     * @param viewResID viewResID
     * @param activity activity
     * @param blurBase blurBase
     */
    private static void bindBlurContent(int viewResID, Activity activity, HnBlurBasePattern blurBase) {
        // A resource id of 0 means there is no scrolling view to bind.
        if (viewResID == 0) {
            return;
        }
        // Looked up after setContentView in setBlurContentView, so the id must be in the content
        // layout placed into the blur pattern.
        View contentView = activity.findViewById(viewResID);
        if (contentView instanceof HwScrollView) {
            HnPatternHelper.bindScrollView(((HwScrollView) contentView), blurBase);
        } else if (contentView instanceof HwRecyclerView) {
            HnPatternHelper.bindRecyclerView(((HwRecyclerView) contentView), blurBase);
        } else if (contentView instanceof ListView) {
            // This is the imported extended ListView type; other view types are only logged and
            // stay unbound.
            HnPatternHelper.bindListView(((ListView) contentView), blurBase);
        } else {
            LogUtil.logInfo(TAG, "setBlurContentView viewResID is other view");
        }
    }

    /**
     * 设置底部间距
     *
     * @param view 视图
     * @param bottomMargin 底部margin
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Params without margin support are ignored.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            marginLp.bottomMargin = bottomMargin;
            view.setLayoutParams(marginLp);
        }
    }

    /**
     * 缩放比计算
     *
     * @param context context
     * @return float
     */
    public static float getAdaptationRatio(Context context) {
        if (context == null) {
            LogUtil.logInfo(TAG, "calculateAdaptationRatio context is null");
            return 0.0f;
        }
        // The system LCD density divided by 160 gives the base density; a missing property reads
        // as 0 and returns 0.
        float densityDpi = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0) / 160f;
        if (densityDpi == 0) {
            return 0.0f;
        }
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // The shorter display side, in pixels, divided by the base density, gives the smallest
        // width in dp at the default zoom.
        float minPixels = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        float minPixelDP = minPixels / densityDpi;
        if (minPixelDP == 0) {
            return 0.0f;
        }
        float screenWidthDp = resources.getConfiguration().smallestScreenWidthDp;
        // Current smallest width in dp over that base value. Example: LCD density 480 gives 3.0; a
        // 1080 px short side gives 360 dp; a current smallestScreenWidthDp of 320 returns 0.889,
        // and 411 returns 1.142.
        return screenWidthDp / minPixelDP;
    }

    /**
     * 设置结束边距
     *
     * @param view 视图
     * @param marginEnd 结束边距
     */
    public static void setMarginEnd(View view, int marginEnd) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            // Relative end margin: the right side in LTR, the left side in RTL.
            marginLp.setMarginEnd(marginEnd);
            view.setLayoutParams(marginLp);
        }
    }

    /**
     * 是否占满
     *
     * @param activity activity
     * @param view view
     * @param callback callback
     */
    public static void checkIfFullWidth(Activity activity, View view, FullWidthCallback callback) {
        if (activity == null || view == null) {
            LogUtil.logError(RES_LOADER_TAG, "checkIfFullWidth is null");
            return;
        }
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // The listener fires after the next global layout, when real widths are known, not at the
        // time of the call.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The decor width is compared with the view width plus a side margin on each side.
                // For example, a 1032 px view with 24 px margins reaches 1080 and matches a 1080
                // px decor.
                int contentWidth = activity.getWindow().getDecorView().getWidth();
                int viewWidth = view.getWidth()
                        + activity.getResources().getDimensionPixelSize(R.dimen.full_width_side_margin) * 2;
                LogUtil.logInfo(RES_LOADER_TAG, "checkIfFullWidth=" + contentWidth + "|" + viewWidth);
                // True only for an exact match while the view is VISIBLE.
                boolean ifReturn = viewWidth == contentWidth && view.getVisibility() == View.VISIBLE;
                // The callback may be null; the width check and log still run.
                if (callback != null) {
                    callback.onResult(ifReturn);
                }
                // The listener removes itself after the first layout, so the callback is called at
                // most once per checkIfFullWidth call.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Gets the outcome of checkIfFullWidth on the UI thread once the first layout pass has
     * happened.
     */
    public interface FullWidthCallback {
        void onResult(boolean isFullWidth);
    }

    /**
     * 设置开始边距
     *
     * @param view 视图
     * @param marginStart 开始边距
     */
    public static void setMarginStart(View view, int marginStart) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            // Relative start margin: the left side in LTR, the right side in RTL.
            marginLp.setMarginStart(marginStart);
            view.setLayoutParams(marginLp);
        }
    }

    /**
     * 是否有两侧间距
     *
     * @return true 有
     */
    public static boolean hasSideInsets() {
        // True when either side of paddingRect is nonzero.
        return paddingRect != null && (paddingRect.left != 0 || paddingRect.right != 0);
    }

    /**
     * 设置顶部间距
     *
     * @param view 视图
     * @param topMargin 顶部间距
     */
    public static void setTopMargin(View view, int topMargin) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only the top margin changes; the other margins keep their values.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
            marginParams.topMargin = topMargin;
            view.setLayoutParams(marginParams);
        }
    }

    /**
     * dp转px
     *
     * @param context context
     * @param dpValue dp
     * @return int
     */
    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        // Same rounding as pxToDp in the other direction: 58 dp at density 2.75 is 159.5 + 0.5 =
        // 160 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * setNavigationBarListener
     *
     * @param activity activity
     * @param layoutId layoutId
     * @param marginBottom marginBottom
     */
    public static void setNavigationBarListener(Activity activity, int layoutId, int marginBottom) {
        // The Optional chain returns null when the activity, its window or the decor view is
        // missing, without throwing.
        View rootView = Optional.ofNullable(activity)
            .map(Activity::getWindow)
            .map(Window::getDecorView)
            .orElse(null);
        if (rootView == null) {
            LogUtil.logError(TAG, "setNavigationBarListener decorView is null");
            return;
        }
        // On each insets dispatch the bottom margin of layoutId is recomputed from marginBottom
        // plus the navigation bar height. This replaces any insets listener that
        // adaptSystemWindowEdge put on the decor view, and the reverse also holds.
        rootView.setOnApplyWindowInsetsListener(
            (v, insets) -> applyNavigationBarMargin(activity, marginBottom, layoutId, v, insets));
    }

    /**
     * 是否阻挡灭屏旋转
     *
     * @param context 上下文参数
     * @return 是否屏蔽
     */
    public static boolean shouldBlockOnRotation(Context context) {
        if (context == null) {
            return false;
        }
        // The instanceof test also rejects a null service, so a non-window context returns false.
        if (!(context.getSystemService(Context.WINDOW_SERVICE) instanceof WindowManager)) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (null == windowManager) {
            return false;
        }
        Display display = windowManager.getDefaultDisplay();
        if (null == display) {
            return false;
        }
        Configuration configuration = context.getResources().getConfiguration();
        boolean isConfigPort;
        boolean isDevicePort = false;
        // The display size follows its rotation, so a display no wider than tall counts as
        // portrait, as in the configuration, whatever the device's natural orientation is.
        DisplayMetrics realMetrics = new DisplayMetrics();
        // Real metrics cover the whole display, system bars included.
        display.getRealMetrics(realMetrics);
        // A square display counts as portrait.
        if (realMetrics.heightPixels >= realMetrics.widthPixels) {
            isDevicePort = true;
        }
        isConfigPort = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        // Orientation from the display and orientation from the configuration disagree while a
        // rotation is in progress; showing then would lay out for the wrong orientation, so
        // display is blocked and reported.
        if (isDevicePort != isConfigPort) {
            // 横竖不一致，禁止弹出
            LogUtil.logWarn(TAG_NAME, "isConfigPort=" + isConfigPort + " isDevicePort=" + isDevicePort);
            // The mismatch is checked and reported first, so a mid-rotation state is reported as
            // configError even on devices that forbid landscape.
            ReportHelper.reportWithParams(context, 526, "p_ddns", "configError");
            return true;
        }
        // Devices without landscape support block the display whenever the display is landscape.
        if (!SystemInfoUtils.isSupportLandDevice2() && !isDevicePort) {
            // 横屏且不支持横屏，禁止弹出
            LogUtil.logWarn(TAG_NAME, "dialog not show reason: landscapeForbid");
            ReportHelper.reportWithParams(context, 526, "p_ddns", "landscapeForbid");
            return true;
        }

        return false;
    }

    /**
     * setNotchLayoutMode
     *
     * @param activity activity
     */
    public static void setNotchLayoutMode(Activity activity) {
        // The activity is read only when a notch is detected, so a null activity passes on devices
        // without one.
        if (hasNotch()) {
            LogUtil.logInfo(TAG, "It's NotchScreen device");
            Window window = activity.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Short-edges mode lets the window extend into the cutout area along the short edges
            // of the screen.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * 获取包含TextView的Layout高度
     *
     * @param context context
     * @param linearLayout linearLayout
     * @param view view
     * @return int
     */
    public static int getIncludeTextViewLayoutHeight(Activity context, View linearLayout, View view) {
        if (context == null || linearLayout == null || view == null) {
            LogUtil.logError(TAG, "geIncludeTextViewLayoutHeight is null");
            return 0;
        }
        // Only a LinearLayout is measured; any other container returns 0.
        if (linearLayout instanceof LinearLayout) {
            LinearLayout targetView = (LinearLayout) linearLayout;
            // One themed interval size is added once to the total, not once per child.
            int intervalHeight = ThemeUtils.getTextSizePx(context, 33620177);

            int targetViewHeight = 0;
            int childCount = targetView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View viewChild = targetView.getChildAt(i);
                // Only direct HwTextView children count, each measured at the width of view. Two
                // lines measuring 60 px and 90 px with a 12 px interval give 162 px.
                if (viewChild instanceof HwTextView) {
                    targetViewHeight += getTextViewHeight((HwTextView) viewChild, view);
                }
            }
            return targetViewHeight + intervalHeight;
        }
        return 0;
    }

    /**
     * setPaddingBottom
     *
     * @param view view
     * @param paddingBottom paddingBottom
     */
    public static void setPaddingBottom(View view, int paddingBottom) {
        if (view == null) {
            return;
        }
        // Only the bottom padding changes; the other three sides keep their current values.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    /**
     * getActionBarHeight
     *
     * @param activity activity
     * @return int
     */
    public static int getActionBarHeight(Activity activity) {
        // The activity must be non-null; without an action bar the height is 0.
        if (activity.getActionBar() == null) {
            return 0;
        }
        TypedValue tv = new TypedValue();
        // This gives the theme's actionBarSize attribute rather than the bar's measured height;
        // for example 56 dp at density 3.0 becomes 168 px.
        activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
    }

    /**
     * setPaddingStart
     *
     * @param view view
     * @param paddingStart paddingStart
     */
    public static void setPaddingStart(View view, int paddingStart) {
        if (view == null) {
            return;
        }
        // Padding is set relative to layout direction, so the start side is the left in LTR and
        // the right in RTL; top, end and bottom keep their values.
        view.setPaddingRelative(paddingStart, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }


    /**
     * getCardColumnSystemWidth
     *
     * @param activity activity
     * @return int
     */
    public static int getCardColumnWidth(Activity activity) {
        if (activity == null) {
            LogUtil.logError(TAG, "getCardColumnSystemWidth is null");
            return 0;
        }
        // The column system is built with the argument 3, unlike setButtonColumnWidth which uses
        // 1.
        HwColumnSystem columnSystem = new HwColumnSystem(activity, 3);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (layoutParams != null && dm != null) {
            columnSystem.updateConfigation(activity, layoutParams.width, layoutParams.height, dm.density);
        }
        // Returned in pixels; setExtraWideMargin turns it into dp before comparing.
        return columnSystem.getSuggestWidth();
    }

    /**
     * setPaddingTop
     *
     * @param view view
     * @param paddingTop paddingTop
     */
    public static void setPaddingTop(View view, int paddingTop) {
        if (view == null) {
            return;
        }
        // Only the top padding changes.
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * getCotaLayoutHeight
     *
     * @param activity activity
     * @param linearLayout linearLayout 容器
     * @param haboContentText haboContentText
     * @return int
     */
    public static int getCotaLayoutHeight(Activity activity, View linearLayout, View haboContentText) {
        if (activity == null || linearLayout == null || haboContentText == null) {
            LogUtil.logError(TAG, "getCotaLayoutHeight is null");
            return 0;
        }
        // The space for text is the content view's current width minus the logo width and the gap
        // after it, so the content view must already have been laid out.
        int cotaWidth = activity.getResources().getDimensionPixelSize(R.dimen.cota_logo_width)
                + activity.getResources().getDimensionPixelSize(R.dimen.cota_content_margin);
        int cotaLogoHeight = activity.getResources().getDimensionPixelSize(R.dimen.cota_logo_height);
        // AT_MOST lets the layout take up to that width, and an unspecified height lets it grow to
        // fit all its text.
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(haboContentText.getWidth() - cotaWidth,
            View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int viewHeight = linearLayout.getMeasuredHeight();
        LogUtil.logInfo(RES_LOADER_TAG, "cotaWidth=" + cotaWidth
            + "cotaLogoHeight=" + cotaLogoHeight + "viewHeight="
            + viewHeight);
        // The row is at least as tall as the logo: a measured 80 px against a 120 px logo returns
        // 120.
        return Math.max(viewHeight, cotaLogoHeight);
    }

    /**
     * setAdaptiveOrientation
     *
     * @param activity activity
     */
    public static void setAdaptiveOrientation(Activity activity) {
        if (activity == null) {
            return;
        }
        // Devices that support landscape follow the system's choice of orientation; all others are
        // locked to portrait.
        if (SystemInfoUtils.isSupportLandDevice2()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private static String getDefaultHomePackage(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // The HOME intent is resolved with no flags; when nothing resolves, the chain gives an
        // empty string.
        return Optional.ofNullable(context.getPackageManager().resolveActivity(intent, 0))
            .map(UiAdaptUtils::getActivityInfo)
            .map(UiAdaptUtils::getPackageNameOf)
            .orElse("");
    }

    /**
     * 设置自动链接符且设置链接颜色
     *
     * @param textView textView
     * @param context context
     */
    public static void setTextViewAutoLink(HwTextView textView, Context context) {
        if (textView == null || context == null) {
            LogUtil.logError(TAG, "setTextViewAutoLink is null");
            return;
        }
        // Only web URLs become links. The mask is applied when text is set, so it affects text set
        // after this call.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        // The link color comes from the theme's textColorLink attribute.
        textView.setLinkTextColor(ThemeUtils.resolveThemeColor(context, android.R.attr.textColorLink));
    }

    /**
     * getDimenInDp
     *
     * @param activity activity
     * @param dimenId dimenId
     * @return int
     */
    public static int getDimenInDp(Activity activity, int dimenId) {
        if (activity == null) {
            return 0;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Pixels over density, truncated rather than rounded: 50 px at density 3.0 gives 16.67,
        // which becomes 16 dp.
        return (int) (activity.getResources().getDimension(dimenId) / metrics.density);
    }

    /**
     * setTextViewLineSpacing
     *
     * @param textView textView
     * @param context context
     * @param spacingId spacingId
     */
    public static void setTextViewLineSpacing(HwTextView textView, Context context, int spacingId) {
        if (textView == null || context == null) {
            LogUtil.logError(TAG, "setTextViewLineSpacing is null");
            return;
        }
        // The dimension becomes extra spacing in pixels between lines, while the existing line
        // spacing multiplier is kept.
        textView.setLineSpacing(context.getResources().getDimensionPixelSize(spacingId),
            textView.getLineSpacingMultiplier());
    }

    /**
     * createChangeLogView
     *
     * @param activity activity
     * @param changeLogDataBean changeLogDataBean
     * @return ChangeLogView
     */
    @NonNull
    public static ChangeLogView createChangeLogView(@NonNull Activity activity,
                                                    @NonNull ChangeLogDataBean changeLogDataBean) {
        ChangeLogView changeLogView = new ChangeLogView(activity, changeLogDataBean);
        // Full width and height wrapped to content, as LinearLayout params.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clipping is turned off for children and padding, so child content may draw outside the
        // view's bounds.
        changeLogView.setClipChildren(false);
        changeLogView.setClipToPadding(false);
        changeLogView.setLayoutParams(layoutParams);
        return changeLogView;
    }

    /**
     * applyMagicTheme
     *
     * @param context context
     */
    public static void applyMagicTheme(Context context) {
        if (context == null) {
            return;
        }
        // The style is looked up by name at run time; when it is absent the id is 0 and the theme
        // is left unchanged. setTheme affects only views inflated afterwards.
        int resId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        if (resId != 0) {
            context.setTheme(resId);
        }
    }

    /**
     * 获取缩放系数
     *
     * @param context context
     * @return scaling
     */
    public static float getScalingFactor(Context context) {
        if (context == null) {
            LogUtil.logError(RES_LOADER_TAG, "getScalingFactorValue context is null");
            return 1.0f;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A missing system density property reads as 0 and falls back to a factor of 1.0.
        int sysWidth = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);
        int meaWidth = dm.densityDpi;
        if (sysWidth == 0 || meaWidth == 0) {
            LogUtil.logError(RES_LOADER_TAG, "getScalingFactorValue Dpi is 0");
            return 1.0f;
        }
        // The current density over the system density: 480 over 440 gives about 1.09. Ratios below
        // 1, from a smaller display size, are raised to 1.0.
        float scaling = (float) meaWidth / (float) sysWidth;
        if (scaling < 1f) {
            LogUtil.logError(RES_LOADER_TAG, "getScalingFactorValue value < 1f return");
            return 1.0f;
        }
        LogUtil.logInfo(TAG,
            "getScalingFactorValue==" + scaling + "\n" + sysWidth + "\n" + meaWidth);
        return scaling;
    }

    /**
     * measureViewHeight
     *
     * @param view view
     * @return int
     */
    public static int measureViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Both dimensions are unspecified, so the view measures to its natural size with no width
        // limit.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Returns the measured height, so a view not yet laid out still reports its natural height.
        return view.getMeasuredHeight();
    }

    /**
     * setMarginsTopOnly
     *
     * @param view view
     * @param topMargin topMargin
     */
    public static void setMarginsTopOnly(View view, int topMargin) {
        if (view == null) {
            return;
        }
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
            // setMargins sets left, right and bottom to 0 as well as setting the top.
            marginLp.setMargins(0, topMargin, 0, 0);
            view.setLayoutParams(marginLp);
        }
    }

    /**
     * setViewWidth
     *
     * @param view view
     * @param width width
     */
    public static void setViewWidth(View view, int width) {
        if (view != null) {
            // A non-null view must already have layout params; a null view is ignored.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            view.setLayoutParams(params);
        }
    }

    /**
     * setViewHeight
     *
     * @param view view
     * @param height height
     */
    public static void setViewHeight(View view, int height) {
        if (view != null) {
            // As in setViewWidth, the params must exist and are changed in place.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * getViewHeight
     *
     * @param view view
     * @param linearLayout linearLayout
     * @return int
     */
    public static int getViewHeight(View view, View linearLayout) {
        if (view == null || linearLayout == null) {
            LogUtil.logInfo(TAG, "getViewHeight is null");
            return 0;
        }
        // Width is fixed to the container's current width and height left unspecified, as in
        // getTextViewHeight, but any view type is measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(linearLayout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * applyTabletScale
     *
     * @param view 目标视图。
     * @param context 上下文。
     */
    public static void applyTabletScale(View view, Context context) {
        if (view == null || context == null) {
            LogUtil.logInfo(TAG, "tabletLargeUIAdapter linearLayout or context is null");
            return;
        }
        float adaptationRatio = getAdaptationRatio(context);
        // A ratio of 0, meaning unknown, or above 1 leaves the view as it is; only a shrink, or 1
        // itself, is applied.
        if (adaptationRatio == 0.0f || adaptationRatio > 1.0f) {
            return;
        }
        ViewGroup.LayoutParams infoParams = view.getLayoutParams();
        if (infoParams == null) {
            return;
        }
        // Both sizes are scaled and truncated: 200 px at 0.9 becomes 180 px.
        infoParams.height = (int) (infoParams.height * adaptationRatio);
        infoParams.width = (int) (infoParams.width * adaptationRatio);
        view.setLayoutParams(infoParams);
    }

    private static String getDefaultLauncherPackage(Context context) {
        // Without a RoleManager service the default launcher is reported as an empty string.
        RoleManager roleManager = context.getSystemService(RoleManager.class);
        if (roleManager == null) {
            return "";
        }
        try {
            // getRoleHolders is reached by reflection on the manager's runtime class and called
            // with the HOME role name.
            Method getRoleHolders = roleManager.getClass().getDeclaredMethod("getRoleHolders", String.class);
            Object holders = getRoleHolders.invoke(roleManager, "android.app.role.HOME");
            List<String> holdersList = new ArrayList<>();
            // A result that is not a List leaves the holder list empty, so the method returns an
            // empty string.
            if (holders instanceof List) {
                holdersList = (ArrayList<String>) holders;
            }
            LogUtil.logInfo(TAG, "getInvokeDefaultLauncher size:" + holdersList.size());
            // Only the first holder of the HOME role is used.
            if (holdersList.size() >= 1) {
                String packageName = holdersList.get(0);
                LogUtil.logInfo(TAG, "getInvokeDefaultLauncher packageName:" + packageName);
                return packageName;
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtil.logError(TAG, "getInvokeDefaultLauncher exception:" + e.getMessage());
        }
        return "";
    }
}
