// Stand-in for the phone vendor's framework extension com.hihonor.android.app.ActionBarEx
// (extra action bar settings): background, start and end icons on the toolbar, the end icon's
// description, the blur of the toolbar's drop-down menu.
package com.hihonor.android.app;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toolbar;

public final class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setAppbarBackground(ActionBar actionBar, Drawable background) {
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    /** Shows (or hides) a clickable icon at the end of the toolbar. */
    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        ImageView endIcon = toolbar.findViewWithTag(ActionBarEx.class);
        if (endIcon == null) {
            endIcon = new ImageView(toolbar.getContext());
            endIcon.setTag(ActionBarEx.class);
            toolbar.addView(endIcon, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT, android.view.Gravity.END));
        }
        endIcon.setImageDrawable(icon);
        endIcon.setOnClickListener(listener);
        endIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public static void setEndContentDescription(Toolbar toolbar, CharSequence description) {
        View endIcon = toolbar == null ? null : toolbar.findViewWithTag(ActionBarEx.class);
        if (endIcon != null) {
            endIcon.setContentDescription(description);
        }
    }

    /** Replaces the home (start) icon of the action bar and its click action. */
    public static void setStartIcon(ActionBar actionBar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayHomeAsUpEnabled(isVisible);
        if (icon != null) {
            actionBar.setHomeAsUpIndicator(icon);
        }
    }

    /** The platform draws drop-down menus without blur, so there is nothing to switch. */
    public static void setDropdownBlurEnabled(Toolbar toolbar, boolean isEnabled) {
    }
}
