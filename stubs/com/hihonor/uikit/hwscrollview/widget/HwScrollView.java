// Stand-in for the UI kit's scroll view (com.hihonor.uikit.hwscrollview.widget.HwScrollView), which the tree holds under no name:
// a plain android.widget.ScrollView so the screens that use it lay out and run.
package com.hihonor.uikit.hwscrollview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's scroll view. */
public class HwScrollView extends android.widget.ScrollView {
    public HwScrollView(Context context) {
        super(context);
    }

    public HwScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
