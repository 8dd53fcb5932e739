// Stand-in for the UI kit's button (com.hihonor.uikit.hwbutton.widget.HwButton), which the tree holds under no name:
// a plain android.widget.Button so the screens that use it lay out and run.
package com.hihonor.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's button. */
public class HwButton extends android.widget.Button {
    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean clickAnimationEnabled;

    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    /** Whether pressing the button plays the kit's press animation. */
    public void setClickAnimationEnabled(boolean enabled) {
        clickAnimationEnabled = enabled;
    }
}
