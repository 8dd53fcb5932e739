// Stand-in for the phone vendor's framework extension com.hihonor.android.widget.ActionBarEx
// (extra action bar settings): background, an end icon on the toolbar and its description.
package com.hihonor.android.widget;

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
}
