/*
 * Hosts the resource-update settings screen. onCreate first installs a blurred content layout,
 * hides overlay windows and styles the bars and title, and only then calls super.onCreate. It then
 * places a new ResSettingPreferenceFragment into the settings container. Orientation is adapted
 * again on every configuration change. The back key, any menu item under feature id 0, and goBack
 * all end the activity, and the key or menu event is still passed to the superclass afterwards.
 */
package com.hihonor.dataupdate.resupdate.activity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.android.app.ActionBarEx;
import com.hihonor.dataupdate.resupdate.activity.fragment.ResSettingPreferenceFragment;
import com.hihonor.dataupdate.ResUpdateResources;
import com.hihonor.uimodule.utils.UiAdaptUtils;

public class ResSettingsActivity extends FragmentActivity {
    private void finishPage() {
        finish();
    }

    /**
     * Clears the translucent bar flags and sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, because the
     * colours passed to setStatusBarColor and setNavigationBarColor only take effect under that
     * combination. Both bars and the action bar use the same page_background colour.
     */
    private void applySystemBars() {
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int switchBarColorId = ResUpdateResources.ColorRes.page_background;

            window.setStatusBarColor(getColor(switchBarColorId));
            window.setNavigationBarColor(getColor(switchBarColorId));
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The XOR flips the home-as-up bit of whatever options are current. The next call then
            // forces it on, so the up arrow ends up shown whatever the starting state was.
            actionBar.setDisplayOptions(actionBar.getDisplayOptions() ^ ActionBar.DISPLAY_HOME_AS_UP);
            actionBar.setDisplayHomeAsUpEnabled(true);
            ActionBarEx.setAppbarBackground(actionBar, new ColorDrawable(
                    getColor(ResUpdateResources.ColorRes.page_background)));
        }

        setTitle(ResUpdateResources.StringRes.settings_title);
    }

    @Override
    public void finish() {
        super.finish();
    }

    protected void goBack() {
        finishPage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UiAdaptUtils.setAdaptiveOrientation(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view, overlay hiding and bar styling run before super.onCreate. The fragment
        // transaction below relies on settings_fragment_container from this layout already
        // existing.
        UiAdaptUtils.setBlurContentView(this,ResUpdateResources.LayoutRes.activity_res_settings, 0, true, 0);
        UiAdaptUtils.hideOverlayWindows(this);
        applySystemBars();
        super.onCreate(savedInstanceState);
        UiAdaptUtils.setAdaptiveOrientation(this);
        // A fresh fragment replaces the container content on every creation, including recreation
        // with a saved state.
        ResSettingPreferenceFragment resSettingFragment = new ResSettingPreferenceFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(ResUpdateResources.IdRes.settings_fragment_container, resSettingFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tests the event's own key code rather than the keyCode argument. The page is finished
        // and the event still goes to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, @NonNull MenuItem item) {
        // Feature id 0 is Window.FEATURE_OPTIONS_PANEL, under which action bar items such as the
        // up arrow arrive, so any such item closes the page.
        if (featureId == 0) {
            finish();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
