/*
 * Styles an activity's window and action bar once an activity has been attached. attachActivity
 * stores the activity that both other methods read; until it is called, or if null was passed,
 * each styling method logs an error and does nothing. applyThemeByName recolours the system bars
 * and window background and then sets a theme looked up by name, falling back to a stock light
 * theme. applyActionBarStyle gives the action bar a back arrow and the same background colour.
 */
package com.hihonor.tallavex.mvp.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.app.ActionBarEx;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

/**
 * 用于新版UI界面适配的帮助类（根据主题资源是否存在，分别加载不同的UI主题）。
 *
 */
public class ActionBarThemeHelper {
    /**
     * Shared target of both styling methods; null until attachActivity runs.
     */
    private Activity activity;

    /**
     * 设置 ActionBar 样式。
     * 这个方法用于配置 ActionBar 的样式。
     *
     */
    public void applyActionBarStyle() {
        Activity activity = this.activity;
        if (activity == null) {
            OucLog.error("TallaVex", "setActionBar activity is null");
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(activity.getDrawable(R.drawable.ic_public_arrow_back));
            ActionBarEx.setAppbarBackground(actionBar, new ColorDrawable(activity.getColor(R.color.magic_color_bg_cardview)));
        } else {
            OucLog.info("TallaVex", " onCreate, ActionBar is null.");
        }
    }

    protected void attachActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置 主题 根据传入的主题名称来设置窗口的样式。它会获取当前的窗口并修改其标志、状态栏颜色、导航栏颜色和背景颜色，这样就可以更改窗口的外观。接下来，它尝试根据传入的主题名称获取主题资源标识符。
     * 如果找到有效的主题标识符，就会应用该主题；否则，它会使用预设的主题（Theme_Holo_Light_DarkActionBar）。
     *
     * @param themeName 主题名称，用于指定要应用的主题样式
     */
    protected void applyThemeByName(String themeName) {
        Activity activity = this.activity;
        if (activity == null) {
            OucLog.error("TallaVex", "setTheme activity is null");
            return;
        }
        Window window = activity.getWindow();
        if (window != null) {
            // Translucent bars must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, or the
            // status and navigation bar colours set below are not drawn.
            int flg = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            window.clearFlags(flg);
            int color = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            window.addFlags(color);

            window.setStatusBarColor(activity.getColor(R.color.magic_color_bg_cardview));
            window.setNavigationBarColor(activity.getColor(R.color.magic_color_bg_cardview));
            window.setBackgroundDrawable(new ColorDrawable(activity.getColor(R.color.magic_color_bg_cardview)));
        }
        Resources resources = activity.getResources();
        // With null type and package, themeName must be a full "package:type/entry" name like the
        // one onStart passes; an unknown name yields 0 and selects the fallback theme.
        int resId = resources.getIdentifier(themeName, null, null);
        if (resId != 0) {
            OucLog.debug("TallaVex", "setTheme use androidhnext:style/Theme.Magic");
            activity.setTheme(resId);
        } else {
            OucLog.debug("TallaVex", "setTheme use Theme_Holo_Light_DarkActionBar");
            activity.setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
        }
    }
}
