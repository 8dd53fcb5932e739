/*
 * Base activity that can apply UiAdaptUtils.applyMagicTheme before the content is built. It sends
 * the action bar's up button to onHomeSelected, which by default finishes the screen. A subclass
 * sets the two theme flags before calling super.onCreate, and calls setupActionBar when it wants
 * the up button shown.
 */
package com.hihonor.uimodule;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.hihonor.uimodule.utils.UiAdaptUtils;

/**
 * Base screen of the UI module: applies the app theme before the content is created and turns the
 * action bar's up button into {@link #onHomeSelected()}.
 */
public class BaseThemeActivity extends Activity {
    private boolean applyTheme;

    private boolean useDefaultTheme = true;

    /**
     * Whether the app theme is applied in onCreate; call before super.onCreate.
     *
     * @param applyTheme true to apply it
     */
    public void setApplyTheme(boolean applyTheme) {
        this.applyTheme = applyTheme;
    }

    /**
     * Whether the theme from the manifest is kept; call before super.onCreate.
     *
     * @param useDefaultTheme true to keep it
     */
    public void setUseDefaultTheme(boolean useDefaultTheme) {
        this.useDefaultTheme = useDefaultTheme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // With the defaults (applyTheme false, useDefaultTheme true) no theme is applied, so both
        // setters must be called, as in setApplyTheme(true) and setUseDefaultTheme(false). This
        // runs before super.onCreate so the theme is in place before any view is made.
        if (applyTheme && !useDefaultTheme) {
            UiAdaptUtils.applyMagicTheme(this);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the up button; screens override it to dress their action bar.
     */
    public void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up button was pressed: the screen closes.
     */
    protected void onHomeSelected() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeSelected();
            // Returning true marks the press as handled, so it is not passed on.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
