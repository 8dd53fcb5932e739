// Stand-in for the UI kit's list card layout (com.hihonor.uikit.phone.hwcardview.widget.HnListCardLayout), which the tree holds under no name:
// a plain android.widget.LinearLayout so the screens that use it lay out and run.
package com.hihonor.uikit.phone.hwcardview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's list card layout. */
public class HnListCardLayout extends android.widget.LinearLayout {
    public HnListCardLayout(Context context) {
        super(context);
    }

    public HnListCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnListCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
